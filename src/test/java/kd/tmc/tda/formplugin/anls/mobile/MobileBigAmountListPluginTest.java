/*
 * Checks the mobile big-amount list: which records it keeps for the org, query date and source
 * setting, how it shows converted amounts, and where its bizdate filter windows start relative to
 * the query date. list opens the list with JSON id objects for view, org and currency plus the
 * query date and unit. ids applies one bizdate filter value and returns the remaining primary keys
 * in list order.
 */
package kd.tmc.tda.formplugin.anls.mobile;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Host;
import standin.Trace;

class MobileBigAmountListPluginTest extends TdaTestBase {
    static final String E = "tda_bigamount";

    /**
     * Seeds one big-amount record whose bill number is built from date, org and entity, and
     * returns its id.
     */
    static long big(String entity, long org, String date, long currency, int debit, int credit) {
        return (Long) rec(E, "entityname", entity, "billno", "B" + date + org + entity, "org", org, "bizdate", date,
                "currency", currency, "debitamount", debit, "creditamount", credit).getPkValue();
    }

    /**
     * Every list here is for view 2, org 1, currency 1 and query date 2024-03-15; only the unit
     * varies.
     */
    static FormView list(String unit) {
        return Host.openList(E, true, params("orgview", JSON.parse("{\"id\":2}"), "org", JSON.parse("{\"id\":1}"),
                "currency", JSON.parse("{\"id\":1}"), "querydate", "2024-03-15", "amountunit", unit));
    }

    static List<DynamicObject> rows(FormView v) {
        return v.<BillList>getControl("billlistap").getRows();
    }

    static List<Object> ids(FormView v, String value) {
        v.filter("bizdate", value);
        return rows(v).stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void listShowsConvertedAmountsOfOrgTree() {
        // Getter way 0 takes the cas pay and receive bills; the rate 7.1 converts currency 2 into
        // currency 1.
        rec("tda_bigamountset", "bigamountgetterway", "0");
        rec("bd_exrate", "fromcurrency", 2L, "tocurrency", 1L, "effectdate", "2024-01-01", "rate", "7.1");
        long out = (Long) rec("bos_org", "name", "外部").getPkValue();
        // The out-of-tree org, the date after 2024-03-15 and the row with both amounts zero are
        // each dropped, leaving the org 2 and org 3 rows.
        big("cas_paybill", 2, "2024-03-15", 1, 123456000, 0);
        big("cas_recbill", 3, "2024-03-14", 2, 0, 20000);
        big("cas_paybill", out, "2024-03-14", 1, 5000, 0);
        big("cas_paybill", 2, "2024-03-16", 1, 5000, 0);
        big("cas_paybill", 2, "2024-03-14", 1, 0, 0);
        List<DynamicObject> rows = rows(list("10000"));
        // The billno column shows the converted amount: 123,456,000 ÷ 10,000 = 12,345.60, and
        // 20,000 × 7.1 ÷ 10,000 = 14.20. The credit field itself holds 20,000 ÷ 10,000 = 2.00.
        assertEquals(List.of("12,345.60", "14.20"), rows.stream().map(r -> r.get("billno")).collect(Collectors.toList()));
        assertEquals("12345.60", rows.get(0).getBigDecimal("debitamount").toPlainString());
        assertEquals("2.00", rows.get(1).getBigDecimal("creditamount").toPlainString());
    }

    @Test
    void listKeepsSourcesOfGetterWay() {
        DynamicObject set = rec("tda_bigamountset", "bigamountgetterway", "0");
        long pay = big("cas_paybill", 1, "2024-03-15", 1, 100, 0);
        long recBill = big("cas_recbill", 1, "2024-03-14", 1, 0, 100);
        long bei = big("bei_transdetail", 1, "2024-03-13", 1, 100, 0);
        big("cas_agentpaybill", 1, "2024-03-12", 1, 100, 0);
        // Way 0 keeps the pay and receive bills but not cas_agentpaybill; rewriting the same set
        // to way 1 keeps only bei_transdetail.
        assertEquals(List.of(pay, recBill), ids(list("1"), "sevenday"));
        rec("tda_bigamountset", "id", set.getPkValue(), "bigamountgetterway", "1");
        assertEquals(List.of(bei), ids(list("1"), "sevenday"));
    }

    @Test
    void dateFilterLimitsRangeToQueryDate() {
        rec("tda_bigamountset", "bigamountgetterway", "0");
        long d0315 = big("cas_paybill", 2, "2024-03-15", 1, 1, 0);
        long d0308 = big("cas_paybill", 2, "2024-03-08", 1, 1, 0);
        long d0307 = big("cas_paybill", 2, "2024-03-07", 1, 1, 0);
        long d0301 = big("cas_paybill", 2, "2024-03-01", 1, 1, 0);
        long d0229 = big("cas_paybill", 2, "2024-02-29", 1, 1, 0);
        long d0201 = big("cas_paybill", 2, "2024-02-01", 1, 1, 0);
        long d0131 = big("cas_paybill", 2, "2024-01-31", 1, 1, 0);
        long d1001 = big("cas_paybill", 2, "2023-10-01", 1, 1, 0);
        long d0930 = big("cas_paybill", 2, "2023-09-30", 1, 1, 0);
        Trace.take();
        FormView v = list("1");
        // The list opens with sevenday as the default of four bizdate options.
        assertTrue(Trace.take().contains("[bos_list] filter bizdate default sevenday options [sevenday, onemonth, twomonth, sixmonth]"));
        assertEquals(List.of(d0315, d0308), rows(v).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // From 2024-03-15, sevenday reaches 03-08 but not 03-07, onemonth starts at 03-01 and
        // twomonth at 02-01. sixmonth starts at 2023-10-01, and lastyear also takes 2023-09-30.
        // Results run newest first.
        assertEquals(List.of(d0315, d0308), ids(v, "sevenday"));
        assertEquals(List.of(d0315, d0308, d0307, d0301), ids(v, "onemonth"));
        assertEquals(List.of(d0315, d0308, d0307, d0301, d0229, d0201), ids(v, "twomonth"));
        assertEquals(List.of(d0315, d0308, d0307, d0301, d0229, d0201, d0131, d1001), ids(v, "sixmonth"));
        assertEquals(List.of(d0315, d0308, d0307, d0301, d0229, d0201, d0131, d1001, d0930), ids(v, "lastyear"));
    }
}
