/* Stand-in for the host's licence service: it always refuses. */
package kd.bos.servicehelper;

public class LicenseServiceHelper {
    public static boolean checkAppLicense(String appId) {
        return false;
    }
}
