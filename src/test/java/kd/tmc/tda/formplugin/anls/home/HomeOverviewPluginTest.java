/*
 * Checks the home overview card. Opening through open is refused without a licence, while a card
 * started through behindCheck shows a title, a header text built from org, date, currency and
 * unit, and an iframe address. A private query-date helper is reached by reflection and checked
 * for day truncation.
 */
package kd.tmc.tda.formplugin.anls.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.IFrame;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Trace;

public class HomeOverviewPluginTest extends TdaTestBase {
    private static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Builds a show parameter carrying the key-value custom params and starts the view from it
     * directly, so the licence refusal that open meets does not stop it.
     */
    public static FormView behindCheck(String formId, Object... kv) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        p.getCustomParams().putAll(params(kv));
        return new FormView(p, null, false).start();
    }

    @Test
    void licenceRefusesOpen() {
        assertNull(open("tda_newhome"));
        assertTrue(Trace.take().contains("[tda_newhome] open refused MainNewTabPage: 没有决策分析应用的许可，无法打开该页面。"));
    }

    @Test
    void cardShowsHomeParamsAndFrame() {
        FormView v = behindCheck("tda_newhome");
        assertEquals("资金概览", v.getModel().getValue("label"));
        // With no saved set, the header shows the default unit name; after a unit 10000 set is
        // saved, only that part changes.
        assertEquals("（集团 | " + DAY + " | 人民币 | 亿元）", v.getModel().getValue("value"));
        String src = ((IFrame) control(v, "iframeap")).getSrc();
        // The default address carries fromhome=true, the home config tag, a UUID-shaped randomStr
        // and this page id.
        assertTrue(src.matches("\\.\\?formId=tda_rp_design_show&fromhome=true&configtag=tda_anls_home&randomStr=[-0-9a-f]{36}&mainpageid=" + v.getPageId()), src);

        // A board for iframehome_new replaces the default address: its src h?a=1 gets randomStr
        // and mainpageid appended.
        rec("tda_qingboard", "control", "iframehome_new", "src", "h?a=1");
        rec("tda_userdefaultset", "user", 1L, "orgview", 2L, "amountunit", "10000");
        v = behindCheck("tda_newhome");
        assertEquals("（集团 | " + DAY + " | 人民币 | 万元）", v.getModel().getValue("value"));
        src = ((IFrame) control(v, "iframeap")).getSrc();
        assertTrue(src.matches("h\\?a=1&randomStr=[-0-9a-f]{36}&mainpageid=" + v.getPageId()), src);
    }

    @Test
    void queryDateParsing() throws Exception {
        // With no querydate, getQueryDate gives today at midnight; a string or Date value is cut
        // to the start of its day, so 2024-03-05 13:45:10 becomes 2024-03-05 00:00:00.
        Method m = HomeOverviewPlugin.class.getDeclaredMethod("getQueryDate", Map.class);
        m.setAccessible(true);
        Object plugin = new HomeOverviewPlugin();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> map = new HashMap<>();
        assertEquals(f.parse(DAY + " 00:00:00"), m.invoke(plugin, map));
        map.put("querydate", "2024-03-05 13:45:10");
        assertEquals(f.parse("2024-03-05 00:00:00"), m.invoke(plugin, map));
        map.put("querydate", f.parse("2024-03-06 08:00:00"));
        assertEquals(f.parse("2024-03-06 00:00:00"), m.invoke(plugin, map));
    }
}
