/* Host stand-in: a per-page string store. */
package kd.bos.form;

import java.util.Map;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    Map<String, Object> getAll();
}
