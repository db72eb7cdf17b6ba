/* Host stand-in: the open views of the session by page id. */
package kd.bos.form;

import standin.Host;

public class FormViewManager {
    public static IFormView getView(String pageId) {
        return Host.view(pageId);
    }
}
