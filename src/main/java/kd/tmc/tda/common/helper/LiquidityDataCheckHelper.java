/*
 * Supports the liquidity views in two ways. One method treats a data row as empty when none of the
 * indicator fields holds a nonzero value. The other finds the latest stored liquidity date for the
 * header's view and org on or before the query date, and falls back to the query date when there
 * is none.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 流动性数据校验
 */
public class LiquidityDataCheckHelper {

    /** 流动性指标字段 */
    public static final String[] INDICATOR_FIELDS = {"assetsdebtrate", "intdebtrate", "quickratio", "flowratio",
            "intcoverratio", "duethreemonthamt", "fundduethreemthratio", "duethreemonthratio", "intcoverratiomonth",
            "quickratiomonth", "flowratiomonth", "fundduethreemthratiomonth"};

    /**
     * Null and zero values of any scale both count as empty, since 0.00 has signum 0. One nonzero
     * indicator is enough to make the row non-empty.
     */
    public static boolean isEmptyRow(Row row) {
        for (String field : INDICATOR_FIELDS) {
            BigDecimal value = row.getBigDecimal(field);
            if (value != null && value.signum() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The latest liquidity data date of the view and org on or before the query date, else the
     * query date itself.
     */
    public static Date getRealQueryDate(Map<String, Object> paramMap) {
        // The header must hold a Date under querydate; any other type throws ClassCastException
        // here.
        Date queryDate = (Date) paramMap.get("querydate");
        QFilter filter = new QFilter("orgview", "=", TdaCommonHelper.toId(paramMap.get("orgview")))
                .and("org", "=", TdaCommonHelper.toId(paramMap.get("org")))
                .and("bizdate", "<=", DateUtils.getDataFormat(queryDate, false));
        Date realDate = null;
        // All matching dates are fetched and the latest is kept. The strict after comparison keeps
        // the first of several equal dates.
        for (DynamicObject data : QueryServiceHelper.query("tda_liquiditydata", "bizdate", filter.toArray())) {
            Date bizDate = data.getDate("bizdate");
            if (bizDate != null && (realDate == null || bizDate.after(realDate))) {
                realDate = bizDate;
            }
        }
        // With no data on or before the date, the caller's date is returned unchanged.
        return realDate == null ? queryDate : realDate;
    }
}
