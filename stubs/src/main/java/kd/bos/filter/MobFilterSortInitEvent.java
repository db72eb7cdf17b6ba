/* Host stand-in: the filter columns of a mobile list being set up. */
package kd.bos.filter;

import java.util.Map;

public class MobFilterSortInitEvent {
    private final Map<String, ? extends FilterColumn> columns;

    public MobFilterSortInitEvent(Map<String, ? extends FilterColumn> columns) {
        this.columns = columns;
    }

    public FilterColumn getFilterColumn(String fieldKey) {
        return columns.get(fieldKey);
    }
}
