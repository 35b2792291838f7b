// Stand-in for the face SDK's native guard library, which can't be had here: it logs nothing and
// makes one random guard token per certify id.
package unnamed;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NativeLogger {
    private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    public static void log(int event, Object data) {
    }

    public static String getToken(String certifyId) {
        if (certifyId == null) {
            return null;
        }
        String token = tokens.get(certifyId);
        if (token == null) {
            tokens.putIfAbsent(certifyId, UUID.randomUUID().toString());
            token = tokens.get(certifyId);
        }
        return token;
    }
}
