/*
 * Logs each speech request outcome as one info line, "code=… msg=…", under the caller's tag,
 * through one shared instance.
 */
package unnamed;

import android.util.Log;

/**
 * Logs the outcome of speech cloud requests.
 */
public class SpeechLogger {
    private static final SpeechLogger INSTANCE = new SpeechLogger();

    public static SpeechLogger getInstance() {
        return INSTANCE;
    }

    public void log(String tag, int code, String message) {
        Log.i(tag, "code=" + code + " msg=" + message);
    }
}
