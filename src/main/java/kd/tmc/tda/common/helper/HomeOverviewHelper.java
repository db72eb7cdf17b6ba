/*
 * Fills the home-page query header for the current user: org view, org, currency, query date and
 * amount unit. The keys are filled in a fixed order because each derived key depends on the one
 * before it. The view picks the topmost permitted org, and the org picks its base currency. Values
 * already present are kept, records are loaded whole, and a key whose id cannot be resolved is
 * left absent rather than set to null.
 */
package kd.tmc.tda.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 首页资金概览查询参数：组织视图、资金组织、币别、查询日期、金额单位
 */
public class HomeOverviewHelper {

    public static Map<String, Object> getParamMap() {
        // Starts from an empty map, so every key comes from the user's defaults or the fallbacks.
        return getParamMap(new HashMap<>(8));
    }

    /**
     * Fills the header keys the map lacks from the user's default set; a view or org already in
     * the map is the one the missing values are derived from.
     */
    public static Map<String, Object> getParamMap(Map<String, Object> paramMap) {
        // Loaded once for all keys. It is null when the user has no default set, and then only the
        // fallbacks apply.
        DynamicObject defaultSet = TdaCommonHelper.getCurrentUserDefaultSet();
        if (EmptyUtil.isEmpty(paramMap.get("orgview"))) {
            // A default set without a view reads as id 0, which sends the lookup to the first
            // authorized view.
            long viewId = defaultSet == null ? 0L : defaultSet.getLong("orgview.id");
            putRecord(paramMap, "orgview", viewId == 0L ? getFirstOrgViewId() : Long.valueOf(viewId), "bos_org_viewschema");
        }
        if (EmptyUtil.isEmpty(paramMap.get("org"))) {
            // Uses whatever view is now in the map. If no view could be loaded, toId gives null,
            // so the org and then the currency stay unset.
            Long orgId = TdaCommonHelper.getRootPermOrgIdByOrgView(TdaCommonHelper.toId(paramMap.get("orgview")));
            putRecord(paramMap, "org", orgId, "bos_org");
        }
        if (EmptyUtil.isEmpty(paramMap.get("currency"))) {
            Long currencyId = TdaCommonHelper.getDefaultCurrencyByOrg(TdaCommonHelper.toId(paramMap.get("org")));
            putRecord(paramMap, "currency", currencyId, "bd_currency");
        }
        if (EmptyUtil.isEmpty(paramMap.get("querydate"))) {
            paramMap.put("querydate", DateUtils.getCurrentDate());
        }
        if (EmptyUtil.isEmpty(paramMap.get("amountunit"))) {
            String unit = defaultSet == null ? null : defaultSet.getString("amountunit");
            // When no unit is saved, the text 100000000 is used and stored as a string, the same
            // way as a saved value.
            paramMap.put("amountunit", EmptyUtil.isEmpty(unit) ? "100000000" : unit);
        }
        return paramMap;
    }

    private static void putRecord(Map<String, Object> paramMap, String key, Long id, String entity) {
        // A null id, or an id with no stored record, leaves the key absent.
        DynamicObject record = id == null ? null : BusinessDataServiceHelper.loadSingle(id, entity);
        if (record != null) {
            paramMap.put(key, record);
        }
    }

    /**
     * The first org view the user may use; the default fund view only when the tda parameter
     * enables it.
     */
    private static Long getFirstOrgViewId() {
        RequestContext context = RequestContext.get();
        // The flag is read for the request's org. When it is false, the view with id
        // DEFAULT_FUN_ORG_VIEW_ID is skipped.
        boolean withDefault = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TDA.getId(), context.getOrgId(), "isenabledefaultorgview");
        // The try-with-resources block closes the data set even when the loop returns early.
        try (DataSet views = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(context.getCurrUserId())) {
            for (Row view : views) {
                Long viewId = view.getLong("id");
                if (viewId != null && (withDefault || !TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID.equals(viewId))) {
                    return viewId;
                }
            }
        }
        // Null when the user has no usable view. That leaves orgview, and every key derived from
        // it, unset.
        return null;
    }
}
