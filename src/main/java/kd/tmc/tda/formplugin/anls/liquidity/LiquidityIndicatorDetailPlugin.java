/*
 * Shows liquidity indicators per organization for a chosen org view, org, query date, currency and
 * amount unit. loadDataAndFillEntry builds five equality filters and creates the snapshot data
 * plugin by class name. It reads that plugin's rows, drops empty ones and turns each kept row into
 * an entry map and a cell style. It then refills the grid without marking the form changed and
 * colors every kept row. The amount column is converted through tranRate and getRate, which cache
 * rates by currency pair, view and day. Loading runs after binding, on a refresh click and on
 * changes to four fields. A separate button opens the detail report in a new tab.
 */
package kd.tmc.tda.formplugin.anls.liquidity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.LiquidityDataCheckHelper;

/**
 * 流动性指标明细表插件
 */
public class LiquidityIndicatorDetailPlugin extends AbstractFormPlugin {

    /**
     * Written to only when loading the indicator data fails.
     */
    private static final Log logger = LogFactory.getLog(LiquidityIndicatorDetailPlugin.class);

    private static final String OP_IND_DETAIL = "inddetail";
    /**
     * Red fore color for highlighted cells. The two row colors are chosen by whether the form id
     * ends with "_bl".
     */
    private static final String COLOR_THEMECOLOR = "rgba(255, 0, 0, 1)";
    private static final String ROW_BACK_COLOR = "rgba(210, 234, 241, .2)";
    private static final String ROW_BACK_COLOR_BL = "rgba(0, 59, 97, .9)";

    /**
     * Rates are kept for the life of this plugin instance and are never cleared here, so a
     * repeated key reuses the first rate found.
     */
    private Map<String, BigDecimal> rateCache = new HashMap<>(16);

    /**
     * Instantiated by reflection on every load. A missing class is caught and logged there.
     */
    private static final String LIQUIDITY_INDICATOR_CLASS = "kd.tmc.tda.report.liquidity.qing.LiquidityIndicatorDetailQingDataListPlugin";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both keys are routed to click below.
        this.addClickListeners(new String[]{OP_IND_DETAIL,"btnrefresh"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        // Changes to any other field, orgview included, do not trigger a reload.
        switch(property){
            case "org":
            case "querydate":
            case "currency":
            case "amountunit":
                loadDataAndFillEntry();
                break;
        }
    }

    @Override
    public void afterBindData(EventObject event){
        super.afterBindData(event);
        // Initial load once the model is bound to the view.
        loadDataAndFillEntry();
    }

    @Override
    public void click(EventObject evt){
        Control source = (Control)evt.getSource();
        String proKey = source.getKey();
        // 判断点击的是哪个按钮
        switch (proKey) {
            case OP_IND_DETAIL:
                showLiquidityIndicatorDetail();
                break;
            case "btnrefresh":
                loadDataAndFillEntry();
        }
    }


    private void showLiquidityIndicatorDetail() {
        ReportShowParameter parameter = new ReportShowParameter();
        // The custom parameter map is empty, so no values from this form reach the report.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("tda_liquidity_inddet");
        Map<String, Object> paramMap = new HashMap<>(4);
        parameter.setCustomParams(paramMap);
        getView().showForm(parameter);
    }

    /**
     * 加载数据设置到分录中
     */
    private void loadDataAndFillEntry() {
        // 必填项校验
        Date queryDate = (Date) this.getModel().getValue("querydate");
        DynamicObject orgview = (DynamicObject) this.getModel().getValue("orgview");
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        String amountUnit = (String) this.getModel().getValue("amountunit");
        // If any of the five values is missing, both the grid fill and the period label are
        // skipped.
        if (EmptyUtil.isAnyoneEmpty(new Object[]{orgview, org, queryDate,currency,amountUnit})) {
            return;
        }

        EntryGrid entryGrid = this.getView().getControl("liquityentity");
        String formId = this.getView().getFormShowParameter().getFormId();
        // Forms whose id ends with "_new" skip the grid fill but still update the period label
        // below.
        if (null != entryGrid && !formId.endsWith("_new")) {
            QFilter orgViewFilter = new QFilter("orgview", "=", orgview);
            QFilter orgFilter = new QFilter("org","=",org);
            QFilter currencyFilter = new QFilter("currency","=",currency);
            QFilter queryDateFilter = new QFilter("querydate", "=", queryDate);
            QFilter amountUnitFilter = new QFilter("amountunit","=",this.getModel().getValue("amountunit"));
            // All five filters are equality matches on the current form values.
            QFilter[] qFilters = new QFilter[]{orgViewFilter, orgFilter,queryDateFilter,currencyFilter,amountUnitFilter};
            // 插入分录数据
            List<Map<String, Object>> entryList = new ArrayList<>(10);
            // 格式化颜色数据
            List<CellStyle> cellStyles = new ArrayList<>(10);
            // 行转色
            List<Integer> changeBackColorIndexs = new ArrayList<>(10);
            DataSet ds = null;
            try {
                IDataSnapExecute service = (IDataSnapExecute)Class.forName(LIQUIDITY_INDICATOR_CLASS).newInstance();
                ds = service.data("tda_liquidity_inddet_qing", "", qFilters);
                Iterator<Row> iterator = ds.iterator();
                // index counts only kept rows, so style and color positions match the grid rows
                // being written.
                int index = 0;
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    // Empty rows are dropped entirely: they get no style, no color and no grid
                    // row.
                    if(!LiquidityDataCheckHelper.isEmptyRow(row)){
                        changeBackColorIndexs.add(index);
                        cellStyles.addAll(createCellStyle(row, index));
                        entryList.add(createLiquidityEntry(row));
                        index++;
                    }
                }
            } catch (Exception e) {
                // Errors are only logged. Rows collected before the failure are still written to
                // the grid.
                logger.error("获取流动性指标明细数据错误，",e);
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }

            // 填充数据
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // The fill runs between beginInit and endInit, and the dirty flag taken here is
            // restored afterwards, so a reload does not count as a user edit.
            boolean dataChanged = this.getModel().getDataChanged();
            model.beginInit();
            TmcViewInputHelper.batchFillEntity("liquityentity", model, entryList);
            model.endInit();
            // Pushes the refilled entry to the client.
            this.getView().updateView("liquityentity");
            this.getModel().setDataChanged(dataChanged);

            // 设置单元格式
            entryGrid.setCellStyle(cellStyles);
            // 设置行转色
            if(formId.endsWith("_bl")){
                // Every kept row index was collected above, so all displayed rows get the
                // background color.
                entryGrid.setRowBackcolor(ROW_BACK_COLOR_BL,changeBackColorIndexs.stream().mapToInt(Integer::intValue).toArray());
            }else{
                entryGrid.setRowBackcolor(ROW_BACK_COLOR,changeBackColorIndexs.stream().mapToInt(Integer::intValue).toArray());
            }

        }

        // 显示实际查询日期
        Label realdatetext = this.getView().getControl("realdatetext");
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("querydate", queryDate);
        paramMap.put("orgview", orgview);
        paramMap.put("org", org);
        // The helper derives the real query date from the query date, view and org, which can
        // differ from the date entered.
        Date realQueryDate = LiquidityDataCheckHelper.getRealQueryDate(paramMap);
        // 显示实际查询日期上一个月的 yyyy-MM 格式
        realdatetext.setText(String.format(ResManager.loadKDString("会计期间：%s", "LiquidityIndicatorDetailPlugin_0", "tmc-tda-formplugin", new Object[0]),
                DateUtils.formatString(DateUtils.getLastDateOfAnyMonth(realQueryDate,-1),"yyyy-MM")));

    }

    /**
     * 创建单元格样式，对应月数大于0的指标字体标红
     * @param row Row
     * @param index int
     * @return List<CellStyle>
     */
    private List<CellStyle> createCellStyle(Row row, int index){
        // One style is built per indicator whose month count is positive.
        List<CellStyle> cellStyles = new ArrayList<>(4);
        BigDecimal intCoverRatioMonth = row.getBigDecimal("intcoverratiomonth");
        if (intCoverRatioMonth.compareTo(BigDecimal.ZERO) > 0) {
            CellStyle cellStyle = new CellStyle();
            cellStyles.add(cellStyle);
            cellStyle.setFieldKey("intcoverratio");
            cellStyle.setRow(index);
            cellStyle.setForeColor(COLOR_THEMECOLOR);
        }

        BigDecimal quickRatioMonth = row.getBigDecimal("quickratiomonth");
        if (quickRatioMonth.compareTo(BigDecimal.ZERO) > 0) {
            CellStyle cellStyle = new CellStyle();
            cellStyles.add(cellStyle);
            cellStyle.setFieldKey("quickratio");
            cellStyle.setRow(index);
            cellStyle.setForeColor(COLOR_THEMECOLOR);
        }

        BigDecimal flowRatioMonth = row.getBigDecimal("flowratiomonth");
        if (flowRatioMonth.compareTo(BigDecimal.ZERO) > 0) {
            CellStyle cellStyle = new CellStyle();
            cellStyles.add(cellStyle);
            cellStyle.setFieldKey("flowratio");
            cellStyle.setRow(index);
            cellStyle.setForeColor(COLOR_THEMECOLOR);
        }

        BigDecimal fundDueThreeMthRatioMonth = row.getBigDecimal("fundduethreemthratiomonth");
        if (fundDueThreeMthRatioMonth.compareTo(BigDecimal.ZERO) > 0) {
            CellStyle cellStyle = new CellStyle();
            cellStyles.add(cellStyle);
            cellStyle.setFieldKey("fundduethreemthratio");
            cellStyle.setRow(index);
            cellStyle.setForeColor(COLOR_THEMECOLOR);
        }
        return cellStyles;
    }

    /**
     * 构建分录行数据
     */
    private Map<String, Object> createLiquidityEntry(Row row) {
        Map<String, Object> liquidityMap = new HashMap<>(16);
        liquidityMap.put("orgname", row.getString("orgname"));
        // Rates are rounded HALF_UP to two places and shown as text with "%", so 45.678 shows as
        // "45.68%". The other ratios stay numeric.
        liquidityMap.put("assetsdebtrate", row.getBigDecimal("assetsdebtrate").setScale(2, RoundingMode.HALF_UP) + "%");
        liquidityMap.put("intdebtrate", row.getBigDecimal("intdebtrate").setScale(2, RoundingMode.HALF_UP) + "%");
        liquidityMap.put("quickratio", row.getBigDecimal("quickratio").setScale(2, RoundingMode.HALF_UP));
        liquidityMap.put("flowratio", row.getBigDecimal("flowratio").setScale(2, RoundingMode.HALF_UP));
        liquidityMap.put("intcoverratio", row.getBigDecimal("intcoverratio").setScale(2, RoundingMode.HALF_UP));
        // Only this amount column is converted by rate and unit before rounding.
        liquidityMap.put("duethreemonthamt",tranRate(row.getBigDecimal("duethreemonthamt")).setScale(2,RoundingMode.HALF_UP));
        liquidityMap.put("fundduethreemthratio",row.getBigDecimal("fundduethreemthratio").setScale(2,RoundingMode.HALF_UP));
        liquidityMap.put("duethreemonthratio",row.getBigDecimal("duethreemonthratio").setScale(2,RoundingMode.HALF_UP)+"%");
        return liquidityMap;
    }

    /**
     * 按汇率及金额单位折算金额
     * @param amt BigDecimal
     * @return BigDecimal
     */
    private BigDecimal tranRate(BigDecimal amt){
        // The source currency is the base currency of the selected org view. The target is the
        // form's currency.
        Long orgViewId = ((DynamicObject)getModel().getValue("orgview")).getLong("id");
        Long fromCurrencyId = AmountTransHelper.getBaseCurrency(orgViewId);
        BigDecimal rate = getRate(fromCurrencyId, orgViewId);
        BigDecimal tranRateAmt = amt.multiply(rate);
        // amountunit holds a divisor as text. For example, 5,000,000 × rate 0.5 = 2,500,000, and
        // dividing by "10000" gives 250.
        BigDecimal amountUnit = new BigDecimal((String) getModel().getValue("amountunit"));
        return tranRateAmt.divide(amountUnit);
    }


    /**
     * 获取汇率，按币别、组织视图及查询日期缓存
     */
    private BigDecimal getRate(Long fromCurrencyId, Long orgViewId) {
        Date queryDate = (Date) getModel().getValue("querydate");
        Long tarCurrencyId =  ((DynamicObject)getModel().getValue("currency")).getLong("id");
        // The date is formatted to the day, so all lookups for the same pair, view and day share
        // one entry.
        String key = fromCurrencyId + "_" + tarCurrencyId + "_" + orgViewId + "_" + DateUtils.formatString(queryDate, "yyyy-MM-dd");
        if (rateCache.containsKey(key)) {
            return rateCache.get(key);
        }
        String orgRootId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        // Stays one when the view has no root org, which leaves amounts unconverted by currency.
        BigDecimal rate = BigDecimal.ONE;
        if (EmptyUtil.isNoEmpty(orgRootId)) {
            long rootOrgId = Long.parseLong(orgRootId);
            if (fromCurrencyId.equals(tarCurrencyId)) {
                rate = BigDecimal.ONE;
            } else {
                // Looked up for the view's root org on the query date. A null result falls back to
                // one.
                rate = TmcBusinessBaseHelper.getExchangeRateFromCache(fromCurrencyId, tarCurrencyId, rootOrgId,queryDate);
                if (rate == null) {
                    rate = BigDecimal.ONE;
                }
            }
        }
        // Fallback rates of one are cached too, so later calls with the same key skip the lookup.
        rateCache.put(key, rate);
        return rate;
    }
}
