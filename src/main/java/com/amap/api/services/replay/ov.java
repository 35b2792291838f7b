package com.amap.api.services.replay;

/** To the head unit: an app event. */
public final class ov {
    public final String category;
    public final String action;
    public final String data;

    public ov(String category, String action, String data) {
        this.category = category;
        this.action = action;
        this.data = data;
    }
}
