/* Stand-in host internals: settings (ISV id, iteration) from runner commands or system properties. */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class Settings {
    private static final Map<String, String> VALUES = new HashMap<>();

    private Settings() {
    }

    public static String get(String key, String def) {
        return VALUES.getOrDefault(key, System.getProperty(key, def));
    }

    public static void set(String key, String value) {
        VALUES.put(key, value);
    }
}
