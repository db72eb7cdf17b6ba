/* Stand-in for the outside treasury library: must-input marks and checks on form fields, and entry refill. */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.tmc.fbp.common.util.EmptyUtil;

public final class TmcViewInputHelper {

    private TmcViewInputHelper() {
    }

    /** Sets or clears must-input on the field controls of the keys (keys without a field control are skipped). */
    public static void registerMustInput(IFormView view, boolean mustInput, String[] keys) {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control instanceof FieldEdit) {
                ((FieldEdit) control).setMustInput(mustInput);
            }
        }
    }

    /**
     * False, after a tip naming them, when any of the keys has an empty model value; else true.
     * The flag is accepted for the callers' signature and does not change the check.
     */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean flag, String[] keys) {
        List<String> empty = new ArrayList<>();
        if (keys != null) {
            for (String key : keys) {
                if (EmptyUtil.isEmpty(model.getValue(key))) {
                    empty.add(key);
                }
            }
        }
        if (empty.isEmpty()) {
            return true;
        }
        view.showTipNotification("请填写必录项：" + String.join(", ", empty));
        return false;
    }

    /** Replaces the rows of the entry by one row per map (map keys are field keys). */
    public static void batchFillEntity(String entryKey, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        model.deleteEntryData(entryKey);
        if (rows == null) {
            return;
        }
        for (Map<String, Object> values : rows) {
            int row = model.createNewEntryRow(entryKey);
            for (Map.Entry<String, Object> e : values.entrySet()) {
                model.setValue(e.getKey(), e.getValue(), row);
            }
        }
    }
}
