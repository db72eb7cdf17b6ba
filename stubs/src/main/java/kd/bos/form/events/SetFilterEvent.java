/* Host stand-in: the filters of a list query; added filters restrict the rows. */
package kd.bos.form.events;

import java.util.EventObject;

public class SetFilterEvent extends EventObject {
    private final java.util.List<kd.bos.orm.query.QFilter> qFilters = new java.util.ArrayList<>();

    public SetFilterEvent(Object source) {
        super(source);
    }

    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return qFilters;
    }
}
