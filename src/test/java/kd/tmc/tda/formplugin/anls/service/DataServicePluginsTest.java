/*
 * Tests the list and edit forms of tda_dataservice. Fields become must-input by service type, and
 * a menu limits both the theme choices and the list rows. Saving checks the plugin class. An
 * upgrade button builds services from snapshot schedules and diagrams, and a view-data button
 * opens the query page for one row. The helpers open the list with custom params, read row themes
 * from its grid, and read stored services back through QueryServiceHelper keyed by plugin, so the
 * checks look at what was saved rather than at the form alone.
 */
package kd.tmc.tda.formplugin.anls.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.BillList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Host;

class DataServicePluginsTest extends TdaTestBase {
    /**
     * A plugin class the edit form accepts on save; in the upgrade test it appears only as a
     * diagram's plugin, with no schedule.
     */
    private static final String LIQ = "kd.tmc.tda.report.liquidity.qing.LiquidityIndicatorDetailQingDataListPlugin";
    /**
     * A plugin name used in snapshot schedules; the upgrade is expected to give it the tda_credit
     * theme.
     */
    private static final String CREDIT = "kd.tmc.tda.report.creditlimit.qing.Credit";

    private static boolean must(FormView v, String key) {
        return ((FieldEdit) v.getControl(key)).isMustInput();
    }

    private static FormView list(Object... keyValues) {
        return Host.openList("tda_dataservice", false, params(keyValues));
    }

    /**
     * Business theme of each grid row, in grid order.
     */
    private static List<String> themes(FormView l) {
        return ((BillList) l.getControl("billlistap")).getRows().stream().map(r -> r.getString("biztheme")).toList();
    }

    /**
     * Services keyed by plugin name; rows with the same plugin overwrite one another, so a true
     * row count must be queried separately, as the upgrade test does.
     */
    private static Map<String, DynamicObject> services() {
        Map<String, DynamicObject> map = new HashMap<>();
        QueryServiceHelper.query("tda_dataservice", "id,plugin,biztheme,number", null).forEach(s -> map.put(s.getString("plugin"), s));
        return map;
    }

    /**
     * The number is S plus the plugin name's length, so schedules of one plugin share a number and
     * the upgrade test can check that the service took the schedule's number.
     */
    private static void schedule(String plugin, String type) {
        rec("fcs_snapschedule", "number", "S" + plugin.length(), "queryplugin", plugin, "reporttype", type);
    }

    @Test
    void editFormMustInputThemesAndPluginCheck() {
        // Menu tda_c is expected to offer tda_cash, tda_ccr and tda_credit as themes.
        list("bizmenu", "tda_c").doOperation("new");
        FormView v = Host.top();
        assertTrue(must(v, "plugin"));
        assertEquals(List.of("tda_cash", "tda_ccr", "tda_credit"),
                ((ComboEdit) v.getControl("biztheme")).getComboItems().stream().map(ComboItem::getValue).toList());
        // A microservice needs app, service and method and no plugin; switching back to plugin
        // restores the reverse.
        v.setField("servicetype", "mservice");
        assertTrue(must(v, "bizapp") && must(v, "service") && must(v, "method") && !must(v, "plugin"));
        v.setField("servicetype", "plugin");
        assertTrue(must(v, "plugin") && !must(v, "bizapp"));
        // A class that does not exist and one that exists but is not accepted as a snapshot plugin
        // are both refused with the same error, and nothing is stored.
        for (String bad : List.of("no.Such", "kd.tmc.tda.common.helper.TdaCommonHelper")) {
            v.setField("plugin", bad);
            v.doOperation("save");
        }
        assertEquals(2, v.notices.stream().filter("error: 插件类不存在或未继承接口IDataSnapExecute"::equals).count());
        assertTrue(services().isEmpty());
        v.setField("plugin", LIQ);
        v.doOperation("save");
        assertTrue(services().containsKey(LIQ));
    }

    /**
     * Saving a microservice without a method gives one tip naming method and stores nothing; once
     * the method is filled, one service is stored.
     */
    @Test
    void saveRefusesEmptyMustInput() {
        list().doOperation("new");
        FormView v = Host.top();
        v.setField("servicetype", "mservice");
        v.setField("bizapp", "tda");
        v.setField("service", "s");
        v.doOperation("save");
        assertEquals(List.of("tip: 请填写必录项：method"), v.notices);
        assertTrue(services().isEmpty());
        v.setField("method", "m");
        v.doOperation("save");
        assertEquals(1, services().size());
    }

    /**
     * Three services are stored, one per theme. A theme param shows only that theme; isshowall
     * widens the list to every theme of menu tda_c, which leaves out tda_bank, and unticking it
     * returns to the single theme.
     */
    @Test
    void listFiltersByThemeOrWholeMenu() {
        for (String theme : List.of("tda_cash", "tda_ccr", "tda_bank")) {
            rec("tda_dataservice", "biztheme", theme);
        }
        FormView l = list("biztheme", "tda_cash", "bizmenu", "tda_c");
        assertEquals(List.of("tda_cash"), themes(l));
        l.setField("isshowall", true);
        assertEquals(List.of("tda_cash", "tda_ccr"), themes(l));
        l.setField("isshowall", false);
        assertEquals(List.of("tda_cash"), themes(l));
    }

    /**
     * Expected outcome: the stored Cash service is kept under its old id, and the two CREDIT
     * schedules give one service. The Note schedule of report type gives none, and LIQ gets a
     * service from its diagram alone. Clicking twice checks that a second run adds no duplicate,
     * and each diagram is then linked to the service for its plugin.
     */
    @Test
    void upgradeCreatesOneServicePerNewPluginAndLinksDiagrams() {
        String cash = "kd.tmc.tda.report.cash.qing.Cash";
        Object old = rec("tda_dataservice", "plugin", cash).getPkValue();
        schedule(cash, "qing");
        schedule(CREDIT, "qing");
        schedule(CREDIT, "qing");
        schedule("kd.tmc.tda.report.note.qing.Note", "report");
        DynamicObject d1 = rec("tda_diagram", "billno", "tda_anls_liquidity_blue", "pluginname", LIQ);
        DynamicObject d2 = rec("tda_diagram", "billno", "tda_anls_home", "pluginname", CREDIT);
        DynamicObject d3 = rec("tda_diagram", "billno", "tda_anls_cashanls", "pluginname", cash);
        FormView l = list();
        l.itemClick("toolbarap", "btn_upgrade");
        l.itemClick("toolbarap", "btn_upgrade");
        Map<String, DynamicObject> s = services();
        // Counted straight from the store because services() would hide duplicate plugins.
        assertEquals(3, QueryServiceHelper.query("tda_dataservice", "id", null).size());
        assertEquals("S" + CREDIT.length(), s.get(CREDIT).getString("number"));
        assertEquals("tda_liquidity", s.get(LIQ).getString("biztheme"));
        // Each diagram is reloaded so the stored dataservice link is read, not the record held in
        // the test.
        assertEquals(List.of(s.get(LIQ).getPkValue(), s.get(CREDIT).getPkValue(), old),
                List.of(d1, d2, d3).stream().map(d -> BusinessDataServiceHelper.loadSingle(d.getPkValue(), "tda_diagram")
                        .getLong("dataservice")).toList());
        assertEquals("success: success", l.notices.get(0));
    }

    @Test
    void upgradeThemeMapping() {
        // Expected themes: the arap schedule plugin gets tda_arap, CREDIT gets tda_credit, and
        // d.Ccr, from diagram tda_conf_fundccr_blue, gets tda_ccr. The zzz plugin, Short and
        // d.Other still get a service but no theme.
        schedule("kd.tmc.tda.report.arap.qing.A", "qing");
        schedule(CREDIT, "qing");
        schedule("kd.tmc.tda.report.zzz.qing.Z", "qing");
        schedule("Short", "qing");
        rec("tda_diagram", "billno", "tda_conf_fundccr_blue", "pluginname", "d.Ccr");
        rec("tda_diagram", "billno", "tda_other", "pluginname", "d.Other");
        list().itemClick("toolbarap", "btn_upgrade");
        Map<String, String> themes = new HashMap<>();
        services().forEach((k, v) -> themes.put(k, v.getString("biztheme")));
        Map<String, String> expected = new HashMap<>(Map.of("kd.tmc.tda.report.arap.qing.A", "tda_arap",
                CREDIT, "tda_credit", "d.Ccr", "tda_ccr"));
        for (String none : List.of("kd.tmc.tda.report.zzz.qing.Z", "Short", "d.Other")) {
            expected.put(none, null);
        }
        assertEquals(expected, themes);
    }

    /**
     * With nothing selected, and with two rows selected, only a tip is given and no form is shown.
     * With one row the query page opens in a new main tab and receives that row's id as the
     * dataservice param.
     */
    @Test
    void viewDataOpensTheQueryOfOneSelectedService() {
        Object a = rec("tda_dataservice", "name", "a").getPkValue();
        Object b = rec("tda_dataservice", "name", "b").getPkValue();
        FormView l = list();
        l.itemClick("toolbarap", "btn_viewdata");
        l.select(a, b);
        l.itemClick("toolbarap", "btn_viewdata");
        assertEquals(List.of("tip: 请选择要执行的数据。", "tip: 请选择单条数据进行处理。"), l.notices);
        assertTrue(l.shown.isEmpty());
        l.select(b);
        l.itemClick("toolbarap", "btn_viewdata");
        assertEquals("tda_dataservicequery", l.shown.get(0).getFormId());
        assertEquals(ShowType.MainNewTabPage, l.shown.get(0).getOpenStyle().getShowType());
        assertEquals(b, l.shown.get(0).getCustomParams().get("dataservice"));
    }
}
