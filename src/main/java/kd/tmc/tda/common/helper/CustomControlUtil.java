package kd.tmc.tda.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;

/**
 * 自定义控件查询参数
 */
public class CustomControlUtil {

    private static final String[] HEADER_KEYS = {"orgview", "org", "querydate", "currency", "amountunit"};

    /**
     * The five header values of the view's model when it has those fields, else the home
     * parameters; always a new map.
     */
    public static Map<String, Object> getParamMap(IFormView view) {
        MainEntityType type = view == null || view.getModel() == null ? null : view.getModel().getDataEntityType();
        Map<String, Object> paramMap = new HashMap<>(16);
        for (String key : HEADER_KEYS) {
            if (type == null || type.findProperty(key) == null) {
                return HomeOverviewHelper.getParamMap();
            }
            paramMap.put(key, view.getModel().getValue(key));
        }
        return paramMap;
    }
}
