/* Host stand-in: the list control; it queries its entity through the view and keeps the selection. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import standin.FormView;

public class BillList extends Control {
    private QFilter filter;
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public BillList(String key, IFormView view) {
        super(key, view);
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public void refresh() {
        rows = ((FormView) view).queryList();
        trace("rows", ((FormView) view).describe(rows));
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public void select(DynamicObject row) {
        selectedRows.add(new ListSelectedRow(row.getPkValue(), (String) row.get("billno"), (String) row.get("name")));
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }
}
