/* Host stand-in: in-memory cache per application; a timeout (seconds) ends an entry. */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache implements IAppCache {
    private static final Map<String, AppCache> CACHES = new ConcurrentHashMap<>();
    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new AppCache());
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, new Object[]{value, Long.MAX_VALUE});
    }

    @Override
    public void put(String key, Object value, int timeoutSeconds) {
        values.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        Object[] entry = values.get(key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            return null;
        }
        return type.cast(entry[0]);
    }
}
