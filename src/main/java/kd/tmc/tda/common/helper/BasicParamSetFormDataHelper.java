package kd.tmc.tda.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 基础参数设置表单数据
 */
public class BasicParamSetFormDataHelper {

    /**
     * The stored record of the form at that position (ordered by id), fully loaded, or null.
     */
    public static DynamicObject buildBasicParamSetForm(String formId, int index) {
        DynamicObjectCollection rows = QueryServiceHelper.query(formId, "id", null);
        if (index < 0 || index >= rows.size()) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(rows.get(index).getLong("id"), formId);
    }
}
