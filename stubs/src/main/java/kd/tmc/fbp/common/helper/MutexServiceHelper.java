/* Stand-in for the outside treasury library: in-memory locks per (key, entity, operation). */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MutexServiceHelper {

    private static final Set<List<String>> HELD = ConcurrentHashMap.newKeySet();

    private MutexServiceHelper() {
    }

    /** Takes the lock; true when it was free. */
    public static boolean request(String key, String entity, String op) {
        return HELD.add(Arrays.asList(key, entity, op));
    }

    public static void release(String key, String entity, String op) {
        HELD.remove(Arrays.asList(key, entity, op));
    }
}
