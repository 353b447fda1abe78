/*
 * Thin wrappers over fastjson's JSON class that turn null or empty input into null or an empty
 * list instead of passing it to the parser.
 */
package com.beldano.sdk.util.fastjson;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON text to and from beans, with fastjson.
 */
public class FastJsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * The bean in json, or null when json is null or empty.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /**
     * The beans of a JSON array, or an empty list when json is null or empty.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // Empty input gives a new mutable ArrayList; any other input returns whatever fastjson
        // produces, unchanged.
        return JSON.parseArray(json, clazz);
    }
}
