package com.bailongma.android.multicloud.api.bean;

/**
 * Where one cloud API is reached: the URL is domain + path; host, when not empty, is sent as
 * the Host header.
 */
public class ApiRequestConfig {
    private final String domain;
    private final String path;
    private final String host;

    public ApiRequestConfig(String domain, String path, String host) {
        this.domain = domain;
        this.path = path;
        this.host = host;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public String getHost() {
        return host;
    }
}
