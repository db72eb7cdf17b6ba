/* Host stand-in: a combo control; its shown items can be replaced. */
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.IFormView;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems;

    public ComboEdit(String key, IFormView view) {
        super(key, view);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> items) {
        this.comboItems = items;
        trace("items", items);
    }
}
