/* Stand-in for the outside treasury library: boolean application parameters from bos_appparam. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class TmcParameterHelper {

    private TmcParameterHelper() {
    }

    /** The parameter for (app, org), else for (app, any org); "true" or "1" is true; missing is false. */
    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        QFilter forOrg = new QFilter("app", "=", appId).and(new QFilter("paramkey", "=", key))
                .and(new QFilter("org", "=", orgId));
        DynamicObject row = QueryServiceHelper.queryOne("bos_appparam", "paramvalue", forOrg.toArray());
        if (row == null) {
            QFilter anyOrg = new QFilter("app", "=", appId).and(new QFilter("paramkey", "=", key))
                    .and(new QFilter("org", "is null", null));
            row = QueryServiceHelper.queryOne("bos_appparam", "paramvalue", anyOrg.toArray());
        }
        if (row == null) {
            return false;
        }
        String value = row.getString("paramvalue");
        if (value == null) {
            return false;
        }
        value = value.trim();
        return Boolean.parseBoolean(value) || "1".equals(value);
    }
}
