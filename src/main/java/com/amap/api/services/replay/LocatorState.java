package com.amap.api.services.replay;

import android.os.Handler;
import android.os.Looper;

import com.amap.bundle.location.engine.PosEngineWrapper;
import com.amap.location.type.location.Location;

/** The locator's shared state. */
public final class LocatorState {
    public static final class Held {
        /** A location waiting for the engine's first heading. */
        public volatile Location location;
    }

    private static final LocatorState INSTANCE = new LocatorState();

    /** Set by LocationReplay's worker while a recording is played into the engine. */
    public volatile boolean replaying;
    public final Held held = new Held();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Hands the held location to the engine when no heading came in time. */
    public final Runnable applyHeldLocation = () -> {
        Location location = held.location;
        if (location != null) {
            PosEngineWrapper.applyLocation(location);
        }
    };

    public static LocatorState getInstance() {
        return INSTANCE;
    }

    /** Whether a signal replay is running; live sensor readings are then kept out. */
    public boolean isReplaying() {
        return replaying;
    }
}
