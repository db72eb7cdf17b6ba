/* Stand-in for the outside treasury library: empties the exchange-rate cache. */
package kd.tmc.fbp.common.helper;

public final class RateCacheManager {

    private RateCacheManager() {
    }

    public static void clearRateCache() {
        TmcBusinessBaseHelper.clearCache();
    }
}
