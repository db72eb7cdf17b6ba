/*
 * Supplies the pickers and defaults for a liquidity data form. The org view picker lists only the
 * bank org views the current user is authorized for, and it leaves out the default view unless the
 * TDA parameter allows it. The org picker follows the chosen view, or shows nothing when no view
 * is chosen. A view change sets org to the view's root permitted org. That assignment in turn
 * fires the org branch of propertyChanged, which fills currency with the org's base currency.
 */
package kd.tmc.tda.formplugin.anls.liquidity;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.TdaCommonHelper;

/**
 * 流动性数据编辑插件
 */
public class LiquidityDataEditPlugin extends AbstractBillPlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit orgViewF7 = this.getControl("orgview");
        orgViewF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The data set holds the views authorized for the current user. Its ids are gathered
            // below into an "in" filter; it and its filtered copy are closed after the read.
            DataSet authorized = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(RequestContext.get().getCurrUserId());
            DataSet ds = authorized;
            // The parameter is read for the TDA app and the current request org, not for the org
            // chosen on the form.
            if (!TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TDA.getId(), RequestContext.get().getOrgId(), "isenabledefaultorgview")) {
                // 未启用默认组织视图参数时，过滤掉默认组织视图
                ds = ds.filter("id != " + TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID);
            }
            Set<Long> ids = new HashSet<>(16);
            try {
                while (ds.hasNext()) {
                    ids.add(ds.next().getLong("id"));
                }
            } finally {
                ds.close();
                authorized.close();
            }
            // The filter is appended to the list's existing filters, so the picker shows only the
            // collected ids.
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", ids));
        });


        // 组织F7按所选组织视图过滤，未选组织视图时不显示任何组织
        BasedataEdit orgF7 = this.getControl("org");
        orgF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            DynamicObject orgView = (DynamicObject) this.getModel().getValue("orgview");
            if (orgView != null) {
                // The selected view is passed by its number as a custom list parameter, not as a
                // filter.
                showParameter.setCustomParam("orgViewSchemeNumber", orgView.getString("number"));
            } else {
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "=", -1));
            }
        });

    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is read.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();

        if (newValue == oldValue) {
            return;
        }

        if ("orgview".equals(property)) {
            // Setting org inside setOrgInfo fires propertyChanged again for "org", which then
            // fills currency.
            setOrgInfo();
        } else if ("org".equals(property)) {
            // 带出组织本位币
            DynamicObject org =  (DynamicObject)newValue;
            // Clearing org leaves the current currency as it is.
            if (EmptyUtil.isNoEmpty(org)) {
                Long baseCurrencyId = AmountTransHelper.getOrgBaseCurrency((Long)org.getPkValue());
                this.getModel().setValue("currency",baseCurrencyId);
            }
        }
    }

    /**
     * 组织视图改变时带出该视图下的根权限组织
     */
    private void setOrgInfo() {
        DynamicObject orgview = (DynamicObject) getModel().getValue("orgview");
        if (EmptyUtil.isNoEmpty(orgview)) {
            Long orgViewId = orgview.getLong("id");
            Long orgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgViewId);
            // The exception stops the change, so org keeps its previous value.
            if (EmptyUtil.isEmpty(orgId)) {
                // 当前组织视图下无可用组织，请分配组织权限。
                throw new KDBizException(ResManager.loadKDString("当前组织视图下无可用组织，请分配组织权限。",
                        "DecisionAnlsVisualResHomePlugin_2",
                        "tmc-tda-formplugin",
                        new Object[0]));
            }
            // Setting org here triggers the org branch above, which fills the base currency.
            getModel().setValue("org", orgId);
        }

    }

}
