/*
 * Keeps data-service result rows in one process-wide concurrent map keyed by text. Callers read
 * with getDataSet, store with putDataSet and drop every entry with clearDataSetCache.
 */
package kd.tmc.tda.common.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 决策分析数据集缓存
 */
public class CacheManager {

    /** Data-service results: key (service id and query values) -> rows. */
    private static final Map<String, List<Map<String, Object>>> DATA_SET_CACHE = new ConcurrentHashMap<>();

    public static List<Map<String, Object>> getDataSet(String key) {
        return DATA_SET_CACHE.get(key);
    }

    public static void putDataSet(String key, List<Map<String, Object>> rows) {
        // A repeated key replaces the earlier rows. A null key or null rows throws
        // NullPointerException, because ConcurrentHashMap accepts no nulls.
        DATA_SET_CACHE.put(key, rows);
    }

    public static void clearDataSetCache() {
        DATA_SET_CACHE.clear();
    }
}
