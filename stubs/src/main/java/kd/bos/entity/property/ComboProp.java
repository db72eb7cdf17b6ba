/* Host stand-in: a combo field with the items its metadata defines. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, String type) {
        super(name, type);
        for (String item : type.substring("combo:".length()).split(",")) {
            String[] pair = item.split("\\|", 2);
            if (item.isEmpty()) {
                continue;
            }
            comboItems.add(new ValueMapItem(pair[0], new LocaleString(pair.length > 1 ? pair[1] : pair[0])));
        }
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
