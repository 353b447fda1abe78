/*
 * Serializable holder whose single public field is a string-to-string map.
 */
package model;

import java.io.Serializable;
import java.util.Map;

public class ParamsBean implements Serializable {
    public Map<String, String> params;
}
