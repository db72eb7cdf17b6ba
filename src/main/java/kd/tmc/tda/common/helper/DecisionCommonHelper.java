package kd.tmc.tda.common.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * 决策分析数据集公共方法
 */
public class DecisionCommonHelper {

    /**
     * The distinct non-null values of the field; the data set is read through.
     */
    public static <T> Set<T> getFieldValues(DataSet dataSet, String field, Class<T> type) {
        Set<T> values = new LinkedHashSet<>();
        for (Row row : dataSet) {
            Object value = row.get(field);
            if (value != null) {
                values.add(type.cast(value));
            }
        }
        return values;
    }
}
