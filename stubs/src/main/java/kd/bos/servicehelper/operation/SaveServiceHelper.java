/* Host stand-in: saves records to the store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Db;

public class SaveServiceHelper {
    public static Object save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Db.save(obj);
        }
        return objs;
    }
}
