/*
 * Prepares the funds-overview card. At open it runs a license check. Once the data is created, it
 * writes a localized title into label and a bracketed summary of the default organization, query
 * date, currency and amount unit into value. For the tda_newhome form it also points the iframeap
 * frame at the address stored in tda_qingboard for control iframehome_new, or at a fixed
 * report-design address when no such record exists.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.AmountUnitEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.HomeOverviewHelper;
import kd.tmc.tda.common.helper.TdaLicenseCheckHelper;

/**
 * 资金概览
 */
public class HomeOverviewPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        TdaLicenseCheckHelper.checkTdaLicense(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> paramMap = HomeOverviewHelper.getParamMap();
        String queryParams = buildQueryParams(paramMap);
        getView().getModel().setValue("label", ResManager.loadKDString("资金概览","HomeOverviewPlugin_0","tmc-tda-formplugin",new Object[0]));
        getView().getModel().setValue("value", queryParams);

        // The stored address is used only when a record is found and its control field really
        // equals iframehome_new.
        if ("tda_newhome".equals(getView().getFormShowParameter().getFormId())) {
            IFrame iFrame = this.getControl("iframeap");
            if (EmptyUtil.isNoEmpty(iFrame)) {
                DynamicObject homeSrc = TmcDataServiceHelper.loadSingle("tda_qingboard", "control,src", new QFilter[]{new QFilter("control", "=", "iframehome_new")});
                if (homeSrc != null && EmptyUtil.isNoEmpty(homeSrc.getString("control")) && "iframehome_new".equals(homeSrc.getString("control"))) {
                    // A random UUID and this page's id are appended, so every load gets a distinct
                    // URL that also names its host page.
                    iFrame.setSrc(homeSrc.getString("src") + "&randomStr=" + UUID.randomUUID() + "&" + "mainpageid" + "=" + getView().getPageId());
                } else {
                    iFrame.setSrc(".?formId=tda_rp_design_show&fromhome=true&configtag=tda_anls_home&randomStr=" + UUID.randomUUID() + "&" + "mainpageid" + "=" + getView().getPageId());
                }
            }
        }
    }

    private String buildQueryParams(Map<String, Object> paramMap) {
        // org and currency must be present in the map, since their names are read without a check;
        // the result reads "（org name | yyyy-MM-dd | currency name | unit name）" with full-width
        // brackets.
        String org = ((DynamicObject) paramMap.get("org")).getString("name");
        Date queryDate = getQueryDate(paramMap);
        String currency = ((DynamicObject) paramMap.get("currency")).getString("name");
        String amountUnit = (String)paramMap.get("amountunit");
        amountUnit = AmountUnitEnum.getName(amountUnit);
        StringBuilder sb = new StringBuilder("（");
        sb.append(org).append(" | ").append(DateUtils.formatString(queryDate, "yyyy-MM-dd")).append(" | ")
                .append(currency).append(" | ").append(amountUnit).append("）");
        return sb.toString();
    }

    private Date getQueryDate(Map<String, Object> paramMap) {
        Object date = paramMap.get("querydate");
        Date queryDate = null;
        // A missing date falls back to the current date, a string must follow "yyyy-MM-dd
        // HH:mm:ss", and any other value must already be a Date; the result then goes through
        // DateUtils.truncateDate.
        if (date == null) {
            queryDate = DateUtils.getCurrentDate();
        } else if (date instanceof String) {
            queryDate = DateUtils.stringToDate((String)date, "yyyy-MM-dd HH:mm:ss");
        } else {
            queryDate = (Date) date;
        }
        return DateUtils.truncateDate(queryDate);
    }
}
