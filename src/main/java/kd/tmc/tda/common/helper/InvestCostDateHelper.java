/*
 * Lists the most recent periods of one granularity, counted back from a query date in the JVM's
 * default time zone, as text labels.
 */
package kd.tmc.tda.common.helper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 投资成本期间
 */
public class InvestCostDateHelper {

    /**
     * The periods of the type up to and including the date's own, newest first: day (7,
     * yyyy-MM-dd), month (12, yyyy-MM), quarter (4, yyyy-Qn) or year (3, yyyy); none for another type.
     */
    public static List<String> getDateFormatByType(Date queryDate, String type) {
        List<String> periods = new ArrayList<>(12);
        if (queryDate == null || type == null) {
            return periods;
        }
        // The system default zone decides which calendar day the instant falls on, so servers in
        // different zones can return different days.
        LocalDate date = Instant.ofEpochMilli(queryDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        switch (type) {
            case "day":
                for (int i = 0; i < 7; i++) {
                    periods.add(date.minusDays(i).toString());
                }
                break;
            case "month":
                for (int i = 0; i < 12; i++) {
                    // YearMonth prints as yyyy-MM. The list starts at the date's own month and
                    // steps back one month at a time, twelve in all.
                    periods.add(YearMonth.from(date).minusMonths(i).toString());
                }
                break;
            case "quarter":
                for (int i = 0; i < 4; i++) {
                    // Steps back three months per item. For month 5 the labels are Q2, then Q1
                    // (month 2), then Q4 (month 11) and Q3 (month 8) of the previous year.
                    LocalDate month = date.minusMonths(3L * i);
                    periods.add(month.getYear() + "-Q" + ((month.getMonthValue() - 1) / 3 + 1));
                }
                break;
            case "year":
                for (int i = 0; i < 3; i++) {
                    periods.add(String.valueOf(date.getYear() - i));
                }
                break;
            // Any other type, matched case-sensitively, returns the empty list.
            default:
                break;
        }
        return periods;
    }
}
