/*
 * Links diagrams to data services by plugin class name. It first maps each non-empty plugin name
 * in tda_dataservice to a service id. It then scans diagrams that have a plugin name, loads every
 * match whose dataservice is empty, sets the id, and saves them all in one batch. The result map
 * reports success and how many diagrams were linked.
 */
package kd.tmc.tda.mservice.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 数据服务升级：图表按插件名关联数据服务
 */
public class DataServiceUpgradeService {

    /**
     * Links every diagram that has a plugin name and no data service to the data service of that
     * plugin; the arguments are not used.
     */
    public Map<String, Object> beforeExecuteSqlWithResult(String dbKey, String sqlFile, String version, String param) {
        Map<String, Long> serviceByPlugin = new HashMap<>();
        for (DynamicObject service : QueryServiceHelper.query("tda_dataservice", "id,plugin",
                new QFilter("plugin", "is not null", null).toArray())) {
            // The "is not null" filter still lets empty strings through, so blank plugin names are
            // skipped here.
            if (EmptyUtil.isNoEmpty(service.getString("plugin"))) {
                // When two services share a plugin name, the first one the query returns wins.
                serviceByPlugin.putIfAbsent(service.getString("plugin"), service.getLong("id"));
            }
        }
        List<DynamicObject> linked = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("tda_diagram", "id,pluginname,dataservice",
                new QFilter("pluginname", "is not null", null).toArray())) {
            Long serviceId = serviceByPlugin.get(row.getString("pluginname"));
            // Diagrams that already have a data service are left alone, so a second run links none
            // of them again.
            if (serviceId != null && EmptyUtil.isEmpty(row.get("dataservice"))) {
                // The query row carries only three fields, so the full diagram is loaded before it
                // is changed and saved.
                DynamicObject diagram = BusinessDataServiceHelper.loadSingle(row.getLong("id"), "tda_diagram");
                diagram.set("dataservice", serviceId);
                linked.add(diagram);
            }
        }
        // All links are saved in one call; when nothing matched, an empty array is passed.
        SaveServiceHelper.save(linked.toArray(new DynamicObject[0]));
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        result.put("linked", linked.size());
        return result;
    }
}
