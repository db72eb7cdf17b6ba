/* Host stand-in: the ISV id comes from the setting "isv" (runner command or system property). */
package kd.bos.servicehelper;

import standin.Settings;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(Settings.get("isv", ""));
    }
}
