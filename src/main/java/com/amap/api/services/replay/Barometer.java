package com.amap.api.services.replay;

public final class Barometer {
    /** Whether the barometer feeds the engine. */
    public static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}
