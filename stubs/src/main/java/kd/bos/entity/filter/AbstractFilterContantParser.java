/* Host stand-in: turns the chosen value of a list filter column into a filter. */
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

public abstract class AbstractFilterContantParser {
    public abstract String getScriptFilter(FilterContantParserArgs args);

    public abstract QFilter getQFilter(FilterContantParserArgs args);
}
