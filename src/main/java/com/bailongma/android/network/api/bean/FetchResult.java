package com.bailongma.android.network.api.bean;

/**
 * An HTTP response: status code and body text; code 0 and no body when nothing was answered.
 */
public class FetchResult {
    private final int statusCode;
    private final String response;

    public FetchResult(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }
}
