/*
 * Checks the liquidity data form pickers and the liquidity indicator forms: which views and orgs
 * are offered, which header defaults follow a view, and how the indicator grid is filled from
 * seeded snapshot rows. The grid is read from the liquityentity model entry after the header
 * fields are set. Shown amounts are converted by exchange rate and divided by the amount unit, and
 * a row with all-zero values is left out.
 */
package kd.tmc.tda.formplugin.anls.liquidity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.RowSet;

class LiquidityPluginsTest extends TdaTestBase {
    /**
     * Row background the blue indicator form gives each grid row.
     */
    private static final String DARK = "rgba(0, 59, 97, .9)";

    /**
     * Opens the F7 picker for the field, closes it, and reads the rows it had listed.
     */
    private static List<Object> picked(FormView v, String field) {
        FormView picker = v.f7(field);
        picker.close();
        return ((BillList) picker.getControl("billlistap")).getRows().stream().map(DynamicObject::getPkValue).toList();
    }

    private static Object id(FormView v, String key) {
        return ((DynamicObject) v.getModel().getValue(key)).getPkValue();
    }

    /**
     * Seeds one indicator snapshot for view 2, org 1 and today. An empty amt makes both the debt
     * rate and the three-month amount "0"; otherwise the rate is 45.678. The month value feeds
     * both ratio-month fields.
     */
    private static void snap(Object cur, String unit, String name, String amt, int month) {
        rec("tda_liquidity_inddet_qing", "orgview", 2L, "org", 1L, "currency", cur, "querydate", new Date(),
                "amountunit", unit, "orgname", name, "assetsdebtrate", amt.isEmpty() ? "0" : "45.678",
                "duethreemonthamt", amt.isEmpty() ? "0" : amt, "intcoverratiomonth", month, "flowratiomonth", month);
    }

    /**
     * Sets view, org, currency and unit in that order, which is the full header the grid needs
     * before it fills.
     */
    private static FormView indicators(String formId, Object cur) {
        FormView v = open(formId);
        v.setField("orgview", 2L);
        v.setField("org", 1L);
        v.setField("currency", cur);
        v.setField("amountunit", "10000");
        return v;
    }

    private static List<Map<String, Object>> rows(FormView v) {
        return v.getModel().getEntryRows("liquityentity");
    }

    @Test
    void liquidityDataPickersAndDefaults() {
        DynamicObject bare = rec("bos_org_viewschema", "number", "fv2");
        FormView v = open("tda_liquiditydata");
        // With no view chosen, the org picker lists nothing.
        assertEquals(List.of(), picked(v, "org"));
        // Counts the open row sets so that the check below proves the view pickers leave none
        // open.
        int open = RowSet.open();
        assertEquals(List.of(2L), picked(v, "orgview"));
        rec("bos_appparam", "app", "tda", "paramkey", "isenabledefaultorgview", "paramvalue", "true");
        assertEquals(List.of(1L, 2L), picked(v, "orgview"));
        assertEquals(open, RowSet.open());
        // Picking view 2 defaults org and currency to 1L, and the org picker is given fv1.
        v.setField("orgview", 2L);
        assertEquals(1L, id(v, "org"));
        assertEquals(1L, id(v, "currency"));
        assertEquals("fv1", v.f7("org").getFormShowParameter().getCustomParams().get("orgViewSchemeNumber"));
        // Switching to a view with no orgs adds only the no-org error and keeps org 1L.
        v.setField("orgview", bare.getPkValue());
        assertEquals(List.of("error: 当前组织视图下无可用组织，请分配组织权限。"), v.notices);
        assertEquals(1L, id(v, "org"));
    }

    @Test
    void indicatorsFillTheGridWithoutEmptyRows() {
        rec("tda_liquiditydata", "orgview", 2L, "org", 1L, "bizdate", "2024-02-20");
        // The 空 row has all-zero values and is the row that is dropped; 华东 has month 1.
        snap(2L, "10000", "集团", "5000000", 0);
        snap(2L, "10000", "空", "", 0);
        snap(2L, "10000", "华东", "100", 1);
        FormView v = open("tda_liquidityind_bl");
        v.setField("orgview", 2L);
        v.setField("org", 1L);
        v.setField("amountunit", "10000");
        // With the currency still empty, the grid stays empty.
        assertTrue(rows(v).isEmpty());
        v.setField("currency", 2L);
        assertEquals(List.of("集团", "华东"), rows(v).stream().map(r -> r.get("orgname")).toList());
        // 45.678 is shown as 45.68% with two decimals.
        assertEquals("45.68%", rows(v).get(0).get("assetsdebtrate"));
        EntryGrid grid = v.getControl("liquityentity");
        // Month 1 on the second row colors its interest-cover and flow-ratio cells red, and both
        // kept rows get the dark background.
        assertEquals("[{intcoverratio@1 rgba(255, 0, 0, 1)}, {flowratio@1 rgba(255, 0, 0, 1)}]", grid.getCellStyles().toString());
        assertEquals(Map.of(0, DARK, 1, DARK), grid.getRowBackColors());
        // Data dated 2024-02-20 gives the period 2024-01.
        assertEquals("会计期间：2024-01", ((Label) v.getControl("realdatetext")).getText());
        // Refresh reloads the grid with the new 香港 snapshot and leaves the model's changed flag
        // false.
        v.getModel().setDataChanged(false);
        snap(2L, "10000", "香港", "1", 0);
        v.click("btnrefresh");
        assertEquals(3, rows(v).size());
        assertFalse(v.getModel().getDataChanged());
        // A query date before today's snapshots empties the grid.
        v.setField("querydate", "2024-01-01");
        assertTrue(rows(v).isEmpty());
        FormView n = indicators("tda_liquidityind_new", 2L);
        assertTrue(rows(n).isEmpty());
        assertEquals("会计期间：2024-01", ((Label) n.getControl("realdatetext")).getText());
    }

    @Test
    void threeMonthAmountIsConvertedByRateAndUnit() {
        // Rate 0.5 from currency 1 to currency 2; EUR has no rate seeded.
        rec("bd_exrate", "fromcurrency", 1L, "tocurrency", 2L, "effectdate", "2020-01-01", "rate", "0.5");
        Object eur = rec("bd_currency", "number", "EUR").getPkValue();
        for (Object cur : List.of(1L, 2L, eur)) {
            snap(cur, "10000", "集团", "5000000", 0);
        }
        snap(2L, "1", "集团", "5000000", 0);
        // Worked example: 5,000,000 × 0.5 = 2,500,000, and ÷ 10,000 = 250.00. Unit 1 gives
        // 2,500,000.00, and currency 1 and EUR both give 5,000,000 ÷ 10,000 = 500.00.
        FormView v = indicators("tda_liquidityind", 2L);
        assertEquals("250.00", rows(v).get(0).get("duethreemonthamt").toString());
        // The non-blue form uses a light row background instead of DARK.
        assertEquals("rgba(210, 234, 241, .2)", ((EntryGrid) v.getControl("liquityentity")).getRowBackColors().get(0));
        v.setField("amountunit", "1");
        assertEquals("2500000.00", rows(v).get(0).get("duethreemonthamt").toString());
        for (Object cur : List.of(1L, eur)) {
            v.setField("amountunit", "10000");
            v.setField("currency", cur);
            assertEquals("500.00", rows(v).get(0).get("duethreemonthamt").toString());
        }
    }

    @Test
    void detailOpensTheReportInANewTab() {
        FormView v = open("tda_liquidityind_bl");
        v.click("inddetail");
        assertEquals("tda_liquidity_inddet", v.shown.get(0).getFormId());
        assertEquals(ShowType.MainNewTabPage, v.shown.get(0).getOpenStyle().getShowType());
    }
}
