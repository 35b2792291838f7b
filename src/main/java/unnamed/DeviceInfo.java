package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This device's identity for the speech services, and the encoding of what is cached for them.
 */
public class DeviceInfo {

    public static DeviceInfo create() {
        return new DeviceInfo();
    }

    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** The app key of the speech services: the "app_key" speech setting. */
    public String getAppKey() {
        return SpeechPrefs.getInstance().getString("app_key", "");
    }

    /** Made on first use and kept. */
    public String getDeviceId() {
        String id = SpeechPrefs.getInstance().getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SpeechPrefs.getInstance().putString("device_id", id);
        }
        return id;
    }
}
