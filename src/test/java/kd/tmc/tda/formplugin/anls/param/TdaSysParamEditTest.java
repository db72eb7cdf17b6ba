/*
 * Checks the system-parameter form tda_sysparam: it opens on the first stored record, and its
 * cache buttons make cached reads see records stored after the first read. The helpers at the
 * bottom read exchange rates, analysis versions and subordinate orgs through caching helpers. A
 * stale value shows the cache still holds the earlier answer, and a fresh one shows the button
 * cleared it. Each button click is expected to add one success notice to the view.
 */
package kd.tmc.tda.formplugin.anls.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.tda.TdaTestBase;
import kd.tmc.tda.common.cache.CacheManager;
import standin.FormView;

class TdaSysParamEditTest extends TdaTestBase {

    /**
     * With no record the name field is empty; with p1 and p2 stored, the form is expected to show
     * p1, the first record stored, not the last.
     */
    @Test
    void editsFirstStoredRecordElseBlank() {
        assertNull(open("tda_sysparam").getModel().getValue("name"));
        rec("tda_sysparam", "name", "p1");
        rec("tda_sysparam", "name", "p2");
        assertEquals("p1", open("tda_sysparam").getModel().getValue("name"));
    }

    @Test
    void clearCacheRereadsRatesVersionsAndDataSets() {
        // The first rate() call caches 7, so the record of 8 stored next stays unseen until a
        // button clears the rate cache; compareTo keeps the check independent of BigDecimal scale.
        rec("bd_exrate", "fromcurrency", 2L, "tocurrency", 1L, "effectdate", new Date(), "rate", new BigDecimal("7"));
        assertEquals(0, new BigDecimal(7).compareTo(rate()));
        rec("bd_exrate", "fromcurrency", 2L, "tocurrency", 1L, "effectdate", new Date(), "rate", new BigDecimal("8"));
        CacheManager.putDataSet("k", List.of());
        // versions() is read before v1 is stored, so the cached count of 0 is expected to hold
        // until the cache is cleared.
        assertEquals(0, versions());
        rec("tda_decisanlsversion", "name", "v1");
        assertEquals(0, new BigDecimal(7).compareTo(rate()));
        assertEquals(0, versions());
        // The org list is read before org 2 is put under org 1, and the same list is expected
        // after the general clear, so that button is expected to leave the org cache alone.
        List<Long> orgs = subOrgs();
        rec("bos_org_structure", "view", 1L, "org", 2L, "parent", 1L);

        FormView v = open("tda_sysparam");
        // One click is expected to refresh the rate to 8, drop the data set under key k and reload
        // the version count as 1.
        v.click("clearcachebtn");
        assertEquals(0, new BigDecimal(8).compareTo(rate()));
        assertNull(CacheManager.getDataSet("k"));
        assertEquals(1, versions());
        assertEquals(orgs, subOrgs());
        assertEquals(List.of("success: success"), v.notices);
    }

    /**
     * The org button is expected to refresh only the org list, now orgs 1 and 2, and leave the
     * rate at 7; the rate button then gives 8.
     */
    @Test
    void orgAndRateButtonsClearTheirOwnCache() {
        assertEquals(List.of(1L), subOrgs());
        rec("bos_org_structure", "view", 1L, "org", 2L, "parent", 1L);
        rec("bd_exrate", "fromcurrency", 2L, "tocurrency", 1L, "effectdate", new Date(), "rate", new BigDecimal("7"));
        assertEquals(0, new BigDecimal(7).compareTo(rate()));
        rec("bd_exrate", "fromcurrency", 2L, "tocurrency", 1L, "effectdate", new Date(), "rate", new BigDecimal("8"));
        assertEquals(List.of(1L), subOrgs());
        FormView v = open("tda_sysparam");
        v.click("clearorgcachebtn");
        assertEquals(List.of(1L, 2L), subOrgs());
        assertEquals(0, new BigDecimal(7).compareTo(rate()));
        v.click("clearratecachebtn");
        assertEquals(0, new BigDecimal(8).compareTo(rate()));
        assertEquals(List.of("success: success", "success: success"), v.notices);
    }

    /**
     * Today's rate from currency 2 to currency 1, the pair the tests store in bd_exrate.
     */
    private static BigDecimal rate() {
        return TmcBusinessBaseHelper.getExchangeRateFromCache(2L, 1L, 1L, new Date());
    }

    /**
     * Number of tda_decisanlsversion rows the cached loader returns.
     */
    private static int versions() {
        return TmcDataServiceHelper.loadFromCache("tda_decisanlsversion", "name", null).size();
    }

    /**
     * Subordinates of org 1 through the cached org helper; at the start of a test it is expected
     * to give only org 1.
     */
    private static List<Long> subOrgs() {
        return TmcOrgDataHelper.getAllSubordinateOrgsForCache(1L, List.of(1L), true);
    }
}
