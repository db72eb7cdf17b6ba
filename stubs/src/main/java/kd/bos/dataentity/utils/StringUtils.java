/* Host stand-in: string checks. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isNotBlank(CharSequence s) {
        return s != null && !s.toString().trim().isEmpty();
    }
}
