/* Host stand-in: a custom client control; the data sent to it is recorded. */
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private final List<Object> sent = new ArrayList<>();

    public CustomControl(String key, IFormView view) {
        super(key, view);
    }

    public void setData(Object data) {
        sent.add(data);
        trace("data", data);
    }

    public List<Object> getSent() {
        return sent;
    }
}
