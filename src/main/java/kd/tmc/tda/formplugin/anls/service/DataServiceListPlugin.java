/*
 * Backs the data service list. Toolbar buttons either seed data services from existing snapshot
 * schedules and diagrams and then run the upgrade service, or open the data query report for one
 * selected row. The list is filtered by business theme from the custom parameters: either an exact
 * theme or, when the isshowall field is ticked, every theme that starts with the business menu.
 * setFilter applies this on each query, afterCreateNewData sets the initial filter, and
 * propertyChanged reapplies it when the checkbox changes. Seeding reads the existing plugins
 * first, so this routine creates at most one data service per plugin class.
 */
package kd.tmc.tda.formplugin.anls.service;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;
import kd.tmc.tda.mservice.param.DataServiceUpgradeService;

/**
 * 数据服务-列表
 */
public class DataServiceListPlugin extends AbstractTmcBillBaseList {

    private static final Log logger = LogFactory.getLog(DataServiceListPlugin.class);

    private static final String BTN_INIT = "initbutton";
    private static final String BTN_UPGRADE = "btn_upgrade";

    /**
     * Maps the fifth dot-separated segment of a schedule's query plugin class name to a business
     * theme; "credit" and "creditlimit" share one theme.
     */
    private static final Map<String, String> scheduleMap = new HashMap<String, String>() {{
        put("arap", "tda_arap");
        put("bank", "tda_bank");
        put("bankacct", "tda_bankacct");
        put("cash", "tda_cash");
        put("ccr", "tda_ccr");
        put("credit", "tda_credit");
        put("creditlimit", "tda_credit");
        put("finance", "tda_finance");
        put("gm", "tda_gm");
        put("interloan", "tda_interloan");
        put("invest", "tda_invest");
        put("liquidity", "tda_liquidity");
        put("note", "tda_note");
        put("settle", "tda_settle");
        put("synthesis", "tda_synthesis");
    }};

    /**
     * Maps a diagram's billno to a business theme; each plain key and its "_blue" variant share a
     * theme.
     */
    private static final Map<String, String> diagramMap = new HashMap<String, String>() {{
        put("tda_anls_arap", "tda_arap");
        put("tda_anls_arap_blue", "tda_arap");
        put("tda_anls_bank", "tda_bank");
        put("tda_anls_bank_blue", "tda_bank");
        put("tda_anls_bankacct", "tda_bankacct");
        put("tda_anls_bankacct_blue", "tda_bankacct");
        put("tda_anls_cashanls", "tda_cash");
        put("tda_anls_cashanls_blue", "tda_cash");
        put("tda_conf_fundccr", "tda_ccr");
        put("tda_conf_fundccr_blue", "tda_ccr");
        put("tda_anls_creditm", "tda_credit");
        put("tda_anls_creditm_blue", "tda_credit");
        put("tda_anls_finance", "tda_finance");
        put("tda_anls_finance_blue", "tda_finance");
        put("tda_anls_gm", "tda_gm");
        put("tda_anls_gm_blue", "tda_gm");
        put("tda_anls_interloan", "tda_interloan");
        put("tda_anls_interloan_blue", "tda_interloan");
        put("tda_anls_invest", "tda_invest");
        put("tda_anls_invest_blue", "tda_invest");
        put("tda_anls_liquidity", "tda_liquidity");
        put("tda_anls_liquidity_blue", "tda_liquidity");
        put("tda_anls_note", "tda_note");
        put("tda_anls_note_blue", "tda_note");
        put("tda_anls_settle", "tda_settle");
        put("tda_anls_settle_blue", "tda_settle");
        put("tda_anls_synthesis", "tda_synthesis");
        put("tda_anls_synthesis_blue", "tda_synthesis");
        put("tda_anls_home", "tda_home");
    }};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Needed so itemClick receives clicks from the toolbarap toolbar.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case BTN_UPGRADE:
                // The seeded services are saved before the upgrade service is called, and the
                // success notice follows without checking either result.
                initDataService();
                new DataServiceUpgradeService().beforeExecuteSqlWithResult(null, null, null, null);
                getView().showSuccessNotification("success");
                break;
            case "btn_viewdata":
                // Null means getSelectedId has already shown a tip, so nothing opens.
                Long selectedId = getSelectedId();
                if (selectedId != null) {
                    ReportShowParameter showParameter = new ReportShowParameter();
                    showParameter.setFormId("tda_dataservicequery");
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    // The report reads this id back from its dataservice custom parameter.
                    showParameter.getCustomParams().put("dataservice", selectedId);
                    this.getView().showForm(showParameter);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();

        // The theme filter is only applied when the list model defines an isshowall field.
        IDataEntityProperty prop = this.getModel().getDataEntityType().findProperty("isshowall");
        if (prop != null) {
            Boolean isShowAll = (Boolean) getModel().getValue("isshowall");
            Map<String, Object> customParams = param.getCustomParams();
            String biztheme = (String) customParams.get("biztheme");
            String bizmenu = (String) customParams.get("bizmenu");

            // With isshowall ticked and bizmenu "X", rows whose biztheme starts with "X" match.
            // When it is unticked or bizmenu is empty, only the exact biztheme matches. If both
            // keys are empty, no theme filter is added.
            if (isShowAll && EmptyUtil.isNoEmpty(bizmenu)) {
                QFilter qFilter = new QFilter("biztheme", "like", bizmenu + "%");
                e.getQFilters().add(qFilter);
            } else if (EmptyUtil.isNoEmpty(biztheme)) {
                QFilter qFilter = new QFilter("biztheme", "=", biztheme);
                e.getQFilters().add(qFilter);
            }
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();

        IDataEntityProperty prop = this.getModel().getDataEntityType().findProperty("isshowall");
        // isF7ClickByFilter marks a list opened from a filter click; the prop check avoids setting
        // a field the model lacks.
        if (prop != null && param.isF7ClickByFilter()) {
            // 通过过滤穿透打开时，默认不展示全部数据
            getModel().setValue("isshowall", false);
        }

        Map<String, Object> customParams = param.getCustomParams();
        String biztheme = (String) customParams.get("biztheme");

        // 穿透过滤主题
        if (EmptyUtil.isNoEmpty(biztheme)) {
            // Sets the initial filter on the list control; setFilter adds the same condition to
            // every query.
            BillList billList = this.getView().getControl("billlistap");

            QFilter qFilter = new QFilter("biztheme", "=", biztheme);
            billList.setFilter(qFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String fieldKey = e.getProperty().getName();
        // The first change entry holds the new checkbox value, so the model is not read again.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();

        // 根据是否展示全部数据, 过滤业务主题
        if ("isshowall".equals(fieldKey)) {
            ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
            Map<String, Object> customParams = param.getCustomParams();
            String biztheme = (String) customParams.get("biztheme");
            String bizmenu = (String) customParams.get("bizmenu");

            BillList billList = this.getView().getControl("billlistap");
            Boolean isshowall = (Boolean) newValue;
            // Same prefix-or-exact choice as setFilter, but here it replaces the list control's
            // filter. If neither key is present, the old filter stays and only the refresh runs.
            if (isshowall && EmptyUtil.isNoEmpty(bizmenu)) {
                QFilter qFilter = new QFilter("biztheme", "like", bizmenu + "%");
                billList.setFilter(qFilter);
            } else if (EmptyUtil.isNoEmpty(biztheme)) {
                QFilter qFilter = new QFilter("biztheme", "=", biztheme);
                billList.setFilter(qFilter);
            }
            // Reloads the rows under the new filter.
            billList.refresh();
        }
    }

    protected Long getSelectedId() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        // 校验是否选中了数据.
        if (selectedRows.size() <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AbstractTmcListPlugin_0", "tmc-fbp-formplugin", new Object[0]));
            return null;
        }

        // Counts distinct primary keys, so several selected rows with the same id still count as
        // one.
        Set<Long> idSet = new HashSet<>(selectedRows.size());
        for (int i = 0; i < selectedRows.size(); i++) {
            idSet.add((Long) selectedRows.get(i).getPrimaryKeyValue());
        }

        // 无法处理多条数据
        if (idSet.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据进行处理。", "AbstractTmcListPlugin_1", "tmc-fbp-formplugin", new Object[0]));
            return null;
        }

        // Only one distinct id remains at this point, so the first row's key is that id.
        return (Long) selectedRows.get(0).getPrimaryKeyValue();
    }

    private void initDataService() {
        // Holds the plugin class names that already have a data service. Names in the set are
        // skipped, and createNewDataService adds to it, so a plugin that appears twice or in both
        // sources is created once.
        Set<String> pluginSet = new HashSet<>(200);
        // The filter "1" = 1 matches every row, so all existing data services are read.
        try (DataSet dataServiceDs = QueryServiceHelper.queryDataSet("DataServiceUpgradeService", "tda_dataservice", "id,plugin",
                new QFilter("1", "=", 1).toArray(), null)) {
            for (Row dataService : dataServiceDs) {
                pluginSet.add(dataService.getString("plugin"));
            }
        }

        List<DynamicObject> saveDataServiceList = new ArrayList<>(200);

        // Only schedules of report type qing that have a query plugin are candidates.
        try (DataSet snapSchedule = QueryServiceHelper.queryDataSet("DataServiceInit_fcs_snapschedule", "fcs_snapschedule",
                "id,number,name,queryplugin", new QFilter("queryplugin", "is not null", null)
                        .and("reporttype", "=", "qing")
                        .toArray(), null)) {

            // Schedules are processed before diagrams, so a plugin found in both gets the schedule's
            // number, name and theme.
            for (Row schedule : snapSchedule) {
                String pluginname = schedule.getString("queryplugin");
                if (EmptyUtil.isNoEmpty(pluginname) && !pluginSet.contains(pluginname)) {
                    String biztheme = getScheduleBizTheme(pluginname);
                    createNewDataService(schedule.getString("number"), schedule.getString("name"), biztheme, pluginname, saveDataServiceList, pluginSet);
                }
            }
        }

        // Diagrams supply no number, so their services are created with a null number.
        try (DataSet diagrams = QueryServiceHelper.queryDataSet("DataServiceInit", "tda_diagram", "id,billno,name,pluginname",
                new QFilter("pluginname", "!=", " ").toArray(), null)) {
            for (Row diagram : diagrams) {
                String pluginname = diagram.getString("pluginname");
                if (EmptyUtil.isNoEmpty(pluginname) && !pluginSet.contains(pluginname)) {
                    String biztheme = getDiagramBizTheme(diagram.getString("billno"));
                    createNewDataService(null, diagram.getString("name"), biztheme, pluginname, saveDataServiceList, pluginSet);
                }
            }
        }

        // save data services
        SaveServiceHelper.save(saveDataServiceList.toArray(new DynamicObject[0]));
    }

    /**
     * Each new service is plugin type, status C, enabled and not preset. Adding the plugin to
     * pluginSet blocks later duplicates in the same run.
     */
    private static void createNewDataService(String billno, String name, String biztheme, String pluginname, List<DynamicObject> saveDataServiceList, Set<String> pluginSet) {
        DynamicObject dataService = BusinessDataServiceHelper.newDynamicObject("tda_dataservice");
        dataService.set("number", billno);
        dataService.set("name", name);
        dataService.set("status", "C");
        dataService.set("enable", "1");
        dataService.set("servicetype", "plugin");
        dataService.set("biztheme", biztheme);
        dataService.set("plugin", pluginname);
        dataService.set("ispreset", false);
        saveDataServiceList.add(dataService);
        pluginSet.add(pluginname);
    }

    private String getScheduleBizTheme(String pluginname) {
        try {
            // "a.b.c.d.arap.X" splits into six parts; part 4 is "arap", which maps to "tda_arap".
            // A name with fewer than five parts throws, is logged and yields null, and an unknown
            // segment also yields null.
            return scheduleMap.get(pluginname.split("\\.")[4]);
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

    private String getDiagramBizTheme(String billno) {
        try {
            // A billno that is null or not in the map gives a null theme.
            return diagramMap.get(billno);
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }
}
