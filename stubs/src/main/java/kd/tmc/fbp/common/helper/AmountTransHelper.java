/* Stand-in for the outside treasury library: base currency of an org, and of an org view (its root org's). */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class AmountTransHelper {

    private AmountTransHelper() {
    }

    /** The id of bos_org.basecurrency, null when the org or its base currency is missing. */
    public static Long getOrgBaseCurrency(Long orgId) {
        if (orgId == null) {
            return null;
        }
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        return org == null ? null : TmcOrgDataHelper.idOf(org.getDynamicObject("basecurrency"));
    }

    /** The base currency of the view's root org, null when there is none. */
    public static Long getBaseCurrency(Long orgViewId) {
        String rootOrgId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        if (rootOrgId == null) {
            return null;
        }
        return getOrgBaseCurrency(Long.valueOf(rootOrgId));
    }
}
