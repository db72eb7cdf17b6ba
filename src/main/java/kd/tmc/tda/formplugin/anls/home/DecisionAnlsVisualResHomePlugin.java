/*
 * Fills the filter combo boxes of a decision-analysis cockpit page and reacts when those filters
 * are edited. When the parent asks for theme combo items, the payment-day, investment date and
 * draft-bill term lists are rebuilt from helpers that take the form's query date, and each list
 * selects its first entry. After that, propertyChanged routes each field change: filter fields
 * call reFresh(false), paired type and period fields go through typeLinkEvent with the name of the
 * matching init method, and the type field switches the active tab.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Tab;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.AccountReceiveAndPayableHelper;
import kd.tmc.tda.common.helper.DraftBillCostDateHelper;
import kd.tmc.tda.common.helper.InvestCostDateHelper;

public class DecisionAnlsVisualResHomePlugin extends AbstractDecisionAnlsHomePlugin {

    private static final int PERIOD_ONEYEAR = 12;
    private static final Log logger = LogFactory.getLog(DecisionAnlsVisualResHomePlugin.class);

    @Override
    protected void initThemesComboItem(Long orgView) {
        // Every init reads querydate from the model, so it must already be set when the parent
        // calls this; passing true makes both date lists pick their first entry.
        Date queryDate = (Date)getModel().getValue("querydate");
        initReceiveAndPayableComboItem(queryDate, PERIOD_ONEYEAR, orgView);
        initInvestDateItem(true);
        initDraftBillDateItem(true);
    }

    /**
     * init PayorReceive Combo Item.
     */
    protected void initReceiveAndPayableComboItem(Date queryDate, int period, Long orgView) {
        // Each helper string serves as both caption and value; when the helper returns nothing the
        // method stops and leaves the old items, paymentday and custsupptype untouched.
        List<String> paymentdays = AccountReceiveAndPayableHelper.getPaymentDays(queryDate, period, orgView);
        if (EmptyUtil.isEmpty(paymentdays)) return;
        ComboEdit comboEdit = this.getView().getControl("paymentday");
        List<ComboItem> comboItemList = new ArrayList<>(paymentdays.size());
        for (String paymentDay : paymentdays) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(paymentDay));
            comboItem.setValue(paymentDay);
            comboItemList.add(comboItem);
        }
        comboEdit.setComboItems(comboItemList);
        // A rebuilt list always starts at its first day with custsupptype reset to "allside".
        this.getModel().setValue("paymentday", paymentdays.get(0));
        getModel().setValue("custsupptype", "allside");
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String property = e.getProperty().getName();
        switch(property){
            case "paymentday":
                // Only the first entry of the change set is read, and clearing paymentday does not
                // refresh, so the shown results stay as they were.
                ChangeData changeData = e.getChangeSet()[0];
                String newValue = (String)changeData.getNewValue();
                if (EmptyUtil.isNoEmpty(newValue)) reFresh(false);
                break;
            case "ensuretype":
            case "custsupptype":
                reFresh(false);
                break;
            case "comloanrange":
                reFresh(false);
                break;
            // customtype and date call typeLinkEvent with the same arguments, and termtype and
            // term do the same; the last argument names initInvestDateItem or
            // initDraftBillDateItem below.
            case "customtype":
                // 时点类型联动期间项、处理自定义
                typeLinkEvent(property, "customtype", "date", "initInvestDateItem");
                break;
            case "date":
                // 期间联动时点类型、处理自定义
                typeLinkEvent(property, "customtype", "date", "initInvestDateItem");
                break;
            case "termtype":
                // 期间类型联动期间项、处理自定义
                typeLinkEvent(property, "termtype", "term", "initDraftBillDateItem");
                break;
            case "term":
                // 期间联动期间类型、处理自定义
                typeLinkEvent(property, "termtype", "term", "initDraftBillDateItem");
                break;
            case "type":
                // The type value is used directly as a tab key of tabap; the label name is set
                // only when the form is the one getBlueEntityName returns.
                Tab mainTab = this.getView().getControl("tabap");
                mainTab.activeTab((String)getModel().getValue("type"));
                if ("tda_decisanlsresvisual_bl".equals( getView().getFormShowParameter().getFormId())){
                    // 设置项目名
                    setLabelTopName();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getBlueEntityName() {
        return "tda_decisanlsresvisual_bl";
    }

    protected void initInvestDateItem(boolean init) {
        Date queryDate = (Date)getModel().getValue("querydate");
        String customType = (String)getModel().getValue("customtype");
        // An empty customtype falls back to "month" only on first init; on later calls an empty
        // type goes to the helper as it is.
        if(init && EmptyUtil.isEmpty(customType)){ customType = "month"; }
        List<String> dateList = InvestCostDateHelper.getDateFormatByType(queryDate, customType);
        ComboEdit comboEdit = this.getView().getControl("date");
        List<ComboItem> comboItemList = new ArrayList<>(dateList.size());
        for (String dateStr : dateList) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(dateStr));
            comboItem.setValue(dateStr);
            comboItemList.add(comboItem);
        }
        comboEdit.setComboItems(comboItemList);
        // The type is written back so the field shows any defaulted value; on a non-init rebuild
        // the current date value is kept even if the new list holds different entries.
        getModel().setValue("customtype", customType);
        if(init){ getModel().setValue("date", dateList.get(0));}
    }

    protected void initDraftBillDateItem(boolean init) {
        Date queryDate = (Date)getModel().getValue("querydate");
        String termType = (String)getModel().getValue("termtype");
        if(init && EmptyUtil.isEmpty(termType)){ termType = "month"; }
        List<String> dateList = DraftBillCostDateHelper.parseDateIncludeCur(queryDate, termType);
        ComboEdit comboEdit = this.getView().getControl("term");
        List<ComboItem> comboItemList = new ArrayList<>(dateList.size());
        for (String dateStr : dateList) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(dateStr));
            comboItem.setValue(dateStr);
            comboItemList.add(comboItem);
        }
        comboEdit.setComboItems(comboItemList);
        getModel().setValue("termtype", termType);
        // Unlike the investment list, a non-init rebuild also selects the first term whenever
        // termtype is "day".
        if(init || "day".equals(termType)){ getModel().setValue("term", dateList.get(0));}
    }

}
