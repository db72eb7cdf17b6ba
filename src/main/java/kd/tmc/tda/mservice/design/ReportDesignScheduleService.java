/*
 * Runs the data services bound to charts and writes their rows into each chart's dataset.
 * batchRunDesignSchedule first turns the page parameters into five header filter values through
 * getQueryValues. It runs each service id once through runDataService, which tries the data-set
 * cache, then looks up the service record, builds its plugin class by reflection, and converts the
 * plugin's DataSet with toRows before caching it. The rows are then attached to every itemList
 * entry that names that service, and the same JSON object is returned.
 */
package kd.tmc.tda.mservice.design;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.cache.CacheManager;
import kd.tmc.tda.common.helper.TdaCommonHelper;

/**
 * 运行图表绑定的数据服务，数据写入图表的 dataset
 */
public class ReportDesignScheduleService {

    private static final Log logger = LogFactory.getLog(ReportDesignScheduleService.class);

    /**
     * The passed jsonData is changed in place and also returned; items whose service gave no rows
     * keep whatever dataset they already had.
     */
    public JSONObject batchRunDesignSchedule(List<Long> dataServiceIds, Map<String, Object> paramMap, JSONObject jsonData) {
        Map<String, Object> values = getQueryValues(paramMap);
        Map<String, List<Map<String, Object>>> dataByService = new HashMap<>();
        for (Long dataServiceId : dataServiceIds) {
            List<Map<String, Object>> rows = runDataService(dataServiceId, values);
            // A null result leaves the service out of the map, so its charts are not touched
            // below. Null comes from a missing record, a non-plugin service or a failed run.
            if (rows != null) {
                // Keyed by the decimal string so it matches the item's getString value, e.g. id 42
                // matches "dataservice":"42" as well as 42.
                dataByService.put(String.valueOf(dataServiceId), rows);
            }
        }
        JSONArray itemList = jsonData.getJSONArray("itemList");
        // A missing itemList runs the loop zero times, and the input comes back unchanged.
        for (int i = 0; itemList != null && i < itemList.size(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            List<Map<String, Object>> rows = dataByService.get(item.getString("dataservice"));
            if (rows != null) {
                JSONArray dataset = new JSONArray();
                // Each row map becomes one JSON object in a new array, replacing any dataset the
                // item held.
                rows.forEach(row -> dataset.add(new JSONObject(row)));
                item.put("dataset", dataset);
            }
        }
        return jsonData;
    }

    /**
     * The rows of a plugin-type data service under the query values, from the data-set cache when
     * it has them; null for another type or a failure.
     */
    private List<Map<String, Object>> runDataService(Long dataServiceId, Map<String, Object> values) {
        // The key joins the id with the toString of the ordered values map, e.g. "42|{orgview=2,
        // org=1, querydate=..., currency=1, amountunit=...}". Equal header values therefore share
        // one cache entry per service.
        String cacheKey = dataServiceId + "|" + values;
        List<Map<String, Object>> rows = CacheManager.getDataSet(cacheKey);
        // A cache hit skips both the service lookup and the plugin call.
        if (rows != null) {
            return rows;
        }
        DynamicObject dataService = QueryServiceHelper.queryOne("tda_dataservice", "id,servicetype,plugin",
                new QFilter[]{new QFilter("id", "=", dataServiceId)});
        // Only services of type "plugin" with a non-empty class name are run. Anything else
        // returns null and is not cached, so it is looked up again on the next call.
        if (dataService == null || !"plugin".equals(dataService.getString("servicetype"))
                || EmptyUtil.isEmpty(dataService.getString("plugin"))) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(5);
        // Every header value, null ones included, becomes an equality filter on the field of the
        // same name. The capacity of 5 matches the five entries getQueryValues puts.
        values.forEach((key, value) -> filters.add(new QFilter(key, "=", value)));
        try {
            // The class is loaded by name and built with its no-argument constructor. If it does
            // not implement IDataSnapExecute, the cast throws into the catch below.
            IDataSnapExecute execute = (IDataSnapExecute) Class.forName(dataService.getString("plugin"))
                    .getDeclaredConstructor().newInstance();
            // Empty entity and field arguments are passed, so a plugin such as the liquidity
            // snapshot one falls back to its own entity. try-with-resources closes the DataSet
            // once its rows are copied.
            try (DataSet dataSet = execute.data("", "", filters.toArray(new QFilter[0]))) {
                rows = toRows(dataSet);
            }
        } catch (Exception e) {
            // Any failure in loading, building or running the plugin is logged with the service id
            // and yields null. One broken service therefore does not stop the others in the batch.
            logger.error("数据服务执行失败：" + dataServiceId, e);
            return null;
        }
        // Only successful runs are cached; an empty row list is cached like any other.
        CacheManager.putDataSet(cacheKey, rows);
        return rows;
    }

    /**
     * The five header values as filter values: ids for the records, the day for the date.
     */
    private static Map<String, Object> getQueryValues(Map<String, Object> paramMap) {
        // Insertion order fixes both the order of the filters and the text of the cache key.
        Map<String, Object> values = new LinkedHashMap<>(8);
        values.put("orgview", TdaCommonHelper.toId(paramMap.get("orgview")));
        values.put("org", TdaCommonHelper.toId(paramMap.get("org")));
        Object queryDate = paramMap.get("querydate");
        // Only the first ten characters of a string date are parsed as yyyy-MM-dd, e.g.
        // "2026-03-31 08:00:00" becomes 2026-03-31. Shorter strings are left as they are and end
        // up null below.
        if (queryDate instanceof String && ((String) queryDate).length() >= 10) {
            queryDate = DateUtils.stringToDate(((String) queryDate).substring(0, 10), "yyyy-MM-dd");
        }
        // Only a Date is kept, truncated to the day, so any time on the same day gives the same
        // filter and cache key. Anything else, including an unparsed string, becomes null.
        values.put("querydate", queryDate instanceof Date ? DateUtils.truncateDate((Date) queryDate) : null);
        values.put("currency", TdaCommonHelper.toId(paramMap.get("currency")));
        Object amountUnit = paramMap.get("amountunit");
        // The amount unit is compared as its string form, so a number and the same digits as a
        // string give the same filter.
        values.put("amountunit", amountUnit == null ? null : amountUnit.toString());
        return values;
    }

    /**
     * Copies every row into a map keyed by the field names in row-meta order. An empty data set
     * gives an empty list, never null.
     */
    private static List<Map<String, Object>> toRows(DataSet dataSet) {
        String[] names = dataSet.getRowMeta().getFieldNames();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String name : names) {
                values.put(name, row.get(name));
            }
            rows.add(values);
        }
        return rows;
    }
}
