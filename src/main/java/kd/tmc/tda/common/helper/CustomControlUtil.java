package kd.tmc.tda.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 自定义控件查询参数
 */
public class CustomControlUtil {

    private static final String[] HEADER_KEYS = {"orgview", "org", "querydate", "currency", "amountunit"};

    /**
     * The header values of the view's model; those it lacks come from the home parameters.
     */
    public static Map<String, Object> getParamMap(IFormView view) {
        Map<String, Object> paramMap = new HashMap<>(16);
        if (view != null && view.getModel() != null) {
            MainEntityType type = view.getModel().getDataEntityType();
            for (String key : HEADER_KEYS) {
                Object value = type == null || type.findProperty(key) == null ? null : view.getModel().getValue(key);
                if (EmptyUtil.isNoEmpty(value)) {
                    paramMap.put(key, value);
                }
            }
        }
        return HomeOverviewHelper.getParamMap(paramMap);
    }
}
