/*
 * Tests the application-scenarios form, which keeps one stored record of account conditions. A new
 * form shows that record, and save updates it instead of adding a second. Clicking a description
 * field opens the condition editor, whose returned JSON fills the hidden tag field and a possibly
 * shortened description. Clearing a description clears its tag and marks the page as changed. Each
 * view button lists the bank accounts matching its tag's filter rows.
 */
package kd.tmc.tda.formplugin.anls.basicparam;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Host;

class BasicParamApplicationPluginTest extends TdaTestBase {
    /**
     * Form id of the application-scenarios form under test.
     */
    static final String F = "tda_application_scenarios";

    /**
     * rows is pasted in raw, so several row() strings joined by commas make several filter rows,
     * and "" makes none. E.g. cond("币别=人民币", row("currency.id", "=", "1")) gives
     * {"exprDesc":"币别=人民币","filterCondition":{"filterRow":[{"fieldName":"currency.id","compareType":"=","value":["1"]}]}}.
     */
    static String cond(String desc, String rows) {
        return "{\"exprDesc\":\"" + desc + "\",\"filterCondition\":{\"filterRow\":[" + rows + "]}}";
    }

    /**
     * Values are joined into a quoted string array without escaping, so no value may contain a
     * double quote.
     */
    static String row(String field, String op, String... values) {
        return "{\"fieldName\":\"" + field + "\",\"compareType\":\"" + op + "\",\"value\":[\""
                + String.join("\",\"", values) + "\"]}";
    }

    /**
     * Clicking the field opens the editor on top of the host stack. Its returned data reaches the
     * form before it closes, and null stands for closing without a choice.
     */
    static void edit(FormView v, String field, Object returned) {
        v.click(field);
        FormView editor = Host.top();
        editor.returnDataToParent(returned);
        editor.close();
    }

    /**
     * Writes the JSON straight into the hidden tag field and clicks the view button. It reads the
     * primary keys of the opened list's grid rows, then closes the list so Host.top is the form
     * again.
     */
    static List<Object> accounts(FormView v, String btn, String tag, String json) {
        v.setField(tag, json);
        v.click(btn);
        List<Object> ids = Host.top().<BillList>getControl("billlistap").getRows().stream()
                .map(r -> r.getPkValue()).collect(Collectors.toList());
        Host.top().close();
        return ids;
    }

    @Test
    void newFormCopiesStoredRecord() {
        FormView blank = open(F);
        // With no stored record, both fields start as empty strings rather than null.
        assertEquals("", blank.getModel().getValue("positionapplyconditiontag"));
        assertEquals("", blank.getModel().getValue("positionapplycondition"));
        String c = cond("币别=人民币", row("currency.id", "=", "1"));
        rec(F, "positionapplycondition", "币别=人民币", "positionapplyconditiontag", c);
        FormView v = open(F);
        assertEquals("币别=人民币", v.getModel().getValue("positionapplycondition"));
        assertEquals(c, v.getModel().getValue("positionapplyconditiontag"));
    }

    @Test
    void saveUpdatesStoredRecord() {
        rec(F, "positionapplycondition", "币别=人民币", "positionapplyconditiontag", cond("币别=人民币", row("currency.id", "=", "1")));
        FormView v = open(F);
        edit(v, "positionapplycondition", cond("币别=美元", row("currency.id", "=", "2")));
        v.doOperation("save");
        // The single row after save shows the existing record was updated, not copied.
        assertEquals(1, QueryServiceHelper.query(F, "id", null).size());
        assertEquals("币别=美元", open(F).getModel().getValue("positionapplycondition"));
    }

    @Test
    void conditionEditorFillsTagAndDescription() {
        FormView v = open(F);
        String c = cond("状态=正常", row("status", "=", "normal"));
        edit(v, "bankapplycondition", c);
        // The first editor opening gets an empty formula, the bank-account entity, header fields
        // only, a hidden expression and a tree that includes currency.
        FormShowParameter p = v.shown.get(0);
        assertEquals("fcs_ctrlcondition", p.getFormId());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals("", p.getCustomParam("formula"));
        assertEquals("bd_accountbanks", p.getCustomParam("entitynumber"));
        assertEquals("true", p.getCustomParam("onlyheadfield"));
        assertEquals("true", p.getCustomParam("hiddenexpression"));
        assertTrue(((String) p.getCustomParam("treenodes")).contains("\"id\":\"currency\""));
        assertEquals(c, v.getModel().getValue("bankapplyconditiontag"));
        assertEquals("状态=正常", v.getModel().getValue("bankapplycondition"));
        // A null return keeps both fields. The second opening passes the current tag as its
        // formula, so the editor starts from the saved condition.
        edit(v, "bankapplycondition", null);
        assertEquals(c, v.shown.get(1).getCustomParam("formula"));
        assertEquals(c, v.getModel().getValue("bankapplyconditiontag"));
        assertEquals("状态=正常", v.getModel().getValue("bankapplycondition"));
    }

    @Test
    void longDescriptionIsCut() {
        FormView v = open(F);
        // fifty is 50 characters. It is kept whole, while 51 characters are cut to the first 40
        // plus six dots, so 50 is the longest description shown in full.
        String fifty = "0123456789".repeat(5);
        edit(v, "abroadapplycondition", cond(fifty, ""));
        assertEquals(fifty, v.getModel().getValue("abroadapplycondition"));
        edit(v, "abroadapplycondition", cond(fifty + "X", ""));
        assertEquals(fifty.substring(0, 40) + "......", v.getModel().getValue("abroadapplycondition"));
    }

    @Test
    void clearingDescriptionClearsTag() {
        FormView v = open(F);
        // Clearing an already empty description records no change, so dataChange stays unset.
        v.setField("dormantapplycondition", "");
        assertNull(v.getPageCache().get("dataChange"));
        edit(v, "dormantapplycondition", cond("休眠", row("status", "=", "dormant")));
        edit(v, "positionapplycondition", cond("正常", row("status", "=", "normal")));
        // Clearing a filled description empties only its own tag, leaves the other condition, and
        // sets dataChange to "true".
        v.setField("dormantapplycondition", "");
        assertEquals("", v.getModel().getValue("dormantapplyconditiontag"));
        assertNotEquals("", v.getModel().getValue("positionapplyconditiontag"));
        assertEquals("true", v.getPageCache().get("dataChange"));
    }

    @Test
    void viewButtonListsMatchingAccounts() {
        long a = (Long) rec("bd_accountbanks", "name", "华东人民币户", "currency", 1L, "org", 2L, "abroad", false).getPkValue();
        rec("bd_accountbanks", "name", "香港美元户", "currency", 2L, "org", 3L, "abroad", true);
        long c = (Long) rec("bd_accountbanks", "name", "集团人民币户", "currency", 1L, "org", 1L, "abroad", false).getPkValue();
        FormView v = open(F);
        // currency.id = 1 matches a and c but not the currency-2 account, and the ids come back in
        // creation order.
        assertEquals(List.of(a, c), accounts(v, "positionbtn", "positionapplyconditiontag", cond("", row("currency.id", "=", "1"))));
        ListShowParameter p = (ListShowParameter) v.shown.get(0);
        assertEquals("bos_list", p.getFormId());
        assertEquals("bd_accountbanks", p.getBillFormId());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals("适用条件银行账户列表", p.getCaption());
        // An empty tag lists no accounts rather than all of them.
        assertEquals(List.of(), accounts(v, "bebtn", "bankapplyconditiontag", ""));
    }

    @Test
    void conditionRowsBecomeListFilter() {
        long a = (Long) rec("bd_accountbanks", "name", "华东人民币户", "org", 2L, "abroad", false).getPkValue();
        long b = (Long) rec("bd_accountbanks", "name", "香港美元户", "org", 3L, "abroad", true).getPkValue();
        rec("bd_accountbanks", "name", "集团人民币户", "org", 1L, "abroad", false);
        FormView v = open(F);
        String t = "abroadapplyconditiontag";
        // Both rows must hold: abroad false and org in 2 or 3 leave only a, because c is org 1 and
        // b is abroad.
        assertEquals(List.of(a), accounts(v, "abroadbtn", t,
                cond("", row("abroad", "=", "false") + "," + row("org.id", "in", "2", "3"))));
        assertEquals(List.of(b), accounts(v, "abroadbtn", t, cond("", row("name", "like", "香港"))));
        // An unknown field or an unparsable tag lists no accounts, without an error.
        assertEquals(List.of(), accounts(v, "abroadbtn", t, cond("", row("nosuch", "=", "x"))));
        assertEquals(List.of(), accounts(v, "abroadbtn", t, "not json"));
    }
}
