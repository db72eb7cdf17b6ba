/* Host stand-in: an open form as its plugins see it (standin.FormView implements it). */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    String getPageId();

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void close();

    void returnDataToParent(Object data);

    void updateView(String key);

    void updateView();

    void setEnable(Boolean enabled, String... keys);

    void addClientCallBack(String name, int delay);
}
