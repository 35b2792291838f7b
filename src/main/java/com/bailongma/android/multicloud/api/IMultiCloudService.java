package com.bailongma.android.multicloud.api;

import com.bailongma.android.multicloud.api.bean.ApiRequestConfig;

/**
 * Tells where each cloud API is reached.
 */
public interface IMultiCloudService {
    ApiRequestConfig getApiRequestConfigByKey(String key);
}
