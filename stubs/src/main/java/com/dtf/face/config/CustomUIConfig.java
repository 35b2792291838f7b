// Stand-in for the face SDK's custom UI config, which can't be had here: the config is a JSON object
// of texts by key.
package com.dtf.face.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CustomUIConfig {
    public JSONObject config;
    private final String json;
    private String errMsg;

    public CustomUIConfig(int type, String json) {
        this.json = json;
    }

    /** Parses the config; an empty or malformed one leaves config null and tells why in getErrMsg. */
    public boolean isValid() {
        try {
            config = JSON.parseObject(json);
            errMsg = config == null ? "empty config" : null;
        } catch (RuntimeException e) {
            config = null;
            errMsg = "invalid config: " + e.getMessage();
        }
        return errMsg == null;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
