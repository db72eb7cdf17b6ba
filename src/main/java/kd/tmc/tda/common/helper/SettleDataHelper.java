package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 结算大额收支数据
 */
public class SettleDataHelper {

    /**
     * The tda_bigamount rows of the orgs (already resolved under the view) dated up to the date.
     */
    public static DataSet queryBigAmtSet(String algoKey, Long orgViewId, List<Long> orgIds, Date queryDate) {
        QFilter filter = new QFilter("org", "in", orgIds)
                .and("bizdate", "<=", queryDate);
        return QueryServiceHelper.queryDataSet(algoKey, "tda_bigamount", "entityname,billno,debitamount,creditamount",
                filter.toArray(), null);
    }
}
