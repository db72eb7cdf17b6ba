/* Host stand-in: arguments of a filter value parser. */
package kd.bos.entity.filter;

public class FilterContantParserArgs {
    private final FilterRow filterRow;

    public FilterContantParserArgs(FilterRow filterRow) {
        this.filterRow = filterRow;
    }

    public FilterRow getFilterRow() {
        return filterRow;
    }
}
