/* Host stand-in: a control of a form; what it shows is printed through the runner's trace. */
package kd.bos.form.control;

import kd.bos.form.IFormView;
import standin.Trace;

public class Control {
    private final String key;
    protected final IFormView view;

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    protected void trace(String what, Object value) {
        Trace.add(view, key + " " + what + " = " + value);
    }
}
