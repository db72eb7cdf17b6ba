/* Host stand-in: JSON serialization; records are written as their plain values, references as ids. */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {
    public static String toJsonString(Object o) {
        return JSON.toJSONString(plain(o, 0));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    private static Object plain(Object o, int depth) {
        if (o instanceof DynamicObject) {
            if (depth > 0) {
                return ((DynamicObject) o).getPkValue();
            }
            return plain(((DynamicObject) o).getValues(), depth + 1);
        }
        if (o instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> map.put(k, plain(v, depth)));
            return map;
        }
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) o).forEach(v -> list.add(plain(v, depth)));
            return list;
        }
        return o;
    }
}
