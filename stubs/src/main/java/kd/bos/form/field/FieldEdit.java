/* Host stand-in: the edit control of a field. */
package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public FieldEdit(String key, IFormView view) {
        super(key, view);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        trace("must input", mustInput);
    }
}
