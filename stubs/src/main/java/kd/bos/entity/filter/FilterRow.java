/* Host stand-in: the chosen values of a list filter column. */
package kd.bos.entity.filter;

import java.util.List;

public class FilterRow {
    private final List<Object> value;

    public FilterRow(List<Object> value) {
        this.value = value;
    }

    public List<Object> getValue() {
        return value;
    }
}
