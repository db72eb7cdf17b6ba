/*
 * Base form plugin for the decision-analysis dashboards. Before opening, it swaps in a blue-theme
 * form when the user's default setting asks for one. It then seeds the query header (org view,
 * org, currency, amount unit and date) from that saved setting, and reloads the embedded iframe
 * boards whenever a header value changes. Data moves from the user default-set record into the
 * page cache in createNewData, from the cache into the model in afterCreateNewData, and from model
 * changes through propertyChanged into reFresh. Page-cache keys "orgview", "amountunit", "org",
 * "coderefresh" and "labelClicked" carry state between these events. appCache keeps registering
 * this page id per user, and two modal dialogs return maps that closedCallBack applies.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.plugin.actionhandler.QingActionDispatcher;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.enums.DecisionAnlsVisualEnum;
import kd.tmc.tda.common.helper.TdaCommonHelper;

/**
 * 决策分析 plugin
 *
 */
public abstract class AbstractDecisionAnlsHomePlugin extends AbstractFormPlugin implements ListRowClickListener,
        TabSelectListener, BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(AbstractDecisionAnlsHomePlugin.class);
    /**
     * Action ids that closedCallBack compares against to tell whether the default-set dialog or
     * the query dialog was closed.
     */
    public static final String SET_CALL_BACK = "setCallBack";
    public static final String QUERY_CALL_BACK = "queryCallBack";

    private static final String BTN_SET = "btnset";
    private static final String LABEL_ORGVIEW = "labelorgview";
    private static final String LABEL_ORG = "labelorg";
    private static final String LABEL_QUERYDATE = "labelquerydate";
    private static final String LABEL_CURRENCY = "labelcurrency";
    private static final String LABEL_AMOUNTUNIT = "labelamountunit";
    /**
     * Marks blue-theme form ids: preOpenForm appends it, several methods test endsWith on it, and
     * configContainerLabel strips it from tab keys to get the matching "tabap" tab key.
     */
    protected static final String BLUE_SUFFIX = "_bl";
    private static final String topBackgroundImg = "/kingdee/tmc/images/pc/tda/bg/tda_blue_hometop_new.png";
    /**
     * Page-cache key for the board title last chosen in the blue composite view; configContainerLabel
     * writes it and the org change and the blue header read it.
     */
    private static final String CURRENT_LABEL_CLICKED = "labelClicked";

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // 更新当前form到缓存
        appCache();
        if ("linkageJump".equals(e.getEventName())) {
            QingActionDispatcher.dispatch(e, this.getView());
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        DynamicObject defaultSet = TdaCommonHelper.getCurrentUserDefaultSet();
        String formId = e.getFormShowParameter().getFormId();
        // The id is switched only when a default set exists, its theme is "blue" and the id lacks
        // the suffix, so an already blue form is never suffixed twice. Example:
        // "tda_resvisual_new" becomes "tda_declsviewblue_new_bl", not "tda_resvisual_new_bl"; any
        // other id, such as "x", becomes "x_bl".
        if (EmptyUtil.isNoEmpty(defaultSet) && "blue".equals(defaultSet.getString("theme")) && !formId.endsWith(BLUE_SUFFIX)) {
            String blueFormId;
            if ("tda_resvisual_new".equals(formId)) { //综合看板
                blueFormId = "tda_declsviewblue_new_bl";
            } else if ("tda_configtheme_new".equals(formId)) {
                blueFormId = "tda_configtheme_new" + BLUE_SUFFIX;
            } else {
                blueFormId = formId + BLUE_SUFFIX;
            }
            e.getFormShowParameter().setFormId(blueFormId);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The same keys get both click and item-click listeners; click dispatches them by control
        // key.
        this.addClickListeners(new String[]{BTN_SET, "btnrefresh", LABEL_ORGVIEW, LABEL_ORG, LABEL_QUERYDATE,
                LABEL_CURRENCY, LABEL_AMOUNTUNIT});
        this.addItemClickListeners(new String[]{BTN_SET, "btnrefresh", LABEL_ORGVIEW, LABEL_ORG, LABEL_QUERYDATE,
                LABEL_CURRENCY, LABEL_AMOUNTUNIT});

        // 添加tab页监听事件
        Tab mainTab = this.getView().getControl("tabap");
        // tabap, orgview and org are dereferenced directly, so the form must contain them; only
        // tabcontroller is optional.
        mainTab.addTabSelectListener(this);
        BasedataEdit orgview = this.getView().getControl("orgview");
        orgview.addBeforeF7SelectListener(this);
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);
        Tab tabController = this.getView().getControl("tabcontroller");
        if (null != tabController) {
            // tabcontroller keys must contain BLUE_SUFFIX, because configContainerLabel cuts the
            // key at its last occurrence.
            tabController.addTabSelectListener(tabSelectEvent -> {
                String tabKey = tabSelectEvent.getTabKey();
                configContainerLabel(tabKey);
            });
        }
    }

    /**
     * Fills the page-cache "orgview" and "amountunit" entries that afterCreateNewData reads into
     * the model.
     */
    public void createNewData(BizDataEventArgs e) {
        Map<String, Object> formMap = getPageCache().getAll();
        if (!formMap.containsKey("coderefresh")) { //当前form刷新时已经进行了默认生成数据
            DynamicObject set = TdaCommonHelper.getCurrentUserDefaultSet();
            //设置默认组织视图、资金组织、单位、查询日期
            String amountUnit = "100000000";
            Date date = new Date();
            long userId = RequestContext.get().getCurrUserId();
            boolean isEnableDefaultOrgView = isEnableDefaultOrgView();
            long orgViewId;
            // With no saved default set, a new tda_userdefaultset record is saved using the first
            // authorised org view and the default amount unit. If no view is available, the setup
            // dialog opens and the method returns before filling the cache and before
            // "coderefresh" is removed.
            if (set == null) {
                // 如果个人默认设置是空，创建默认的个人默认配置
                DynamicObject userSetDy = TmcDataServiceHelper.newDynamicObject("tda_userdefaultset");
                userSetDy.set("user", userId);
                orgViewId = getDefaultOrgViewId(userId, isEnableDefaultOrgView);
                if (orgViewId == 0L) {
                    this.showSetPage();
                    return;
                }
                userSetDy.set("orgview", orgViewId);
                userSetDy.set("amountunit", amountUnit);
                userSetDy.set("creator", userId);
                userSetDy.set("modifier", userId);
                userSetDy.set("createdate", date);
                userSetDy.set("modifydate", date);
                TmcDataServiceHelper.save(new DynamicObject[]{userSetDy});
            } else {
                // If the default fund org view is disabled by parameter but is still the saved
                // choice, it is replaced by the first other authorised view, the unit is reset to
                // the default and the record is saved. If no other view exists, an exception is
                // raised.
                orgViewId = set.getLong("orgview.id");
                amountUnit = set.getString("amountunit");
                if (!isEnableDefaultOrgView && orgViewId == TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID.longValue()) {
                    orgViewId = getDefaultOrgViewId(userId, isEnableDefaultOrgView);
                    if (0L == orgViewId) {
                        throw new KDBizException(ResManager.loadKDString("无可用资金组织视图，请配置组织视图权限或启用默认资金组织视图。", "DecisionAnlsVisualResHomePlugin_1", "tmc-tda-formplugin", new Object[0]));
                    }
                    set.set("modifydate", date);
                    set.set("orgview", orgViewId);
                    set.set("amountunit", "100000000");
                    amountUnit = "100000000";
                    TmcDataServiceHelper.save(new DynamicObject[]{set});
                }
            }
            getPageCache().put("orgview", String.valueOf(orgViewId));
            getPageCache().put("amountunit", amountUnit);
            appCache();
        }
        // Removing the flag means only the one createNewData that follows a reFresh skips the
        // seeding.
        this.getPageCache().remove("coderefresh");
        // Only the two blue composite/config-theme forms get the top background image and a
        // default title of the composite board, which setBlueTopLabel later shows.
        if ("tda_declsviewblue_new_bl".equals(getView().getFormShowParameter().getFormId()) || "tda_configtheme_new_bl".equals(getView().getFormShowParameter().getFormId())) {
            Container containerTop = this.getControl("hometop");
            containerTop.setBackgroundImg(topBackgroundImg);
            getPageCache().put(CURRENT_LABEL_CLICKED, DecisionAnlsVisualEnum.LABEL_SYNTHESIS_NEW_BL.getName());//设置默认看板为综合看板
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String orgViewId = getPageCache().get("orgview");
        String amountUnit = getPageCache().get("amountunit");
        // Missing cache values become org view 0 and the default amount unit, so the lookup below
        // still runs.
        amountUnit = EmptyUtil.isEmpty(amountUnit) ? "100000000" : amountUnit;
        Long orgView = EmptyUtil.isEmpty(orgViewId) ? Long.valueOf(0L) : Long.valueOf(orgViewId);
        this.getModel().setValue("orgview", orgView);
        this.getModel().setValue("amountunit", amountUnit);
        // The root org the user is permitted under the view becomes the default org; if there is
        // none, an exception stops loading before any themes or boards are built.
        Long orgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgView);
        if (EmptyUtil.isEmpty(orgId)) {
            throw new KDBizException(ResManager.loadKDString("当前组织视图下无可用组织，请分配组织权限。", "DecisionAnlsVisualResHomePlugin_2", "tmc-tda-formplugin", new Object[0]));
        }
        this.getModel().setValue("org", orgId);
        setCurrentOrgCurrency();
        if (EmptyUtil.isNoEmpty(orgId)) {
            this.getPageCache().put("org", String.valueOf(orgId));
        } else {
            this.getPageCache().put("org", null);
        }
        // Org and currency must already be in the model: initThemesComboItem follows, and
        // setBlueTopLabel dereferences org view, org and currency without null checks.
        this.initThemesComboItem(orgView);
        if (this.getView().getFormShowParameter().getFormId().endsWith(BLUE_SUFFIX)) {
            setBlueTopLabel();
        }
        this.initQingBoardSrc();
    }

    /**
     * 初始化主题下拉框
     *
     * @param orgView 组织视图ID
     */
    protected abstract void initThemesComboItem(Long orgView);


    /**
     * Loads the enabled tda_qingboard rows for the current theme and the zh_CN language; each row
     * names an iframe control key and a source URL.
     */
    protected void initQingBoardSrc() {
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);// 启用的
        if (this.getView().getFormShowParameter().getFormId().endsWith(BLUE_SUFFIX)) {
            filter.and("theme", "=", "blue");
        } else {
            filter.and("theme", "=", "white");
        }
        filter.and("language", "=", "zh_CN");
        Map<Object, DynamicObject> boards = TmcDataServiceHelper.loadFromCache("tda_qingboard", "control,src", filter.toArray());
        for (DynamicObject board : boards.values()) {
            IFrame iFrame = this.getControl(board.getString("control"));
            if (EmptyUtil.isNoEmpty(iFrame)) {
                // Appends this page id and a fresh UUID, so every call yields a new URL; rows
                // whose control is not on this form are skipped.
                iFrame.setSrc(board.getString("src") + "&" + "mainpageid" + "=" + this.getView().getPageId()
                        + "&randomStr=" + UUID.randomUUID());
            }
        }
    }

    /**
     * 判断"是否启用默认资金组织视图"
     */
    public static boolean isEnableDefaultOrgView() {
        // Reads the TDA application's boolean parameter for the organisation of the current
        // request.
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TDA.getId(),RequestContext.get().getOrgId(),"isenabledefaultorgview");
    }

    /**
     * Returns the id of the first authorised org view, excluding the default fund org view when it
     * is disabled, or 0 when none remain; both callers treat 0 as "no view".
     */
    private long getDefaultOrgViewId(long userId, boolean isEnableDefaultOrgView) {
        long orgViewId = 0L;
        DataSet authorized = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(userId);
        DataSet orgViewDataSet = authorized;
        // "是否启用默认资金组织视图"为"是"，那么需要显示默认资金组织视图
        if (!isEnableDefaultOrgView) { // 为“否”则将默认资金组织视图过滤掉
            orgViewDataSet = orgViewDataSet.filter("id != " + TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID);
        }
        try {
            if (orgViewDataSet.hasNext()) {
                Row row = orgViewDataSet.next();
                orgViewId = row.getLong("id");
            }
        } finally {
            orgViewDataSet.close();
            authorized.close();
        }
        return orgViewId;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        // 添加tab页签的缓存更新
        String key = op.getOperateKey();
        // Only the "refresh" operation re-registers the page; every other operation passes through
        // untouched.
        switch (key) {
            // 刷新页面，更新当前页签到缓存
            case  "refresh":
                this.appCache();
                break;
            default:
                break;
        }
    }

    /**
     * 通过当前选择的资金组织，获取对应的基准币别，并设置到模型中
     */
    protected void setCurrentOrgCurrency() {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        // With no org selected, the currency keeps its previous value.
        if (EmptyUtil.isNoEmpty(org)) {
            Long orgCurrency = AmountTransHelper.getOrgBaseCurrency(org.getLong("id"));
            this.getModel().setValue("currency", orgCurrency);
        }
    }

    /**
     * 处理表头UI改变
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String proKey = e.getProperty().getName();
        // An org view change re-derives org and currency. An org change updates the blue title,
        // then the currency, then refreshes with theme re-initialisation. Date, currency and unit
        // changes refresh directly.
        switch (proKey) {
            case "orgview":
                setOrgInfo();
                break;
            case "org":
                if ("tda_decisanlsresvisual_bl".equals(this.getView().getFormShowParameter().getFormId())) {
                    this.setLabelTopName();
                } else if ("tda_declsviewblue_new_bl".equals(this.getView().getFormShowParameter().getFormId())) { //综合看板组织更改后需要设置蓝色页面标题为对应缓存标题
                    String labelClicked = this.getPageCache().get(CURRENT_LABEL_CLICKED);
                    this.setLabelTopName(labelClicked);
                }
                this.setCurrentOrgCurrency();
                this.reFresh(true);
                break;
            case "querydate":
            case "currency":
            case "amountunit":
                this.reFresh(true);
                break;
            default:
                break;
        }
        // Runs for every property, listed or not, and checks only the first change. A cleared
        // header field still triggers a refresh call, which reFresh ignores because of its empty
        // check.
        if (e.getChangeSet()[0].getNewValue() == null) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("查询条件不能为空，请填写完整。", "DecisionAnlsVisualResHomePlugin_4", "tmc-tda-formplugin", new Object[0]));
        }
    }

    /**
     * 决策分析看板下，组织视图更改监听
     */
    private void setOrgInfo() {
        DynamicObject orgview = (DynamicObject) this.getModel().getValue("orgview");
        // Clearing the org view does nothing here. A view with no permitted root org clears the
        // cached org and throws before the model org is touched.
        if (EmptyUtil.isNoEmpty(orgview)) {
            Long orgViewId = orgview.getLong("id");
            Long orgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgViewId);
            if (!EmptyUtil.isNoEmpty(orgId)) {
                this.getPageCache().put("org", null);
                throw new KDBizException(ResManager.loadKDString("当前组织视图下无可用组织，请分配组织权限。", "DecisionAnlsVisualResHomePlugin_2", "tmc-tda-formplugin", new Object[0]));
            }
            this.getPageCache().put("org", String.valueOf(orgId));
            this.getModel().setValue("org", orgId);
            this.setCurrentOrgCurrency();
        }
    }

    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String proKey = source.getKey();
        // The refresh button rebuilds with theme re-initialisation, the settings button opens the
        // default-set dialog, and any header label opens the query dialog.
        switch (proKey) {
            case "btnrefresh":
                this.reFresh(true);
                break;
            case BTN_SET:
                this.showSetPage();
                break;
            case LABEL_ORGVIEW:
            case LABEL_ORG:
            case LABEL_QUERYDATE:
            case LABEL_CURRENCY:
            case LABEL_AMOUNTUNIT:
                // 维度的label添加事件
                showQueryPage();
                break;
            default:
                break;
        }
    }

    /**
     * 根据链接标识设置容器展示内容
     *
     * @param proKey 链接标识
     */
    private void configContainerLabel(String proKey) {
        // Example: a tab key "sum_bl" activates the "sum" tab in tabap. A key without the suffix
        // gives lastIndexOf -1, and substring throws.
        String tabapName = proKey.substring(0, proKey.lastIndexOf(BLUE_SUFFIX));
        Tab tabAll = this.getView().getControl("tabap");
        tabAll.activeTab(tabapName);

        //设置标题
        String titleName = DecisionAnlsVisualEnum.getName(proKey);
        this.getPageCache().put(CURRENT_LABEL_CLICKED, titleName);
        if ("tda_declsviewblue_new_bl".equals(this.getView().getFormShowParameter().getFormId())) { //蓝色主题综合看板
            this.setLabelTopName(titleName);
        }
    }

    /**
     * 刷新页面
     */
    protected void reFresh(boolean needInitRPComItem) {
        DynamicObject orgview = (DynamicObject) this.getModel().getValue("orgview");
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        Date queryDate = (Date) this.getModel().getValue("querydate");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        String amountUnit = (String) this.getModel().getValue("amountunit");
        // 字段校验
        if (EmptyUtil.isAnyoneEmpty(new Object[]{orgview, org, queryDate, currency, amountUnit})) {
            return;
        }
        // 更新本地缓存
        this.appCache();
        // Tells the next createNewData to skip re-seeding defaults from the saved setting.
        this.getPageCache().put("coderefresh", "true");
        //RP部分组件的更新需要在实现类做
        if (needInitRPComItem) {
            initThemesComboItem(orgview.getLong("id"));
        }
        this.initQingBoardSrc();
    }

    /**
     * 联动的控制方法
     * 根据类型控件赋属性值
     *
     * @param propertyChanged--当前触发事件的字段
     * @param typeTag--类型的字段（触发者）
     * @param linkTag--联动的字段（响应者）
     * @param methodName--具体操作方法
     */
    protected void typeLinkEvent(String propertyChanged, String typeTag, String linkTag, String methodName) {
        try {
            // When the type field changed and has a value, the named method is called. When it is
            // empty, the linked field and its combo items are cleared.
            if (propertyChanged.equals(typeTag)) {
                String type = (String) this.getModel().getValue(typeTag);
                if (EmptyUtil.isNoEmpty(type)) {
                    // getDeclaredMethod searches only the runtime subclass, so methodName must be
                    // declared there with a single boolean parameter; it is always invoked with
                    // false.
                    Method method = this.getClass().getDeclaredMethod(methodName, boolean.class);
                    method.invoke(this, false);
                } else {
                    this.getModel().setValue(linkTag, "");
                    ComboEdit comboEdit = this.getView().getControl(linkTag);
                    comboEdit.setComboItems(null);
                }
            } else if (propertyChanged.equals(linkTag)) {
                // When the linked field itself changed, an empty value rebuilds its choices
                // through the method, and a value refreshes without theme re-initialisation.
                String date = (String) this.getModel().getValue(linkTag);
                if (EmptyUtil.isEmpty(date)) {
                    Method method = this.getClass().getDeclaredMethod(methodName, boolean.class);
                    method.invoke(this, false);
                } else {
                    this.reFresh(false);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing method, is only logged, so the view is left as it
            // was.
            logger.error("反射根据类型设置下拉框列表失败", e);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // The org view picker is limited to authorised view ids, dropping the default fund view
        // when it is disabled. An empty id set still produces the in filter.
        switch (property) {
            case "orgview":
                DataSet authorized = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(RequestContext.get().getCurrUserId());
                DataSet ds = authorized;
                if (!isEnableDefaultOrgView()) {
                    ds = ds.filter("id != " + TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID);
                }
                // 封层后，如果"是否启用默认资金组织视图"为"是"，那么需要显示默认资金组织视图，那么无需进行处理；否则就需要进行过滤操作
                Set<Long> ids = new HashSet<>(16);
                try {
                    while (ds.hasNext()) {
                        ids.add(ds.next().getLong("id"));
                    }
                } finally {
                    ds.close();
                    authorized.close();
                }
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", ids));
                break;
            case "org":
                DynamicObject orgView = (DynamicObject) this.getModel().getValue("orgview");
                // The org picker gets the current view's number as a custom parameter; with no
                // view chosen, an id = -1 filter is added instead.
                if (orgView != null) {
                    showParameter.setCustomParam("orgViewSchemeNumber", orgView.getString("number"));
                } else {
                    showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "=", -1));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // 更新电子看板注册
        this.appCache();
    }

    /**
     * Stores this page id under the current user id plus "mainpageid" in the "tda" app cache with
     * a 60000 timeout. The most recent page to call holds the entry.
     */
    private void appCache() {
        // 更新电子看板注册
        // 通过本机登录账号
        AppCache.get("tda").put(RequestContext.get().getCurrUserId() + "mainpageid", this.getView().getPageId(), 60000);
    }

    private void showSetPage() {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tda_userdefaultset");
        showParameter.setShowTitle(false);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, SET_CALL_BACK));
        // Opens the existing default-set record in edit mode, or a new one when the user has none;
        // the result returns under SET_CALL_BACK.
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

    private void showQueryPage() {
        // Opens tda_userqueryset as a modal; its returned map is applied in closedCallBack under
        // QUERY_CALL_BACK.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tda_userqueryset");
        showParameter.setShowTitle(false);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, QUERY_CALL_BACK));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Default-set result: the returned org view arrives as a DynamicObject, and org and
        // currency are reset to that view's root org and its default currency. Blue labels are
        // redrawn only on the three blue forms.
        if (SET_CALL_BACK.equals(evt.getActionId())) {
            Object returnData = evt.getReturnData();
            if (EmptyUtil.isNoEmpty(returnData)) {
                Map<String, Object> returnMap = (Map<String, Object>) returnData;
                if (returnMap.get("orgview") != null) {
                    DynamicObject dynamicObject = (DynamicObject) returnMap.get("orgview");
                    Long orgViewId = dynamicObject.getLong("id");
                    this.getModel().setValue("orgview", orgViewId);
                    // 个人默认设置中没有资金组织，先取一个，再进行赋值
                    Long defaultOrgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgViewId);
                    this.getModel().setValue("org", defaultOrgId);
                    this.getModel().setValue("currency", TdaCommonHelper.getDefaultCurrencyByOrg(defaultOrgId));
                }
                if (returnMap.get("amountunit") != null) {
                    this.getModel().setValue("amountunit", returnMap.get("amountunit"));
                }
                if ("tda_decisanlsresvisual_bl".equals(this.getView().getFormShowParameter().getFormId()) || "tda_declsviewblue_new_bl".equals(this.getView().getFormShowParameter().getFormId()) || "tda_configtheme_new_bl".equals(this.getView().getFormShowParameter().getFormId())) {
                    this.setBlueTopLabel();
                }
                // Any non-empty "changeTheme" entry only triggers a notice; the current form keeps
                // its theme until reopened.
                if (EmptyUtil.isNoEmpty(returnMap.get("changeTheme"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("主题色切换后，为确保新的主题颜色准确呈现，请退出当前页面后重新进入。", "DecisionAnlsVisualResHomePlugin_3", "tmc-tda-formplugin", new Object[0]));
                }
                // 更新本地缓存
                this.appCache();
            }
        } else if (QUERY_CALL_BACK.equals(evt.getActionId())) {
            Object returnData = evt.getReturnData();
            if (EmptyUtil.isNoEmpty(returnData)) {
                // Query result: org view and org are applied only when present, but date, currency
                // and unit are set even when null. setBlueTopLabel runs whatever the form id.
                Map<String, Object> returnMap = (Map<String, Object>) returnData;
                if (returnMap.get("orgview") != null) {
                    this.getModel().setValue("orgview", returnMap.get("orgview"));
                }
                if (returnMap.get("org") != null) {
                    this.getModel().setValue("org", returnMap.get("org"));
                }
                this.getModel().setValue("querydate", returnMap.get("querydate"));
                this.getModel().setValue("currency", returnMap.get("currency"));
                this.getModel().setValue("amountunit", returnMap.get("amountunit"));
                this.setBlueTopLabel();
                this.appCache();
            }
        }
    }

    /**
     * 设置蓝色主题页面标题
     *
     */
    protected void setLabelTopName() {
        // Finds the display name of the model's "type" value among the combo items of the blue
        // entity; no match leaves the title empty.
        List<ValueMapItem> typeProperty = this.getEnumItemsByProperty("type");
        String typeName = "";
        if (!typeProperty.isEmpty()) {
            for (ValueMapItem valueMapItem : typeProperty) {
                if (valueMapItem.getValue().equals(this.getModel().getValue("type"))) {
                    typeName = String.valueOf(valueMapItem.getName());
                    break;
                }
            }
        }
        Label labelTopName = this.getView().getControl("labeltopname");
        labelTopName.setText(typeName);
    }

    /**
     * 设置蓝色主题页面标题
     *
     */
    protected void setLabelTopName(String typeName) {
        Label labelTopName = this.getView().getControl("labeltopname");
        labelTopName.setText(typeName);
    }

    /**
     * 上部区label显示
     */
    private void setBlueTopLabel() {
        // Fills the blue header labels and dereferences org view, org and currency, so all three
        // must be set first.
        DynamicObject orgView = (DynamicObject) this.getModel().getValue("orgview");
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // 设置组织视图取值
        Label labelOrgView = this.getView().getControl(LABEL_ORGVIEW);
        labelOrgView.setText(orgView.getString("name"));
        // 设置组织取值
        Label labelOrg = this.getView().getControl(LABEL_ORG);
        labelOrg.setText(org.getString("name"));
        // 设置标题
        if ("tda_declsviewblue_new_bl".equals(this.getView().getFormShowParameter().getFormId())) { //蓝色主题综合看板
            String labelClicked = this.getPageCache().get(CURRENT_LABEL_CLICKED);
            // The composite view shows the cached clicked title, falling back to the composite
            // board name; other forms derive the title from "type".
            if (null == labelClicked || "".equals(labelClicked)) { //默认为综合看板
                this.setLabelTopName(DecisionAnlsVisualEnum.LABEL_SYNTHESIS_NEW_BL.getName());
            } else {
                this.setLabelTopName(labelClicked);
            }
        } else {
            this.setLabelTopName();
        }
        // 日期取值
        Label labelBizDate = this.getView().getControl(LABEL_QUERYDATE);
        // The query date is shown in yyyy-MM-dd format.
        labelBizDate.setText(DateUtils.formatString((Date) this.getModel().getValue("querydate"), "yyyy-MM-dd"));
        // 币种取值
        Label labelCurrency = this.getView().getControl(LABEL_CURRENCY);
        labelCurrency.setText(currency.getString("name"));
        // 单位取值
        Label labelAmountUnit = this.getView().getControl(LABEL_AMOUNTUNIT);
        List<ValueMapItem> unitProperty = this.getEnumItemsByProperty("amountunit");
        // A matching combo item sets the unit label and returns early. Metadata without the
        // property falls to the default label, while items with no match leave the label
        // unchanged.
        if (!unitProperty.isEmpty()) {
            for (ValueMapItem valueMapItem : unitProperty) {
                if (valueMapItem.getValue().equals(this.getModel().getValue("amountunit"))) {
                    labelAmountUnit.setText(String.valueOf(valueMapItem.getName()));
                    return;
                }
            }
        } else { //默认为亿元
            labelAmountUnit.setText(ResManager.loadKDString("亿元", "DecisionAnlsVisualResHomePlugin_0", "tmc-tda-formplugin", new Object[0]));
        }
    }

    public List<ValueMapItem> getEnumItemsByProperty(String property) {
        // Reads metadata of the subclass-chosen entity. A missing property gives an empty list,
        // and an existing one must be a ComboProp for the cast to succeed.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(this.getBlueEntityName());
        DynamicProperty propertyObj = dataEntityType.getProperty(property);
        if (propertyObj == null) {
            return Collections.emptyList();
        }
        return ((ComboProp) propertyObj).getComboItems();
    }

    /**
     * Names the entity whose "type" and "amountunit" combo items label the blue header.
     */
    protected abstract String getBlueEntityName();

}
