/* Host stand-in: loads and creates records through the store. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Db;
import standin.Meta;

public class BusinessDataServiceHelper {
    /**
     * selectFields is ignored in this stub, so whole records come back; the host loads only the
     * listed fields.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return Db.select(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Db.load(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Db.select(entity, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Meta.of(entity).type());
    }
}
