package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the app's implementation of a service interface. Implementations are listed in
 * META-INF/services/<interface name>; the first one found is made once and kept.
 */
public class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            Iterator<T> found = ServiceLoader.load(type, type.getClassLoader()).iterator();
            if (!found.hasNext()) {
                return null;
            }
            service = found.next();
            Object earlier = services.putIfAbsent(type, service);
            if (earlier != null) {
                service = earlier;
            }
        }
        return type.cast(service);
    }
}
