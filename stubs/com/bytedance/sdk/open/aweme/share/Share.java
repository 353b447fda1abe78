// Stand-in for the Douyin open SDK's Share: the share request (media files) and its response (type 4).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {

    public static final int IMAGE = 0;
    public static final int VIDEO = 1;

    public static class Request extends BaseReq {
        public ArrayList<String> mediaPaths = new ArrayList<>();
        /**
         * IMAGE or VIDEO.
         */
        public int mediaType;

        @Override
        public int getType() {
            return 3;
        }
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 4;
        }
    }
}
