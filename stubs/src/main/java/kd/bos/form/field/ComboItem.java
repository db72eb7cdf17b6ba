/* Host stand-in: an item shown by a combo control. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private String value;

    public ComboItem() {
    }

    /**
     * The caption is discarded here; the real ComboItem keeps it.
     */
    public ComboItem(LocaleString caption, String value) {
        this.value = value;
    }

    public void setCaption(LocaleString caption) {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
