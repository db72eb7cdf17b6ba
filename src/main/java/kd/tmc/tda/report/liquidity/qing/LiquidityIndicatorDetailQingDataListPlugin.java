package kd.tmc.tda.report.liquidity.qing;

import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.LiquidityDataCheckHelper;
import kd.tmc.tda.common.helper.TdaCommonHelper;

/**
 * 流动性指标明细数据（指标快照）
 */
public class LiquidityIndicatorDetailQingDataListPlugin implements IDataSnapExecute {

    private static final String SNAP_ENTITY = "tda_liquidity_inddet_qing";

    /**
     * One row per snapshot row under the filters: orgname and the indicator values, amounts as
     * stored (unconverted).
     */
    @Override
    public DataSet data(String entity, String selectFields, QFilter[] filters) {
        String snapEntity = EmptyUtil.isEmpty(entity) ? SNAP_ENTITY : entity;
        String fields = "orgname," + String.join(",", LiquidityDataCheckHelper.INDICATOR_FIELDS);
        return QueryServiceHelper.queryDataSet(getClass().getName(), snapEntity, fields, filters, null);
    }

    public String getShowFormId() {
        return "tda_liquidity_inddet";
    }

    /**
     * The liquidity indicator page carrying the header values.
     */
    public FormShowParameter getFormShowParameter(JSONObject param, IPageCache pageCache, Map<String, Object> paramMap, boolean isMobile) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tda_liquidityind");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("orgview", TdaCommonHelper.toId(paramMap.get("orgview")));
        showParameter.setCustomParam("org", TdaCommonHelper.toId(paramMap.get("org")));
        showParameter.setCustomParam("currency", TdaCommonHelper.toId(paramMap.get("currency")));
        Object queryDate = paramMap.get("querydate");
        showParameter.setCustomParam("querydate", queryDate instanceof Date ? DateUtils.formatString((Date) queryDate, "yyyy-MM-dd") : queryDate);
        showParameter.setCustomParam("amountunit", paramMap.get("amountunit"));
        return showParameter;
    }
}
