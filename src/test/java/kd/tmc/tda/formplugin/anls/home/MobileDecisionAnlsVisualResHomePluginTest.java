/*
 * Checks the mobile decision-analysis home form: its header labels, the accounting-period text,
 * the tab iframe addresses and the pickers its operations open. Header changes refresh the iframes
 * only once the queued callbacks run, so tests call runCallbacks before reading the new address. A
 * tab's iframe gets its address the first time it is selected after a refresh and keeps that
 * address after that. The period shown is the month before the latest liquidity data of the view
 * and org on or before the query date.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Host;

class MobileDecisionAnlsVisualResHomePluginTest extends TdaTestBase {
    static final String F = "tda_decisanlsresvisual_m";
    /**
     * Default set seeded for user 1 before each test; it is used to check which record the
     * settings form edits.
     */
    DynamicObject set;

    /**
     * Parses yyyy-MM-dd text into a Date with DateUtils.
     */
    static Date d(String s) {
        return DateUtils.stringToDate(s, "yyyy-MM-dd");
    }

    static String text(FormView v, String k) {
        return ((Label) control(v, k)).getText();
    }

    static String src(FormView v, String k) {
        return ((IFrame) control(v, k)).getSrc();
    }

    @BeforeEach
    void data() {
        set = rec("tda_userdefaultset", "user", 1L, "orgview", 2L, "amountunit", "10000");
        for (String c : new String[]{"cash", "liquidity"}) {
            rec("tda_qingboard", "control", c, "src", c + "?", "theme", "white", "language", "zh_CN", "enable", true);
        }
        rec("tda_liquiditydata", "orgview", 2L, "org", 1L, "bizdate", d("2020-05-20"));
    }

    @Test
    void openSeedsHeaderLabelsPeriodAndVisibleTab() {
        FormView v = open(F);
        assertEquals("fv1", ((DynamicObject) v.getModel().getValue("orgview")).getString("number"));
        assertEquals("10000", v.getModel().getValue("amountunit"));
        assertEquals("集团", text(v, "orglable"));
        assertEquals("人民币", text(v, "currencylable"));
        assertEquals(DateUtils.formatString(new Date(), "yyyy-MM-dd"), text(v, "querydatelable"));
        // The latest data, dated 2020-05-20, gives the period 2020-04.
        assertEquals("会计期间：2020-04", text(v, "realdatetext"));
        String id = v.getPageId();
        // On open only the visible cash tab gets an address: the board src, then mainpageid,
        // randomStr and parentPageId equal to this page.
        assertTrue(src(v, "cash").matches("cash\\?&mainpageid=" + id + "&randomStr=.+&parentPageId=" + id));
        assertNull(src(v, "liquidity"));
    }

    @Test
    void headerChangesUpdateLabelsAndRefreshAfterCallback() {
        FormView v = open(F);
        // For each change the cash address stays the same until runCallbacks, after which it
        // differs.
        Object[][] changes = {{"org", 3L}, {"currency", 1L}, {"querydate", d("2020-03-15")}, {"amountunit", "1"}};
        for (Object[] c : changes) {
            String s = src(v, "cash");
            v.setField((String) c[0], c[1]);
            assertEquals(s, src(v, "cash"));
            v.runCallbacks();
            assertNotEquals(s, src(v, "cash"), (String) c[0]);
        }
        assertEquals("香港公司", text(v, "orglable"));
        assertEquals("人民币", text(v, "currencylable"));
        assertEquals("2020-03-15", text(v, "querydatelable"));
        // The query date 2020-03-15 comes before the only data row, so the period falls to the
        // month before the query date, 2020-02.
        assertEquals("会计期间：2020-02", text(v, "realdatetext"));
        String s = src(v, "cash");
        // Clearing the org keeps the previous label and causes no refresh.
        v.setField("org", null);
        v.runCallbacks();
        assertEquals("香港公司", text(v, "orglable"));
        assertEquals(s, src(v, "cash"));
    }

    @Test
    void operationsOpenPickersDateAndSettings() {
        FormView v = open(F);
        v.doOperation("selectorg");
        // selectorg opens a modal picker sized 100% by 90% and scoped to view number fv1.
        FormShowParameter p = Host.top().getFormShowParameter();
        assertEquals("Modal 100% x 90% fv1", p.getOpenStyle().getShowType() + " "
                + p.getOpenStyle().getInlineStyleCss() + " " + p.getCustomParam("orgViewSchemeNumber"));
        Host.top().close();
        v.doOperation("selectcurrency");
        assertEquals("bd_currency", ((ListShowParameter) Host.top().getFormShowParameter()).getBillFormId());
        // Choosing currency 2L in the list and closing it relabels the currency.
        Host.top().select(2L);
        Host.top().close();
        assertEquals("美元", text(v, "currencylable"));
        v.doOperation("selectdate");
        v.doOperation("setting");
        v.click("btnsetimg");
        // selectdate, setting and btnsetimg open the date picker and then the mobile default-set
        // form twice; the date picker receives the shown query date and the settings form edits
        // the seeded record.
        assertEquals(List.of("tda_datepicker_m", "tda_userdefaultset_m", "tda_userdefaultset_m"),
                v.shown.stream().map(FormShowParameter::getFormId).toList());
        assertEquals(text(v, "querydatelable"), v.shown.get(0).getCustomParam("queryDate"));
        assertEquals(set.getPkValue(), ((BaseShowParameter) v.shown.get(2)).getPkId());
        // With no view chosen, the org picker gets the range [0L].
        v.setField("orgview", null);
        v.doOperation("selectorg");
        assertEquals(List.of(0L), Host.top().getFormShowParameter().getCustomParam("range"));
    }

    @Test
    void tabGetsAddressOncePerRefreshOnFirstSelection() {
        FormView v = open(F);
        // The first selection of the liquidity tab gives it an address; selecting the tabs again
        // keeps both strings identical.
        v.selectTab("tabap", "tabliquidity");
        String liq = src(v, "liquidity");
        String cash = src(v, "cash");
        assertNotNull(liq);
        v.selectTab("tabap", "tabcash");
        v.selectTab("tabap", "tabliquidity");
        assertSame(cash, src(v, "cash"));
        assertSame(liq, src(v, "liquidity"));
        // After a unit change and its callbacks, only the visible liquidity tab gets a new
        // address. The cash tab keeps its old one until it is next selected, and then keeps the
        // new one.
        v.setField("amountunit", "1");
        v.runCallbacks();
        assertNotEquals(liq, src(v, "liquidity"));
        assertSame(cash, src(v, "cash"));
        v.selectTab("tabap", "tabcash");
        cash = src(v, "cash");
        v.selectTab("tabap", "tabliquidity");
        v.selectTab("tabap", "tabcash");
        assertSame(cash, src(v, "cash"));
    }

    @Test
    void periodIsMonthBeforeLatestDataOfViewAndOrgUpToQueryDate() {
        // Rows for view 1 and for org 2 are ignored, so the query date 2020-08-31 still finds
        // 2020-05-20 and shows 2020-04. The query date 2020-09-30 finds its own row and shows
        // 2020-08, and 2020-03-15 has no earlier data and shows 2020-02.
        rec("tda_liquiditydata", "orgview", 1L, "org", 1L, "bizdate", d("2020-08-10"));
        rec("tda_liquiditydata", "orgview", 2L, "org", 2L, "bizdate", d("2020-08-11"));
        rec("tda_liquiditydata", "orgview", 2L, "org", 1L, "bizdate", d("2020-09-30"));
        FormView v = open(F);
        String[][] cases = {{"2020-08-31", "2020-04"}, {"2020-09-30", "2020-08"}, {"2020-03-15", "2020-02"}};
        for (String[] c : cases) {
            v.setField("querydate", d(c[0]));
            assertEquals("会计期间：" + c[1], text(v, "realdatetext"), c[0]);
        }
    }
}
