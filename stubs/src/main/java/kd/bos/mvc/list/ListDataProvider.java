/* Host stand-in: loads the pages of a list from the store under the list's filters. */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Db;

public class ListDataProvider {
    private String entity;
    private List<QFilter> filters;

    public void setQuery(String entity, List<QFilter> filters) {
        this.entity = entity;
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection page = new DynamicObjectCollection();
        List<DynamicObject> rows = Db.select(entity, filters.toArray(new QFilter[0]));
        for (int i = start; i < Math.min(rows.size(), start + limit); i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
