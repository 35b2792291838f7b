package unnamed;

import android.util.Log;

/**
 * Logs exceptions that the app catches and goes on from.
 */
public class CrashReporter {
    public static void logException(Throwable e) {
        Log.e("CrashReporter", String.valueOf(e), e);
    }
}
