package com.amap.api.services.replay;

import android.os.Handler;
import android.os.Looper;

import com.amap.bundle.location.engine.PosEngineWrapper;
import com.amap.location.type.location.Location;

/** The locator's shared state. */
public final class ej {
    public static final class Held {
        /** A location waiting for the engine's first heading. */
        public volatile Location f;
    }

    private static final ej INSTANCE = new ej();

    /** Set by LocationReplay's worker while a recording is played into the engine. */
    public volatile boolean replaying;
    public final Held g = new Held();
    public final Handler a_4 = new Handler(Looper.getMainLooper());
    /** Hands the held location to the engine when no heading came in time. */
    public final Runnable R = () -> {
        Location location = g.f;
        if (location != null) {
            PosEngineWrapper.applyLocation(location);
        }
    };

    public static ej c() {
        return INSTANCE;
    }

    /** Whether a signal replay is running; live sensor readings are then kept out. */
    public boolean f() {
        return replaying;
    }
}
