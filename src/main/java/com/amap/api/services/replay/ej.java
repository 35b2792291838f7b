package com.amap.api.services.replay;

/** The locator's shared state. */
public final class ej {
    private static final ej INSTANCE = new ej();

    /** Set by LocationReplay's worker while a recording is played into the engine. */
    public volatile boolean replaying;

    public static ej c() {
        return INSTANCE;
    }

    /** Whether a signal replay is running; live sensor readings are then kept out. */
    public boolean f() {
        return replaying;
    }
}
