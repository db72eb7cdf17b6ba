/* Host stand-in: an embedded page. */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class IFrame extends Control {
    private String src;

    public IFrame(String key, IFormView view) {
        super(key, view);
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
        trace("src", src);
    }
}
