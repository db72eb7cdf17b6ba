package kd.tmc.tda.report.liquidity.qing;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.LiquidityDataCheckHelper;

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
     * The detail report in a new tab, as the PC click opens it; the caller adds mainpageid,
     * through which the report finds the cockpit's header.
     */
    public FormShowParameter getFormShowParameter(JSONObject param, IPageCache pageCache, Map<String, Object> paramMap, boolean isMobile) {
        ReportShowParameter showParameter = new ReportShowParameter();
        showParameter.setFormId(getShowFormId());
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return showParameter;
    }
}
