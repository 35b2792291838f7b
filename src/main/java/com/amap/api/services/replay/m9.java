package com.amap.api.services.replay;

/** This phone, sent to the head unit first on each link. */
public final class m9 {
    public String a;
    public final String b;

    public m9(String phoneName, String imei) {
        a = phoneName;
        b = imei;
    }
}
