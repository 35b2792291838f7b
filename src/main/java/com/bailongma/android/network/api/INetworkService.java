package com.bailongma.android.network.api;

import com.bailongma.android.network.api.bean.FetchResult;

import unnamed.ResultCallback;

/**
 * Sends HTTP requests described as JSON: url, method, headers, body (form fields) and aosSign
 * (the names of the fields to sign). The callback runs on a background thread.
 */
public interface INetworkService {
    void fetch(String requestSpec, ResultCallback<FetchResult> callback);
}
