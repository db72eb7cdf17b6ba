/* Stand-in for the outside treasury library: empties the org structure cache. */
package kd.tmc.fbp.common.helper;

public final class OrgCacheManager {

    private OrgCacheManager() {
    }

    public static void clearOrgCache() {
        TmcOrgDataHelper.clearCache();
    }
}
