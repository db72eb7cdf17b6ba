/* Stand-in for the outside treasury library: load, create and save records through the host store,
   with a per-entity cache of query results. */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class TmcDataServiceHelper {

    /** entity id -> (entity + fields + filters) -> rows by pk. */
    private static final Map<String, Map<String, Map<Object, DynamicObject>>> CACHE = new ConcurrentHashMap<>();

    private TmcDataServiceHelper() {
    }

    /** The full stored record with this pk, or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, selectFields, filters);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return BusinessDataServiceHelper.newDynamicObject(entity);
    }

    /** Stores the records and drops the cached results of their entities. */
    public static void save(DynamicObject[] objs) {
        if (objs == null || objs.length == 0) {
            return;
        }
        SaveServiceHelper.save(objs);
        for (DynamicObject obj : objs) {
            if (obj != null && obj.getDataEntityType() != null) {
                CACHE.remove(obj.getDataEntityType().getName());
            }
        }
    }

    /** The matching rows by pk, kept per entity until removeCache or save of that entity. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        String key = entity + "|" + selectFields + "|" + Arrays.toString(filters);
        Map<String, Map<Object, DynamicObject>> byQuery = CACHE.computeIfAbsent(entity, e -> new ConcurrentHashMap<>());
        Map<Object, DynamicObject> rows = byQuery.get(key);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            DynamicObject[] loaded = BusinessDataServiceHelper.load(entity, selectFields, filters);
            if (loaded != null) {
                for (DynamicObject obj : loaded) {
                    rows.put(obj.getPkValue(), obj);
                }
            }
            rows = Collections.unmodifiableMap(rows);
            byQuery.put(key, rows);
        }
        return rows;
    }

    /** The first cached match, or null. */
    public static DynamicObject loadSingleFromCache(String entity, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> rows = loadFromCache(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.values().iterator().next();
    }

    public static void removeCache(MainEntityType type) {
        if (type != null) {
            CACHE.remove(type.getName());
        }
    }
}
