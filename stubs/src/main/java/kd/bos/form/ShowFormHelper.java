/* Host stand-in: builds the show parameter of an entity's list. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String entity, boolean isLookUp) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId(entity);
        param.setLookUp(isLookUp);
        return param;
    }

    /**
     * f7Style and showUsed are ignored here, unlike the real helper.
     */
    public static ListShowParameter createShowListForm(String entity, boolean isLookUp, int f7Style, boolean showUsed) {
        return createShowListForm(entity, isLookUp);
    }
}
