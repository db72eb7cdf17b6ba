/* Host stand-in: a panel control. */
package kd.bos.form.container;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Container extends Control {
    private String backgroundImg;

    public Container(String key, IFormView view) {
        super(key, view);
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String url) {
        this.backgroundImg = url;
        trace("background", url);
    }
}
