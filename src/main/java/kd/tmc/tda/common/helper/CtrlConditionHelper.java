/*
 * Turns a saved condition JSON into one QFilter. It reads filterCondition.filterRow, checks each
 * row's field against the entity metadata and its operator against a fixed list, builds one filter
 * per row and joins them with and. If any check fails, or any runtime error occurs while parsing
 * or building, the result is null and no partial filter is returned.
 */
package kd.tmc.tda.common.helper;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 适用条件（CRCondition JSON）转换为过滤条件
 */
public class CtrlConditionHelper {

    /**
     * These are the only operators accepted as compareType. Any other value, null included, makes
     * the whole condition null.
     */
    private static final List<String> COMPARE_TYPES = Arrays.asList("=", "!=", ">", ">=", "<", "<=", "like", "in");

    /**
     * The filter rows of the condition joined by and, as one filter on the entity; null when the
     * condition is blank, unreadable, or names an unknown field or operator.
     */
    public static QFilter getFilterFromTag(String entityNumber, String conditionJson) {
        if (EmptyUtil.isEmpty(conditionJson) || conditionJson.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject condition = JSON.parseObject(conditionJson).getJSONObject("filterCondition");
            JSONArray filterRows = condition == null ? null : condition.getJSONArray("filterRow");
            if (EmptyUtil.isEmpty(filterRows)) {
                return null;
            }
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            QFilter filter = null;
            for (int i = 0; i < filterRows.size(); i++) {
                JSONObject row = filterRows.getJSONObject(i);
                String field = row.getString("fieldName");
                String compareType = row.getString("compareType");
                // A trailing .id is removed only for the metadata lookup, so a field such as
                // basedata.id passes when basedata is a property. The filter itself keeps the full
                // name.
                if (field == null || entityType.findProperty(field.replaceAll("\\.id$", "")) == null
                        || !COMPARE_TYPES.contains(compareType)) {
                    return null;
                }
                JSONArray values = row.getJSONArray("value");
                Object value;
                // For in, the whole value array is passed, or an empty array when none was sent.
                // Every other operator uses only the first element, or null when the array is
                // empty.
                if ("in".equals(compareType)) {
                    value = values == null ? new JSONArray() : values;
                } else {
                    value = EmptyUtil.isEmpty(values) ? null : values.get(0);
                    // A like value without % is wrapped on both sides, so abc becomes %abc% and
                    // matches anywhere. A value that already holds % is used as written.
                    if ("like".equals(compareType) && value != null && !value.toString().contains("%")) {
                        value = "%" + value + "%";
                    }
                }
                QFilter rowFilter = new QFilter(field, compareType, value);
                filter = filter == null ? rowFilter : filter.and(rowFilter);
            }
            return filter;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
