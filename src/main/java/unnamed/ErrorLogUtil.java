package unnamed;

import android.util.Log;

/**
 * Logs errors that the app goes on from.
 */
public class ErrorLogUtil {
    public static void log(Throwable e) {
        Log.e("ErrorLogUtil", String.valueOf(e), e);
    }
}
