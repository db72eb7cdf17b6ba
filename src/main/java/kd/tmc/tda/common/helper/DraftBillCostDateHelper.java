package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.List;

/**
 * 票据期限期间
 */
public class DraftBillCostDateHelper {

    /**
     * The periods of the term type up to and including the current one, newest first (see
     * InvestCostDateHelper).
     */
    public static List<String> parseDateIncludeCur(Date queryDate, String termType) {
        return InvestCostDateHelper.getDateFormatByType(queryDate, termType);
    }
}
