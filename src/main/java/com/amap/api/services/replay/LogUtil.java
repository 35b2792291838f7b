package com.amap.api.services.replay;

import android.util.Log;

import com.amap.location.support.log.ALLog;
import com.autonavi.common.utils.DebugConstant;

import unnamed.CrashReporter;

/**
 * Debug logging of the location parts. enabled follows DebugConstant.DEBUG once init() has run;
 * the debug lines (a, b with a message) are written only while it is set.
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

    public static void a(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void b(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void a(String tag, Throwable throwable) {
        ALLog.e(tag, throwable);
    }

    public static void a(Throwable throwable) {
        CrashReporter.logException(throwable);
    }
}
