/* Host stand-in: a date filter column of a mobile list, with its options, default and value parser. */
package kd.bos.filter.mcontrol;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.field.ComboItem;

public class MobCommonDateFilterColumn extends FilterColumn {
    private final List<ComboItem> comboItems = new ArrayList<>();
    private final String parser;
    private String defaultValue;

    public MobCommonDateFilterColumn(String fieldName, String parser) {
        super(fieldName);
        this.parser = parser;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public String getParser() {
        return parser;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
