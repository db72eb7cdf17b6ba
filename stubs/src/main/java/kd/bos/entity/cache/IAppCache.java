/* Host stand-in: an application-wide cache. */
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    void put(String key, Object value, int timeoutSeconds);

    <T> T get(String key, Class<T> type);
}
