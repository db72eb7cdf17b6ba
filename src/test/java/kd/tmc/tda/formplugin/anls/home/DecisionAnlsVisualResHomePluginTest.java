/*
 * Drives the desktop decision-analysis home form and its blue twin forms through seeded records,
 * and checks what the plugins put on screen. Each test seeds data with rec and opens a form by id.
 * It then changes fields, clicks, or answers dialogs, and reads model values, label texts, notices
 * and iframe addresses. A refresh is detected by comparing the synthesis iframe src before and
 * after a change, since each rebuilt address carries a fresh randomStr. User 1 is the current user
 * unless a test switches it through RequestContext, and that user's saved default set decides the
 * org view, amount unit and theme a form opens with.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Host;
import standin.Trace;

public class DecisionAnlsVisualResHomePluginTest extends TdaTestBase {
    /**
     * Key of the iframe whose address is compared before and after each change to tell whether the
     * form refreshed.
     */
    private static final String SYNTHESIS_FRAME = "iframesynthesis";
    /**
     * Today as yyyy-MM-dd, fixed when the class loads; its first seven characters (for example
     * 2026-01 from 2026-01-31) are the month value that the month fields hold.
     */
    private static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Reduces a base-data field to its primary key, or null when the field is empty, so assertions
     * can compare plain ids.
     */
    private static Object id(FormView v, String k) {
        DynamicObject o = (DynamicObject) v.getModel().getValue(k);
        return o == null ? null : o.getPkValue();
    }

    private static String src(FormView v, String k) {
        return ((IFrame) control(v, k)).getSrc();
    }

    private static String text(FormView v, String k) {
        return ((Label) control(v, k)).getText();
    }

    /**
     * Looks up the default-setting record of the given user; the refusal test expects null when
     * the user has none.
     */
    private static DynamicObject defaultSet(long user) {
        return BusinessDataServiceHelper.loadSingle("tda_userdefaultset", "", new QFilter("user", "=", user).toArray());
    }

    /**
     * Pairs the saved org view id with the saved amount unit, and it needs a saved record to exist
     * for the user.
     */
    private static List<Object> saved(long user) {
        return List.of(defaultSet(user).getLong("orgview.id"), defaultSet(user).getString("amountunit"));
    }

    /**
     * Primary keys of the rows the picker's bill list offers, in list order.
     */
    private static List<Object> rows(FormView picker) {
        return ((BillList) control(picker, "billlistap")).getRows().stream().map(DynamicObject::getPkValue).toList();
    }

    /**
     * Answers the dialog on top of the host stack by sending the data to its parent and closing
     * it; the tests then read the parent to see the applied result.
     */
    private static void reply(Map<String, Object> data) {
        Host.top().returnDataToParent(data);
        Host.top().close();
    }

    /**
     * Seeds one board configuration row that ties an iframe control key to a src, theme, language
     * and enable flag.
     */
    private static void board(String control, String src, String theme, String lang, boolean on) {
        rec("tda_qingboard", "control", control, "src", src, "theme", theme, "language", lang, "enable", on);
    }

    /**
     * Seeds an enabled blue zh_CN board for the synthesis frame with src b?x. With saveUserTheme
     * set, user 1 also gets a saved set with view 2, unit 10000 and theme blue, which makes the
     * plain form ids open their blue twins.
     */
    private static void blue(boolean saveUserTheme) {
        board(SYNTHESIS_FRAME, "b?x", "blue", "zh_CN", true);
        if (saveUserTheme) {
            rec("tda_userdefaultset", "user", 1L, "orgview", 2L, "amountunit", "10000", "theme", "blue");
        }
    }

    @Test
    void opensWithNewDefaultSet() {
        // Two payable/receivable records in view 2, one about 104 days old (9,000,000,000 ms) and
        // one from now; the date fields are still expected to default to today and to this month.
        rec("tda_arapdata", "orgview", 2L, "bizdate", new Date(System.currentTimeMillis() - 9_000_000_000L));
        rec("tda_arapdata", "orgview", 2L, "bizdate", new Date());
        // Boards for two more frames: one is disabled and the other is set for en_US, and the
        // assertions below expect no address for either.
        board("iframearap", "a?x", "white", "zh_CN", false);
        board("iframeliquidity", "l?x", "white", "en_US", true);
        FormView v = open("tda_decisanlsresvisual");
        // With no saved set, opening writes one for user 1 with view 2 and unit 100000000.
        assertEquals(List.of(2L, "100000000"), saved(1L));
        assertEquals(List.of(2L, 1L, 1L, "100000000"), List.of(id(v, "orgview"), id(v, "org"), id(v, "currency"), v.getModel().getValue("amountunit")));
        assertEquals(List.of(DAY, DAY.substring(0, 7), DAY.substring(0, 7)), Stream.of("paymentday", "date", "term").map(k -> v.getModel().getValue(k)).toList());
        // Without a synthesis board, the default design-show address is used, carrying this page
        // id and a 36-character UUID-shaped randomStr.
        assertTrue(src(v, SYNTHESIS_FRAME).matches("\\.\\?formId=tda_rp_design_show&configtag=tda_anls_synthesis&mainpageid=" + v.getPageId() + "&randomStr=[-0-9a-f]{36}"));
        assertNull(src(v, "iframearap"));
        assertNull(src(v, "iframeliquidity"));
    }

    @Test
    void savedDefaultFundViewReplacedOrRefused() {
        // Saved view 1 is not offered while the default-view parameter is off, so opening moves
        // user 1 to view 2, resets the unit and writes both back.
        rec("tda_userdefaultset", "user", 1L, "orgview", 1L, "amountunit", "10000");
        FormView v = open("tda_decisanlsresvisual");
        assertEquals(List.of(2L, "100000000"), List.of(id(v, "orgview"), v.getModel().getValue("amountunit")));
        assertEquals(List.of(2L, "100000000"), saved(1L));

        // User 5 is permitted only for a new org placed under view 1, so no view is left and
        // opening is refused with the no-fund-view error.
        DynamicObject org = rec("bos_org", "basecurrency", 1L);
        rec("bos_org_structure", "view", 1L, "org", org, "parent", 1L);
        rec("perm_userorg", "user", 5L, "org", org);
        rec("tda_userdefaultset", "user", 5L, "orgview", 1L);
        RequestContext.get().setCurrUserId(5L);
        assertTrue(open("tda_decisanlsresvisual").notices.contains("error: 无可用资金组织视图，请配置组织视图权限或启用默认资金组织视图。"));

        // User 6 has no saved set, so the default-set form is shown in add-new status and no
        // record exists yet for that user.
        RequestContext.get().setCurrUserId(6L);
        v = open("tda_decisanlsresvisual");
        BaseShowParameter p = (BaseShowParameter) v.shown.get(0);
        assertEquals(List.of("tda_userdefaultset", OperationStatus.ADDNEW), List.of(p.getFormId(), p.getStatus()));
        assertNull(defaultSet(6L));
    }

    @Test
    void blueThemeOpensTwinWithLabels() {
        blue(true);
        FormView v = open("tda_resvisual_new");
        // The saved blue theme swaps the opened form id for its _bl twin, and the board src is
        // kept with mainpageid appended.
        assertEquals("tda_declsviewblue_new_bl", v.getFormShowParameter().getFormId());
        assertTrue(src(v, SYNTHESIS_FRAME).startsWith("b?x&mainpageid="));
        assertNull(src(v, "iframecash"));
        assertEquals("tda_configtheme_new_bl", open("tda_configtheme_new").getFormShowParameter().getFormId());
        // Labels come from the saved set and the defaults: the view, the org, the top board name,
        // today, the currency name and the unit name for 10000.
        FormView b = open("tda_decisanlsresvisual");
        assertEquals(List.of("资金视图", "集团", "综合看板", DAY, "人民币", "万元"), Stream.of("labelorgview", "labelorg",
                "labeltopname", "labelquerydate", "labelcurrency", "labelamountunit").map(k -> text(b, k)).toList());
    }

    @Test
    void headerChangesRefresh() {
        DynamicObject org = rec("bos_org", "basecurrency", 1L);
        // v3 has number fv2 and holds the new org with org 3 beneath it; v4 holds only the new
        // org.
        DynamicObject v3 = rec("bos_org_viewschema", "number", "fv2");
        DynamicObject v4 = rec("bos_org_viewschema");
        rec("bos_org_structure", "view", v3, "org", org);
        rec("bos_org_structure", "view", v3, "org", 3L, "parent", org);
        rec("bos_org_structure", "view", v4, "org", org);
        FormView v = open("tda_decisanlsresvisual");
        // Switching to v3 defaults org to 3 and currency to 2L; picking org 2 then sets currency
        // 1L, so the currency follows the picked org.
        v.setField("orgview", v3.getPkValue());
        assertEquals(List.of(3L, 2L), List.of(id(v, "org"), id(v, "currency")));
        v.setField("org", 2L);
        assertEquals(1L, id(v, "currency"));
        // Query date, currency and unit must each rebuild the synthesis address; the key is the
        // assertion message, so a failure names the field.
        for (Object[] kv : new Object[][]{{"querydate", "2026-01-31"}, {"currency", 2L}, {"amountunit", "10000"}}) {
            String before = src(v, SYNTHESIS_FRAME);
            v.setField((String) kv[0], kv[1]);
            assertNotEquals(before, src(v, SYNTHESIS_FRAME), (String) kv[0]);
        }
        // v4 has no usable org for the user, so the error is shown and org stays 2.
        v.setField("orgview", v4.getPkValue());
        assertTrue(v.notices.contains("error: 当前组织视图下无可用组织，请分配组织权限。"));
        assertEquals(2L, id(v, "org"));
        String before = src(v, SYNTHESIS_FRAME);
        // An emptied header field gives the fill-in tip and leaves the address as it was.
        v.setField("currency", null);
        assertTrue(v.notices.contains("tip: 查询条件不能为空，请填写完整。"));
        assertEquals(before, src(v, SYNTHESIS_FRAME));
    }

    @Test
    void filtersRefreshLinkAndSwitchTab() {
        blue(false);
        FormView v = open("tda_decisanlsresvisual_bl");
        // Each of these filters must rebuild the synthesis address, while clearing the payment day
        // must not.
        for (String[] kv : new String[][]{{"paymentday", "2026-11-06"}, {"custsupptype", "customer"}, {"ensuretype", "g"},
                {"comloanrange", "inner"}, {"date", "2026-01"}, {"term", "2026-02"}}) {
            String before = src(v, SYNTHESIS_FRAME);
            v.setField(kv[0], kv[1]);
            assertNotEquals(before, src(v, SYNTHESIS_FRAME), kv[0]);
        }
        String before = src(v, SYNTHESIS_FRAME);
        v.setField("paymentday", null);
        assertEquals(before, src(v, SYNTHESIS_FRAME));
        // Day mode offers seven date choices and keeps the month value; quarter mode offers four
        // terms, and switching the term type to day resets the term to today.
        v.setField("customtype", "day");
        assertEquals(7, ((ComboEdit) control(v, "date")).getComboItems().size());
        assertEquals("2026-01", v.getModel().getValue("date"));
        v.setField("termtype", "quarter");
        assertEquals(4, ((ComboEdit) control(v, "term")).getComboItems().size());
        v.setField("termtype", "day");
        assertEquals(DAY, v.getModel().getValue("term"));
        // Clearing the custom type empties the date value and drops its combo items.
        v.setField("customtype", null);
        assertEquals("", v.getModel().getValue("date"));
        assertNull(((ComboEdit) control(v, "date")).getComboItems());
        // Setting the type to cash moves tabap to the cash tab and renames the top label.
        v.setField("type", "cash");
        assertEquals("cash", ((Tab) control(v, "tabap")).getCurrentTab());
        assertEquals("资金看板", text(v, "labeltopname"));
    }

    @Test
    void dialogsApplyTheirResults() {
        blue(false);
        DynamicObject v3 = rec("bos_org_viewschema");
        rec("bos_org_structure", "view", v3, "org", 3L);
        FormView v = open("tda_decisanlsresvisual_bl");
        // btnset opens user 1's existing default set in edit status.
        v.click("btnset");
        BaseShowParameter p = (BaseShowParameter) v.shown.get(0);
        assertEquals(List.of("tda_userdefaultset", OperationStatus.EDIT, defaultSet(1L).getPkValue()), List.of(p.getFormId(), p.getStatus(), p.getPkId()));
        // Returning a new view, unit 10000 and a theme change applies the view's org 3 and
        // currency 2L, relabels the unit and shows a tip about the theme switch.
        reply(Map.of("orgview", v3, "amountunit", "10000", "changeTheme", "blue"));
        assertEquals(List.of(3L, 2L, "万元"), List.of(id(v, "org"), id(v, "currency"), text(v, "labelamountunit")));
        assertTrue(v.notices.toString().contains("tip: 主题色切换后"));
        // Clicking the org label opens the query-set dialog; the org, date, currency and unit it
        // returns are all applied and relabeled.
        v.click("labelorg");
        assertEquals("tda_userqueryset", v.shown.get(1).getFormId());
        reply(Map.of("org", 2L, "querydate", "2026-11-30", "currency", 2L, "amountunit", "1"));
        assertEquals(List.of(2L, 2L, "华东公司", "2026-11-30", "元"), List.of(id(v, "org"), id(v, "currency"),
                text(v, "labelorg"), text(v, "labelquerydate"), text(v, "labelamountunit")));
        String before = src(v, SYNTHESIS_FRAME);
        v.click("btnrefresh");
        assertNotEquals(before, src(v, SYNTHESIS_FRAME));
        // A stale value stored under 1mainpageid in the tda app cache is overwritten with this
        // page id by the refresh operation.
        AppCache.get("tda").put("1mainpageid", "x");
        v.doOperation("refresh");
        assertEquals(v.getPageId(), AppCache.get("tda").get("1mainpageid", String.class));
    }

    @Test
    void pickersLimitViewsAndPassTheView() {
        FormView v = open("tda_decisanlsresvisual");
        // Only view 2 is offered while the default-view parameter is off; the org picker is given
        // view 2's number fv1, and with no view chosen it offers nothing.
        assertEquals(List.of(2L), rows(v.f7("orgview")));
        assertEquals("fv1", v.f7("org").getFormShowParameter().getCustomParam("orgViewSchemeNumber"));
        v.setField("orgview", null);
        assertEquals(List.of(), rows(v.f7("org")));
        // Turning isenabledefaultorgview on adds view 1 to the view picker.
        rec("bos_appparam", "app", "tda", "paramkey", "isenabledefaultorgview", "paramvalue", "true");
        assertEquals(List.of(1L, 2L), rows(v.f7("orgview")));
    }

    @Test
    void blueCompositeTabsBackgroundAndLinkage() {
        blue(true);
        FormView v = open("tda_resvisual_new");
        // The blue composite form shows the blue hometop background image.
        assertTrue(((Container) control(v, "hometop")).getBackgroundImg().endsWith("/tda_blue_hometop_new.png"));
        // Choosing cash_bl in tabcontroller also switches the inner tabap to cash and renames the
        // top label; a later org change keeps that name.
        v.selectTab("tabcontroller", "cash_bl");
        assertEquals(List.of("cash", "资金看板"), List.of(((Tab) control(v, "tabap")).getCurrentTab(), text(v, "labeltopname")));
        v.setField("org", 2L);
        assertEquals("资金看板", text(v, "labeltopname"));
        // Drains earlier trace entries so that only the dispatch below is compared.
        Trace.take();
        // Only the linkageJump event from reportdesign is dispatched, traced with the blue form id
        // and its JSON; the other event leaves no trace.
        v.customEvent("reportdesign", "linkageJump", "{\"a\":1}");
        v.customEvent("reportdesign", "other", "{}");
        assertEquals(List.of("[tda_declsviewblue_new_bl] analysis dispatch linkageJump {\"a\":1}"), Trace.take());
    }
}
