/* Stand-in for the outside treasury library: exchange rates from bd_exrate, cached per currency pair and day. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public final class TmcBusinessBaseHelper {

    /** (from, to, day) -> rate (empty when none); emptied by RateCacheManager. */
    private static final Map<List<Object>, Optional<BigDecimal>> RATE_CACHE = new ConcurrentHashMap<>();

    private TmcBusinessBaseHelper() {
    }

    static void clearCache() {
        RATE_CACHE.clear();
    }

    /**
     * The rate from one currency to another effective on the date: 1 for the same currency, else
     * the rate of the latest bd_exrate row with effectdate on or before that day, null when none.
     * The rates are not kept per org, so orgId does not change the result. A null date means today.
     */
    public static BigDecimal getExchangeRateFromCache(Long fromCurrencyId, Long toCurrencyId, Long orgId, Date date) {
        if (fromCurrencyId == null || toCurrencyId == null) {
            return null;
        }
        if (fromCurrencyId.equals(toCurrencyId)) {
            return BigDecimal.ONE;
        }
        Date day = DateUtils.truncateDate(date == null ? new Date() : date);
        List<Object> key = Arrays.asList(fromCurrencyId, toCurrencyId, day.getTime());
        return RATE_CACHE.computeIfAbsent(key, k -> Optional.ofNullable(loadRate(fromCurrencyId, toCurrencyId, day)))
                .orElse(null);
    }

    private static BigDecimal loadRate(Long fromCurrencyId, Long toCurrencyId, Date day) {
        QFilter filter = new QFilter("fromcurrency", "=", fromCurrencyId)
                .and(new QFilter("tocurrency", "=", toCurrencyId))
                .and(new QFilter("effectdate", "<=", DateUtils.getDataFormat(day, false)));
        DynamicObject latest = null;
        for (DynamicObject row : QueryServiceHelper.query("bd_exrate", "effectdate,rate", filter.toArray())) {
            Date effect = row.getDate("effectdate");
            if (effect == null) {
                continue;
            }
            // rows come ordered by id, so among equal dates the later row wins
            if (latest == null || !effect.before(latest.getDate("effectdate"))) {
                latest = row;
            }
        }
        return latest == null ? null : latest.getBigDecimal("rate");
    }
}
