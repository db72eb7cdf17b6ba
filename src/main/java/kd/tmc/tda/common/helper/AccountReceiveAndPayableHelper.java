/*
 * Collects the distinct business dates of the tda_arapdata rows for one org view. The window
 * covers a number of months ending at the query date, and the dates come back as yyyy-MM-dd text,
 * newest first.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 应收应付数据日期
 */
public class AccountReceiveAndPayableHelper {

    /**
     * The distinct tda_arapdata dates of the view from the given number of months back up to the
     * query date, newest first, as yyyy-MM-dd.
     */
    public static List<String> getPaymentDays(Date queryDate, int period, Long orgViewId) {
        if (queryDate == null || orgViewId == null) {
            return new ArrayList<>(0);
        }
        Calendar from = Calendar.getInstance();
        from.setTime(DateUtils.truncateDate(queryDate));
        // The window starts at the query day's midnight moved back by period months. The start is
        // exclusive, so with period 3 a row stamped exactly at that instant is left out.
        from.add(Calendar.MONTH, -period);
        QFilter filter = new QFilter("orgview", "=", orgViewId)
                .and("bizdate", ">", from.getTime())
                .and("bizdate", "<=", DateUtils.getDataFormat(queryDate, false));
        // A reverse-ordered TreeSet both drops duplicate days and sorts them newest first. This
        // works because yyyy-MM-dd text sorts in date order.
        Set<String> days = new TreeSet<>(Collections.reverseOrder());
        for (DynamicObject data : QueryServiceHelper.query("tda_arapdata", "bizdate", filter.toArray())) {
            // Rows with no bizdate are skipped and add nothing to the list.
            if (data.getDate("bizdate") != null) {
                days.add(DateUtils.formatString(data.getDate("bizdate"), "yyyy-MM-dd"));
            }
        }
        return new ArrayList<>(days);
    }
}
