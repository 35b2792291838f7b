package com.amap.api.services.replay;

import android.util.Log;

import com.amap.location.support.log.ALLog;
import com.autonavi.common.utils.DebugConstant;

import unnamed.CrashReporter;

/**
 * Debug logging of the location parts. enabled follows DebugConstant.DEBUG once init() has run;
 * the debug and info lines are written only while it is set.
 */
public final class LogUtil {
    public static volatile boolean enabled;
    private static volatile boolean initialized;

    public static void init() {
        if (!initialized) {
            enabled = DebugConstant.DEBUG;
            initialized = true;
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, Throwable throwable) {
        ALLog.e(tag, throwable);
    }

    public static void logException(Throwable throwable) {
        CrashReporter.logException(throwable);
    }
}
