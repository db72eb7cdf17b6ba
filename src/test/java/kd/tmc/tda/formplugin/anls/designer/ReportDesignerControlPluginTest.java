/*
 * Tests the report-designer control's custom events on board lb. The seed adds a plugin data
 * service ds, an enabled diagram with ds, an enabled one without a service, a disabled one, and
 * two liquidity snapshot rows. The events cover loading boards, running the bound data services
 * under the page or cockpit header, saving the board and diagrams, caching synced chart data,
 * picking a data service, and opening the detail report from a chart click.
 */
package kd.tmc.tda.formplugin.anls.designer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tda.TdaTestBase;
import kd.tmc.tda.common.propertys.GptAnlsDiaGramProp;
import standin.FormView;
import standin.Host;

class ReportDesignerControlPluginTest extends TdaTestBase {
    /**
     * Primary keys of the seeded data service and of the two enabled diagrams, set again before
     * each test.
     */
    private Object ds;
    private Object d1;
    private Object d2;

    @BeforeEach
    void seed() {
        // The service's plugin is the liquidity snapshot plugin, so running it reads
        // tda_liquidity_inddet_qing.
        ds = rec("tda_dataservice", "name", "流动性指标", "servicetype", "plugin", "biztheme", "tda_liquidity", "plugin",
                "kd.tmc.tda.report.liquidity.qing.LiquidityIndicatorDetailQingDataListPlugin").getPkValue();
        rec("tda_largeboard", "billno", "lb", "name", "流动性大屏", "biztheme", "tda_liquidity", "enable", "1");
        d1 = rec("tda_diagram", "billno", "lb", "name", "表", "enable", "1", "ispublish", true, "dataservice", ds).getPkValue();
        d2 = rec("tda_diagram", "billno", "lb", "name", "文", "enable", "1", "ispublish", true).getPkValue();
        // Disabled diagram, which the board loads below leave out.
        rec("tda_diagram", "billno", "lb", "name", "停", "enable", "0", "ispublish", true);
        // Two snapshot rows dated today that differ in org and currency, so the header filters
        // decide which one a chart gets.
        rec("tda_liquidity_inddet_qing", "orgview", 2L, "org", 1L, "currency", 1L, "querydate", new Date(),
                "amountunit", "100000000", "orgname", "集团");
        rec("tda_liquidity_inddet_qing", "orgview", 2L, "org", 3L, "currency", 2L, "querydate", new Date(),
                "amountunit", "100000000", "orgname", "香港公司");
    }

    private static List<Object> sent(FormView v) {
        // All messages the designer control has sent to the client, in send order.
        return ((CustomControl) v.getControl("designer")).getSent();
    }

    private static JSONObject last(FormView v) {
        List<Object> sent = sent(v);
        return (JSONObject) sent.get(sent.size() - 1);
    }

    private static String items(FormView v) {
        // Each item's name joined with its dataset, or "null" when there is none, e.g. "[表null,
        // 文null]".
        return last(v).getJSONArray("itemList").stream().map(i -> ((JSONObject) i).getString("name")
                + ((JSONObject) i).getJSONArray("dataset")).toList().toString();
    }

    private FormShowParameter event(FormView v, String name, String args) {
        v.customEvent("designer", name, args);
        // v.shown is never cleared here, so this returns the last form shown by any earlier event
        // too, or null if none was ever shown.
        return v.shown.isEmpty() ? null : v.shown.get(v.shown.size() - 1);
    }

    @Test
    void initAndSelectConfigLoadBoard() {
        FormView v = open("tda_rp_design_show", "configtag", "lb");
        // An event name with a suffix after a slash is handled as init, and only the two enabled
        // diagrams are loaded, without datasets.
        v.customEvent("designer", "init/3f2a", null);
        assertEquals("流动性大屏", last(v).getJSONObject("pageConfig").getString("name"));
        assertEquals("[表null, 文null]", items(v));
        FormView w = open("tda_report_design");
        w.customEvent("designer", "init", "[{\"key\":\"configtag\",\"value\":\"lb\"}]");
        w.customEvent("designer", "selectconfig/a/b", "lb");
        // selectconfig sends a second message whose invokeKey keeps the full event name.
        assertEquals(2, sent(w).size());
        assertTrue(last(w).getString("invokeKey").startsWith("selectconfig/"));
        w.customEvent("designer", "selectconfig", "nolb");
        // An unknown tag sends a message with a null data entry and raises an error notice.
        assertTrue(last(w).containsKey("data") && last(w).get("data") == null);
        assertEquals(List.of("error: 查询不到该大屏标识，请检查输入内容。"), w.notices);
    }

    @Test
    void selectOptionRunsDataServices() {
        String args = "{\"ids\":[\"" + d1 + "\",\"" + d2 + "\"],\"pluginname\":\"" + ds + "\"}";
        FormView v = open("tda_rp_design_show", "configtag", "lb");
        v.customEvent("designer", "selectoption", args);
        // [^{]* allows no second object, so d1's dataset holds only the 集团 row, and d2 with no
        // service stays null.
        assertTrue(items(v).matches("\\[表\\[\\{\"orgname\":\"集团\"[^{]*}], 文null]"), items(v));
        FormView cockpit = open("tda_decisanlsresvisual");
        cockpit.setField("org", 3L);
        // Passing a cockpit page whose org is 3 as mainpageid makes the header come from the
        // cockpit, so the 香港公司 row is used.
        v = open("tda_rp_design_show", "configtag", "lb", "mainpageid", cockpit.getPageId());
        v.customEvent("designer", "selectoption", args);
        assertTrue(items(v).contains("\"orgname\":\"香港公司\""), items(v));
        v = open("tda_rp_design_show", "configtag", "lb", "currency", "");
        v.customEvent("designer", "selectoption", args);
        // With an empty currency parameter nothing is sent, and the same holds below for user 6.
        assertTrue(sent(v).isEmpty());
        RequestContext.get().setCurrUserId(6L);
        v = open("tda_rp_design_show", "configtag", "lb");
        v.customEvent("designer", "selectoption", args);
        assertTrue(sent(v).isEmpty());
    }

    @Test
    void saveStoresBoardAndDiagrams() {
        FormView v = open("tda_rp_design_show", "configtag", "lb");
        v.customEvent("designer", "saveconfig", "{\"configtag\":\"nb\",\"name\":\"新板\",\"biztheme\":\"流动性\"}");
        // The theme name 流动性 sent by the designer is stored as the code tda_liquidity.
        assertEquals("tda_liquidity", QueryServiceHelper.queryOne("tda_largeboard", "biztheme",
                new QFilter("billno", "=", "nb").toArray()).getString("biztheme"));
        v.customEvent("designer", "save", "{\"pageConfig\":{\"configtag\":\"lb\",\"name\":\"改\"},\"itemList\":[{\"id\":\""
                + d1 + "\",\"title\":\"新标题\"},{\"name\":\"新图\"}],\"deleteList\":[\"" + d2 + "\"]}");
        assertEquals(List.of("success: 保存成功。"), v.notices);
        // d1 got its new title, d2 was deleted, a new diagram was added, and the disabled one
        // stayed.
        assertEquals("[表新标题, 停null, 新图null]", QueryServiceHelper.query("tda_diagram", "name,title",
                new QFilter("billno", "=", "lb").toArray()).stream().map(d -> d.getString("name") + d.getString("title")).toList().toString());
        v.customEvent("designer", "save", "{\"pageConfig\":{\"name\":\"x\"},\"itemList\":[{\"name\":\"y\"}]}");
        // A save whose pageConfig has no configtag only gives an error notice.
        assertEquals("error: 请输入大屏标识。", v.notices.get(1));
    }

    @Test
    void dataSourceSyncFillsAppCache() {
        FormView v = open("tda_rp_design_show", "configtag", "lb");
        v.customEvent("designer", "dataSourceSync", "{\"isInit\":true,\"" + d1 + "\":{\"name\":\"表\",\"type\":\"table\","
                + "\"category\":\"c\",\"dataset\":[{\"a\":1}]},\"" + d2 + "\":{\"name\":\"文\",\"dataset\":\"好\"}}");
        // Stored in the tda app cache under "1lb": one GptAnlsDiaGramProp per diagram key, with
        // isInit not counted, so 2 entries.
        List<?> cached = AppCache.get("tda").get("1lb", List.class);
        GptAnlsDiaGramProp first = (GptAnlsDiaGramProp) cached.get(0);
        assertEquals(List.of(2, "表", "table", "c", "[{\"a\":1}]", "[{\"source\":\"好\"}]"), List.of(cached.size(),
                first.getName(), first.getType(), first.getCategory(), String.valueOf(first.getDataset()),
                String.valueOf(((GptAnlsDiaGramProp) cached.get(1)).getDataset())));
        assertEquals("流动性大屏", AppCache.get("tda").get("1lbtitle", String.class));
    }

    @Test
    void selectDataservicePicksService() {
        FormView v = open("tda_rp_design_show", "configtag", "lb");
        ListShowParameter p = (ListShowParameter) event(v, "selectDataservice",
                "{\"id\":\"" + d2 + "\",\"biztheme\":\"流动性\",\"dataset\":[1]}");
        // The picker lists tda_dataservice with bizmenu tda and the theme name 流动性 turned into the
        // code tda_liquidity.
        assertEquals(List.of("tda_dataservice", "tda", "tda_liquidity"), List.of(p.getBillFormId(),
                p.getCustomParam("bizmenu"), p.getCustomParam("biztheme")));
        FormView picker = Host.top();
        picker.select(ds);
        picker.close();
        JSONObject item = last(v).getJSONArray("itemList").getJSONObject(0);
        // The pick sends the item id, the service id and name, and no dataset key.
        assertEquals(List.of(String.valueOf(d2), String.valueOf(ds), "流动性指标", false), List.of(item.get("id"),
                item.get("dataserviceid"), item.get("dataservicename"), item.containsKey("dataset")));
        // Two pages picking at once: each page's pick answers its own event.
        event(v, "selectDataservice", "{\"id\":\"" + d1 + "\"}");
        FormView first = Host.top();
        FormView w = open("tda_rp_design_show", "configtag", "lb");
        event(w, "selectDataservice", "{\"id\":\"" + d2 + "\"}");
        first.select(ds);
        first.close();
        // The pick answers v's own d1 event, while w, still waiting on its own picker, gets
        // nothing.
        assertEquals(String.valueOf(d1), last(v).getJSONArray("itemList").getJSONObject(0).get("id"));
        assertTrue(sent(w).isEmpty());
    }

    @Test
    void invokeCustomEventOpensReport() {
        String args = "{\"content\":{\"param\":{\"pluginname\":\"" + ds + "\",\"data\":\"textclick\",\"bindchart\":\"" + d1 + "\"}}}";
        FormView v = open("tda_rp_design_show", "configtag", "lb");
        FormShowParameter p = event(v, "invokeCustomEvent", args);
        // A text click bound to d1 opens the detail report, passing this page's id as mainpageid,
        // with no home flag.
        assertEquals(List.of("tda_liquidity_inddet", v.getPageId()), List.of(p.getFormId(), p.getCustomParam("mainpageid")));
        assertNull(p.getCustomParam("home"));
        FormShowParameter home = new FormShowParameter();
        home.setFormId("tda_rp_design_show");
        home.setParentFormId("pc_main_console");
        // When the parent form is pc_main_console, home is set to true.
        assertEquals(true, event(new FormView(home, null, false).start(), "invokeCustomEvent", args).getCustomParam("home"));
        RequestContext.get().setUserAgent("Mozilla/5.0 (Linux; Android 13; Pixel 7) Mobile");
        p = event(v, "invokeCustomEvent", args);
        // With a phone agent, the report opens in a new main tab whose only custom parameter is
        // mainpageid.
        assertEquals(List.of("tda_liquidity_inddet", ShowType.MainNewTabPage, Map.of("mainpageid", v.getPageId())),
                List.of(p.getFormId(), p.getOpenStyle().getShowType(), p.getCustomParams()));
    }

    @Test
    void phoneDetection() {
        // The bound chart d2 has no data service: a phone text click opens nothing, a PC click the report.
        String args = "{\"content\":{\"param\":{\"pluginname\":\"" + ds + "\",\"data\":\"textclick\",\"bindchart\":\"" + d2 + "\"}}}";
        FormView v = open("tda_rp_design_show", "configtag", "lb");
        FormView m = open("tda_rp_design_show", "isMobile", "true");
        RequestContext.get().setUserAgent("Mozilla/5.0 (iPad; CPU OS 16_0 like Mac OS X) Mobile/15E148");
        // An iPad agent with "Mobile" still counts as PC for a page not opened with isMobile, so
        // the report opens.
        assertEquals("tda_liquidity_inddet", event(v, "invokeCustomEvent", args).getFormId());
        // A page opened with isMobile "true" opens nothing for d2.
        assertNull(event(m, "invokeCustomEvent", args));
        RequestContext.get().setUserAgent("Mozilla/5.0 (Windows Phone 10.0; Android 6.0.1)");
        // Cleared so that null from the next event reflects this click alone.
        v.shown.clear();
        assertNull(event(v, "invokeCustomEvent", args));
    }
}
