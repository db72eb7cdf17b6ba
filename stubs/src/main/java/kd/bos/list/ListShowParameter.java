/* Host stand-in: show parameter of an entity's list (bos_list); a look-up list returns its selection. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String billFormId;
    private boolean multiSelect = true;
    private boolean f7ClickByFilter;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /**
     * This stub drops the look-up flag (and setSelectedRow its row); the host keeps both for the
     * opened list.
     */
    public void setLookUp(boolean lookUp) {
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isF7ClickByFilter() {
        return f7ClickByFilter;
    }

    public void setSelectedRow(Object selectedRow) {
    }
}
