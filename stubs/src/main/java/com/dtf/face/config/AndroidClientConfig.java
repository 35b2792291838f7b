// Stand-in for the face SDK's client config bean, which can't be had here.
package com.dtf.face.config;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AndroidClientConfig {
    public int ui;
    public JSONObject simpleFlags;
    public JSONObject algorithm;
    public String token;
    public HashMap<String, String> suitable = new HashMap<String, String>();
    public NavigatePage navi;
    public ArrayList<SDKAction> sdkActionList;
    public Upload upload;
    public Coll coll;
    public SceneEnv sceneEnv;
    /** Whether the server checks the capture in depth, and wants the extra files for it. */
    public boolean needCheck;
    /** Whether the server wants the verification video. */
    public boolean needVideo;

    public static class Upload {
        public boolean encryptionDegrade;
    }

    public int getUi() {
        return ui;
    }

    public JSONObject getSimpleFlags() {
        return simpleFlags;
    }

    public JSONObject getAlgorithm() {
        return algorithm;
    }

    public NavigatePage getNavi() {
        return navi;
    }

    public ArrayList<SDKAction> getSdkActionList() {
        return sdkActionList;
    }

    public Upload getUpload() {
        return upload;
    }

    public Coll getColl() {
        return coll;
    }

    public SceneEnv getSceneEnv() {
        return sceneEnv;
    }
}
