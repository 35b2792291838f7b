package unnamed;

import com.dtf.face.config.CustomUIConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the custom UI configs of the session, one per type.
 */
public class UiConfigManager {
    private static final Map<Integer, CustomUIConfig> configs = new ConcurrentHashMap<Integer, CustomUIConfig>();

    public static CustomUIConfig createConfig(int type, String json) {
        CustomUIConfig config = new CustomUIConfig(type, json);
        configs.put(type, config);
        return config;
    }

    /** The text that a config of the session gives for key, or null. */
    public static String getText(String key) {
        for (CustomUIConfig config : configs.values()) {
            if (config.config != null && config.config.getString(key) != null) {
                return config.config.getString(key);
            }
        }
        return null;
    }

    public static void clear() {
        configs.clear();
    }
}
