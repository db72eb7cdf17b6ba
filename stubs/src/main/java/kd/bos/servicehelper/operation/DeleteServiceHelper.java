/* Host stand-in: deletes records from the store. */
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import standin.Db;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return Db.delete(entity, filters);
    }
}
