/* Stand-in for the outside treasury library: the database route of the treasury tables. */
package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

public final class DBRouteConst {

    public static final DBRoute TMC = new DBRoute("tmc");

    private DBRouteConst() {
    }
}
