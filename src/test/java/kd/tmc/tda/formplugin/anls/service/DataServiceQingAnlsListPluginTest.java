/*
 * Tests the data-service query page tda_dataservicequery. Opening it plainly is expected to be
 * refused for lack of the decision-analysis licence, while behindCheck opens it for the other
 * cases. Those cases check the defaults filled on open and the filter cached in the page cache.
 * They also check that a search runs the report query only when org view and query date are
 * filled, reading the results from notices and Trace lines.
 */
package kd.tmc.tda.formplugin.anls.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Trace;

import static kd.tmc.tda.formplugin.anls.home.HomeOverviewPluginTest.behindCheck;

class DataServiceQingAnlsListPluginTest extends TdaTestBase {

    @Test
    void licenceRefusesOpen() {
        // A plain open returns null, and the trace records the refusal for the new-tab show type.
        assertNull(open("tda_dataservicequery"));
        assertTrue(Trace.take().contains("[tda_dataservicequery] open refused MainNewTabPage: 没有决策分析应用的许可，无法打开该页面。"));
    }

    @Test
    void defaultsCacheAndSearch() {
        Object ds = rec("tda_dataservice", "number", "s1").getPkValue();
        FormView v = behindCheck("tda_dataservicequery", "dataservice", ds);
        var m = v.getModel();
        // Expected defaults: org view 2, org 1, currency 1, today's date, amount unit "1", and the
        // service passed as the dataservice param.
        assertEquals(2L, ((DynamicObject) m.getValue("orgview")).getPkValue());
        assertEquals(1L, ((DynamicObject) m.getValue("org")).getPkValue());
        assertEquals(1L, ((DynamicObject) m.getValue("currency")).getPkValue());
        assertEquals(DateUtils.getCurrentDate(), m.getValue("querydate"));
        assertEquals("1", m.getValue("amountunit"));
        assertEquals(ds, ((DynamicObject) m.getValue("dataservice")).getPkValue());
        // The filter is cached as JSON with the org view as an object carrying its id; the cached
        // amount unit is "100000000", not the model's "1".
        JSONObject cached = JSON.parseObject(v.getPageCache().get("qFilter"));
        assertEquals(2L, cached.getJSONObject("orgview").getLongValue("id"));
        assertEquals("100000000", cached.getString("amountunit"));
        Trace.take();
        v.search();
        // A search is expected to mark the page cache search key as "hand" and trace a report
        // query.
        assertEquals("hand", v.getPageCache().get("search"));
        assertTrue(Trace.take().stream().anyMatch(l -> l.contains("report query with")));
    }

    @Test
    void searchNeedsOrgViewAndDate() {
        FormView v = behindCheck("tda_dataservicequery");
        // Each missing field gives a tip naming it and a trace that the query was not run, one per
        // search.
        v.setField("orgview", null);
        v.search();
        v.setField("orgview", 2L);
        v.setField("querydate", null);
        v.search();
        assertEquals(List.of("tip: 请填写必录项：orgview", "tip: 请填写必录项：querydate"), v.notices);
        assertEquals(2, Trace.take().stream().filter(l -> l.endsWith("report query not run")).count());
    }
}
