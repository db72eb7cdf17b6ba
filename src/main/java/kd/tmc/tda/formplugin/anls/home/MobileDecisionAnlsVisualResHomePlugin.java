/*
 * Mobile cockpit page whose filters (org, currency, query date, amount unit) are shown as labels.
 * They are changed through operations that open the org or currency selector, a date-picker form
 * or the user default-settings form. Every filter change goes through reFresh, which here only
 * clears the record of loaded tabs and schedules a client callback; when the client answers, the
 * inherited refresh runs. Tab iframes are filled lazily: initQingBoardSrc loads the board address
 * of the visible tab once and records it in the page cache, so revisiting a tab does not reload it
 * until the next refresh.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.LiquidityDataCheckHelper;
import kd.tmc.tda.common.helper.TdaCommonHelper;

/**
 * Description: 移动端决策分析驾驶舱插件。
 *
 */
public class MobileDecisionAnlsVisualResHomePlugin extends AbstractDecisionAnlsHomePlugin {

    /**
     * Page-cache key holding the keys of tabs whose iframe address is already set, each prefixed
     * with "|".
     */
    private static final String CACHE_TAB = "cacheTab";

    /**
     * Name of the client callback scheduled by reFresh and matched in clientCallBack.
     */
    public static final String REFRESH = "refresh";

    public static final String BTNSETIMG = "btnsetimg";

    @Override
    protected void initThemesComboItem(Long orgView) {
        // Do nothing
    }

    @Override
    protected String getBlueEntityName() {
        return "";
    }

    @Override
    public void afterBindData(EventObject e) {
        // The labels and the accounting-period text are filled after the parent binds data, so
        // they show the model's values at that point.
        super.afterBindData(e);
        setLiquidityPeriod();
        initFilterLabel();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        switch(property){
            case "orgview":
                setCurrentOrgCurrency();
                reFresh(true);
                break;
            case "org":
                // After setCurrentOrgCurrency, an org change falls through to the currency case,
                // which updates the org label and refreshes; a currency change only updates its
                // own label.
                setCurrentOrgCurrency();
            case "currency":
                setDynamicObjectLabelInfo(property);
                reFresh(true);
                break;
            case "querydate":
                // This case is also reached when the date picker returns, so the date label, the
                // period and the data all follow the picked date.
                setDateLabelInfo();
                setLiquidityPeriod();
                reFresh(true);
                break;
            case "amountunit":
                // 折算为的单位修改事件
                reFresh(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNSETIMG);
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String proKey = source.getKey();
        if (BTNSETIMG.equals(proKey)) {
            //打开设置界面
            openSettingPage();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if ("datepickercallback".equals(actionId) && evt.getReturnData() != null) {
            Map<String, Object> returnData = (Map)evt.getReturnData();
            String queryDateString = (String)returnData.get("queryDate");
            getModel().setValue("querydate", DateUtils.stringToDate(queryDateString, "yyyy-MM-dd"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "selectorg":
                todoSelectOrgOp();
                break;
            case "selectdate":
                todoSelectDateOp();
                break;
            case "selectcurrency":
                todoSelectCurrencyOp();
                break;
            case "setting":
                this.openSettingPage();
                break;
            default:
                break;
        }
    }

    private void openSettingPage() {
        MobileBaseShowParameter showParameter = new MobileBaseShowParameter();
        showParameter.setFormId("tda_userdefaultset_m");
        showParameter.setShowTitle(false);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCloseCallBack(new CloseCallBack(this, SET_CALL_BACK));
        // If the current user already has a default-set record, the settings form opens it for
        // editing; otherwise it opens in add-new mode.
        DynamicObject defaultSet = TdaCommonHelper.getCurrentUserDefaultSet();
        if (EmptyUtil.isNoEmpty(defaultSet)) {
            Object id = defaultSet.getPkValue();
            showParameter.setPkId(id);
            showParameter.setStatus(OperationStatus.EDIT);
        } else {
            showParameter.setStatus(OperationStatus.ADDNEW);
        }
        this.getView().showForm(showParameter);
    }

    private void initFilterLabel() {
        setDateLabelInfo();
        setDynamicObjectLabelInfo("org");
        setDynamicObjectLabelInfo("currency");
    }

    private void setDynamicObjectLabelInfo(String property) {
        // The label key is the property name plus "lable", so "org" gives "orglable"; an empty
        // value leaves the label text unchanged.
        DynamicObject baseData = (DynamicObject) getModel().getValue(property);
        if (EmptyUtil.isNoEmpty(baseData)) {
            Label label = getControl(property + "lable");
            label.setText(baseData.getString("name"));
        }
    }

    private void setDateLabelInfo() {
        Date date = (Date) getModel().getValue("querydate");
        Label dateLabel = getControl("querydatelable");
        dateLabel.setText(DateUtils.formatString(date, "yyyy-MM-dd"));
    }

    private void setLiquidityPeriod() {
        Date queryDate = (Date) getModel().getValue("querydate");
        DynamicObject orgview = (DynamicObject) getModel().getValue("orgview");
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        // With no orgview, org or query date, the period label keeps its previous text.
        if (EmptyUtil.isAnyoneEmpty(orgview, org, queryDate)) {
            return;
        }
        Label realdatetext = getView().getControl("realdatetext");
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("querydate", queryDate);
        paramMap.put("orgview", orgview);
        paramMap.put("org", org);
        // The period shown comes from the date the liquidity helper returns for these three
        // values, not from the picked date; it is passed to getLastDateOfAnyMonth with -1 and
        // shown as yyyy-MM.
        Date realQueryDate = LiquidityDataCheckHelper.getRealQueryDate(paramMap);
        realdatetext.setText(String.format(ResManager.loadKDString("会计期间：%s", "LiquidityIndicatorDetailPlugin_0", "tmc-tda-formplugin", new Object[0]),
            DateUtils.formatString(DateUtils.getLastDateOfAnyMonth(realQueryDate, -1), "yyyy-MM")));
    }

    private void todoSelectOrgOp() {
        BasedataEdit orgBaseData = getControl("org");
        orgBaseData.click();
    }

    private void todoSelectDateOp() {
        // Opens the picker as a modal panel at full width and 42% height and hands it the current
        // query date; closedCallBack handles the answer under the id datepickercallback.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        StyleCss inlineStyleCss = new StyleCss();
        inlineStyleCss.setWidth("100%");
        inlineStyleCss.setHeight("42%");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
        showParameter.setFormId("tda_datepicker_m");
        showParameter.setCustomParam("queryDate",
            DateUtils.formatString((Date) getModel().getValue("querydate"), "yyyy-MM-dd"));
        showParameter.setCloseCallBack(new CloseCallBack(this, "datepickercallback"));
        this.getView().showForm(showParameter);
    }

    private void todoSelectCurrencyOp() {
        BasedataEdit currBaseData = this.getControl("currency");
        currBaseData.click();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        FormShowParameter showParameter = evt.getFormShowParameter();
        switch (property){
            case "org":
                // The org selector opens modal at full width and 90% height and receives the
                // current org view's number, or a range holding only 0L when no org view is set.
                StyleCss inlineStyleCss = new StyleCss();
                inlineStyleCss.setWidth("100%");
                inlineStyleCss.setHeight("90%");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
                DynamicObject orgView = (DynamicObject) getModel().getValue("orgview");
                if (orgView != null) {
                    showParameter.setCustomParam("orgViewSchemeNumber", orgView.getString("number"));
                } else {
                    showParameter.setCustomParam("range", Collections.singletonList(0L));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void reFresh(boolean needInitRPComItem) {
        // Clearing the loaded-tab record makes the next initQingBoardSrc reload the visible tab.
        // The actual refresh is deferred to clientCallBack after a 200 delay, which always passes
        // true, whatever needInitRPComItem was.
        this.getPageCache().remove(CACHE_TAB);
        this.getView().addClientCallBack(REFRESH, 200);
    }

    public void clientCallBack(ClientCallBackEvent e) {
        if (REFRESH.equals(e.getName())) {
            super.reFresh(true);
        }
    }

    @Override
    protected void initQingBoardSrc() {
        String currentTab = ((Tab) getView().getControl("tabap")).getCurrentTab();
        // A missing cache entry counts as empty, so the first visit to any tab after a refresh
        // loads it.
        String cacheTab = Optional.ofNullable(this.getPageCache().get(CACHE_TAB)).orElse("");
        if (cacheTab.contains(currentTab)){
            return;
        }
        // The board record must be enabled, white-themed and zh_CN, with control equal to the tab
        // key minus "tab"; for example, key "tabcash" looks up control "cash".
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        filter.and("theme", "=", "white");
        filter.and("language", "=", "zh_CN");
        String iframeName = currentTab.replace("tab", "");
        filter.and("control", "=", iframeName);
        DynamicObject board = TmcDataServiceHelper.loadSingleFromCache("tda_qingboard", "control,src", filter.toArray());
        if (EmptyUtil.isNoEmpty(board)) {
            IFrame iFrame = this.getControl(board.getString("control"));
            if (EmptyUtil.isNoEmpty(iFrame)) {
                // The page id is sent both as mainpageid and parentPageId, and a random UUID keeps
                // each address distinct.
                iFrame.setSrc(board.getString("src") + "&" + "mainpageid" + "=" + getView().getPageId() + "&randomStr=" + UUID.randomUUID() + "&parentPageId=" + getView().getPageId());
            }
            // A tab is recorded only when a board record was found, so a tab without one is looked
            // up again each time it is selected.
            this.getPageCache().put(CACHE_TAB, cacheTab + "|" + currentTab);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        super.tabSelected(tabSelectEvent);
        // Selecting a tab fills its iframe on the first visit after each refresh.
        initQingBoardSrc();
    }
}
