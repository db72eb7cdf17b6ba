/* Host stand-in: a permission is granted when a perm_useritem row holds it. */
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId)
                .and("entity", "=", entity).and("permitem", "=", permItemId);
        return QueryServiceHelper.exists("perm_useritem", filter.toArray());
    }
}
