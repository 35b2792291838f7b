package com.amap.api.services.replay;

public final class re {
    /** Whether the barometer feeds the engine. */
    public static volatile boolean enabled = true;

    public static boolean a() {
        return enabled;
    }
}
