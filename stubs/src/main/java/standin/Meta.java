/*
 * Stand-in host internals: the metadata of forms and entities, read from metadata/<id>.json on the
 * class path (the application's own files and the stubs' host files).
 */
package standin;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.MainEntityType;

public final class Meta {
    private static Map<String, Meta> byId;
    private static final Map<String, Meta> BY_FORM = new LinkedHashMap<>();

    public final String id;
    public final String table;
    public final JSONObject json;
    public final Map<String, String> fields;
    public final Map<String, String> controls;
    private final MainEntityType type;

    private Meta(JSONObject json) {
        this.json = json;
        this.id = json.getString("id");
        this.table = "T_" + id.toUpperCase(Locale.ROOT);
        this.fields = map("fields");
        this.controls = map("controls");
        this.type = new MainEntityType(id, fields);
    }

    /** The metadata whose id or one of whose form ids is the given id, or null. */
    public static synchronized Meta of(String id) {
        if (byId == null) {
            byId = new LinkedHashMap<>();
            try {
                Enumeration<URL> dirs = Meta.class.getClassLoader().getResources("metadata");
                while (dirs.hasMoreElements()) {
                    File[] files = new File(dirs.nextElement().toURI()).listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        Meta meta = new Meta(JSON.parseObject(Files.readString(file.toPath(), StandardCharsets.UTF_8), Feature.OrderedField));
                        byId.put(meta.id, meta);
                        for (String form : meta.list("forms")) {
                            BY_FORM.put(form, meta);
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read metadata", e);
            }
        }
        return id == null ? null : byId.containsKey(id) ? byId.get(id) : BY_FORM.get(id);
    }

    public static Collection<Meta> all() {
        of(null);
        return byId.values();
    }

    public Map<String, String> map(String key) {
        JSONObject object = json.getJSONObject(key);
        Map<String, String> map = new LinkedHashMap<>();
        if (object != null) {
            object.forEach((k, v) -> map.put(k, String.valueOf(v)));
        }
        return map;
    }

    public List<String> list(String key) {
        return json.containsKey(key) ? json.getJSONArray(key).toJavaList(String.class) : Collections.emptyList();
    }

    public MainEntityType type() {
        return type;
    }

    /** The entry whose columns hold the key, or null. */
    public String entryOf(String key) {
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                if (entries.getJSONObject(entry).containsKey(key)) {
                    return entry;
                }
            }
        }
        return null;
    }

    public String column(String key) {
        String type = fields.get(key);
        return "id".equals(key) ? "FID" : "F" + key.toUpperCase(Locale.ROOT) + (type != null && type.startsWith("basedata:") ? "ID" : "");
    }

    public static String refEntity(String type) {
        return type != null && type.startsWith("basedata:") ? type.substring("basedata:".length()) : null;
    }

    public List<String> plugins(boolean list) {
        return new ArrayList<>(list(list ? "listPlugins" : "plugins"));
    }
}
