package com.bailongma.android.multicloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;
import com.bailongma.android.multicloud.api.IMultiCloudService;
import com.bailongma.android.multicloud.api.bean.ApiRequestConfig;

/**
 * Each API key is the path "/" + key under the "domain" setting of the app's "multicloud"
 * preferences; the "host" setting, when set, is the Host header to send.
 */
public class MultiCloudService implements IMultiCloudService {
    @Override
    public ApiRequestConfig getApiRequestConfigByKey(String key) {
        SharedPreferences settings = AMapAppGlobal.getApplication().getSharedPreferences("multicloud", Context.MODE_PRIVATE);
        return new ApiRequestConfig(settings.getString("domain", ""), "/" + key, settings.getString("host", ""));
    }
}
