/*
 * Static wrappers over android.util.Log; e() logs the throwable's string form as the message,
 * along with its stack trace.
 */
package com.amap.location.support.log;

import android.util.Log;

public final class ALLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
