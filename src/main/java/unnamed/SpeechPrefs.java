/*
 * Reads and writes strings in the app's private "speech" preferences through one shared instance,
 * fetching the preferences from the global application anew on every call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The speech settings and caches, kept in the app's "speech" preferences.
 */
public class SpeechPrefs {
    private static final SpeechPrefs INSTANCE = new SpeechPrefs();

    public static SpeechPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AMapAppGlobal.getApplication().getSharedPreferences("speech", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
