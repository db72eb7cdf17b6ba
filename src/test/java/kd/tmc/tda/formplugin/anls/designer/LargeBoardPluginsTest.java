/*
 * Tests the large-board edit form and list. The edit form copies its custom parameters into fields
 * and disables the theme fields for version "0". The list shows boards for its bizmenu, acts on
 * one selected board for view, design and config, and needs an add permission to create one.
 * gensql downloads a SQL script and an XML file for the selected board, named from its billno and
 * the ISV and iteration settings.
 */
package kd.tmc.tda.formplugin.anls.designer;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.BillList;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Host;
import standin.Settings;

class LargeBoardPluginsTest extends TdaTestBase {

    /**
     * Saves a board with fixed theme fields and versionidentifier "0", and returns its primary
     * key. Its name is "板" plus the billno, which the list later uses as a caption.
     */
    private static Object board(String billno, String theme) {
        return rec("tda_largeboard", "billno", billno, "name", "板" + billno, "biztheme", theme, "themename", "模板",
                "themecode", "tc", "versionidentifier", "0").getPkValue();
    }

    /**
     * Clears earlier downloads, selects one board, runs gensql, and returns the downloaded file
     * names joined by "|" in the order the map holds them.
     */
    private static String gensql(FormView list, Object pk) {
        list.downloads.clear();
        list.select(pk);
        list.doOperation("gensql");
        return String.join("|", list.downloads.keySet());
    }

    @Test
    void editFormTakesCustomParams() {
        FormView v = open("tda_largeboard", "name", "新板", "parentbillno", "p1", "themename", "模板", "themecode", "tc",
                "biztheme", "tda_cash", "versionidentifier", "0", "bizmenu", "tda_c");
        assertEquals(List.of("新板", "p1", "模板", "tc", "tda_cash"), List.of(v.getModel().getValue("name"),
                v.getModel().getValue("parentbillno"), v.getModel().getValue("themename"),
                v.getModel().getValue("themecode"), v.getModel().getValue("biztheme")));
        assertEquals("[themecode, themename]", v.disabled.toString());
        // The theme combo offers exactly these three values in this order.
        assertEquals("[tda_cash, tda_ccr, tda_credit]", ((ComboEdit) v.getControl("biztheme")).getComboItems()
                .stream().map(i -> i.getValue()).toList().toString());
        assertTrue(open("tda_largeboard", "versionidentifier", "1").disabled.isEmpty());
    }

    @Test
    void listOpensSelectedBoard() {
        Object a = board("lb_a", "tda_cash");
        Object b = board("lb_b", "tda_liquidity");
        board("lb_c", "fcs_x");
        FormView list = Host.openList("tda_largeboard", false, params("bizmenu", "tda"));
        BillList grid = list.getControl("billlistap");
        // With bizmenu tda, the two tda_ boards are listed and the fcs_x one is not.
        assertEquals(2, grid.getRows().size());
        list.doOperation("viewbtn");
        // With no selection, view opens nothing.
        assertTrue(list.shown.isEmpty());
        list.select(a, b);
        // Selecting two boards leaves one selected row, and the captions below show it is lb_a.
        assertEquals(1, grid.getSelectedRows().size());
        list.doOperation("viewbtn");
        list.doOperation("designbtn");
        // View and design both open in a new main tab with the board's billno as configtag and its
        // name as caption; design uses tda_report_design.
        for (FormShowParameter p : list.shown) {
            assertEquals(List.of("lb_a", "板lb_a", ShowType.MainNewTabPage), List.of(p.getCustomParam("configtag"),
                    p.getCaption(), p.getOpenStyle().getShowType()));
        }
        assertEquals("tda_report_design", list.shown.get(1).getFormId());
        list.doOperation("configbtn");
        FormShowParameter p = list.shown.get(2);
        // Config opens the edit form modally at 690 x 285 and passes the board's fields plus the
        // list's bizmenu.
        assertEquals(List.of("tda_largeboard", ShowType.Modal, "690 x 285", "板lb_a", "lb_a", "0", "tda"),
                List.of(p.getFormId(), p.getOpenStyle().getShowType(), p.getOpenStyle().getInlineStyleCss().toString(),
                        p.getCustomParam("name"), p.getCustomParam("parentbillno"),
                        p.getCustomParam("versionidentifier"), p.getCustomParam("bizmenu")));
        // A board saved while the config dialog is open shows in the grid once the dialog closes,
        // giving 3 rows.
        board("lb_d", "tda_gm");
        Host.top().close();
        assertEquals(3, grid.getRows().size());
    }

    @Test
    void newBoardNeedsAddPermission() {
        FormView list = Host.openList("tda_largeboard", false, params("bizmenu", "tda"));
        // Without the permission record, the new button opens nothing.
        list.itemClick("toolbarap", "tblnew");
        assertTrue(list.shown.isEmpty());
        // A permission record is saved for user 1 on the tda_largeboard entity, and afterwards the
        // new button opens the edit form with the list's bizmenu.
        rec("perm_useritem", "user", 1L, "app", "tda", "entity", "tda_largeboard", "permitem", "47156aff000000ac");
        list.itemClick("toolbarap", "tblnew");
        assertEquals("tda", list.shown.get(0).getCustomParam("bizmenu"));
        assertEquals("tda_largeboard", Host.top().getFormShowParameter().getFormId());
    }

    @Test
    void gensqlWritesScriptAndXml() {
        // The ISV and iteration settings shape the file names, and the user name ends up in the
        // script's creator line.
        Settings.set("isv", "isv1");
        Settings.set("iteration", "7");
        RequestContext.get().setUserName("张三");
        Object a = board("lb_a", "tda_cash");
        Object q = board("o'q_b", "tda_cash");
        rec("tda_diagram", "billno", "lb_a", "title", "余额图");
        rec("tda_diagram", "billno", "o'q_b", "title", "引号图");
        FormView list = Host.openList("tda_largeboard", false, params());
        list.doOperation("gensql");
        // Running gensql with nothing selected downloads nothing.
        assertTrue(list.downloads.isEmpty());
        assertEquals("lb_a_X.xml|isv1_1.5.7_lb_a.sql", gensql(list, a));
        String sql = new String(list.downloads.get("isv1_1.5.7_lb_a.sql"), StandardCharsets.UTF_8);
        // The script holds the creator line, inserts for the board and its language table, a
        // commented-out delete of the board's diagrams, and diagram language inserts.
        for (String part : List.of("creator：张三", "INSERT INTO T_TDA_LARGEBOARD (", "INSERT INTO T_TDA_LARGEBOARD_L (",
                "'zh_CN','板lb_a'", "--DELETE FROM t_tda_diagram WHERE FBILLNO= 'lb_a';", "INSERT INTO T_TDA_DIAGRAM_L (")) {
            assertTrue(sql.contains(part), part);
        }
        // Only diagrams with the board's own billno go into the script.
        assertTrue(sql.contains("余额图") && !sql.contains("引号图"));
        assertTrue(new String(list.downloads.get("lb_a_X.xml"), StandardCharsets.UTF_8).contains("余额图"));
        assertEquals("o'q_b_X.xml|isv1_1.5.7_o'q_b.sql", gensql(list, q));
        sql = new String(list.downloads.get("isv1_1.5.7_o'q_b.sql"), StandardCharsets.UTF_8);
        // A quote in the billno stays as it is in the file names but is doubled inside SQL
        // literals, e.g. 'o''q_b'.
        assertTrue(sql.contains("FBILLNO= 'o''q_b';") && sql.contains("引号图") && !sql.contains("余额图"));
    }

    @Test
    void flagNamesFilesOfTheOtherIsv() throws Exception {
        // Captures the quoted word compared with isvId in the list plugin's source, so the test
        // uses the ISV id that code checks for.
        Matcher m = Pattern.compile("\"(\\w+)\"\\.equals\\(isvId\\)").matcher(Files.readString(
                Path.of("src/main/java/kd/tmc/tda/formplugin/anls/designer/LargeBoardListPlugin.java")));
        assertTrue(m.find());
        Settings.set("isv", m.group(1));
        Settings.set("iteration", "7");
        Object[] ids = {board("a_blue_c", "x"), board("a_b_c", "x"), board("h_m_k", "x"), board("solo", "x")};
        FormView list = Host.openList("tda_largeboard", false, params());
        // Expected flags for each billno: a_blue_c gives blue_c, a_b_c gives c, h_m_k gives m_k,
        // and solo stays solo; both file names then use the flag.
        String[] flags = {"blue_c", "c", "m_k", "solo"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(flags[i] + "_X_t_tda_diagram.xml|kd_1.5.7_tda_largeboard_" + flags[i] + ".sql",
                    gensql(list, ids[i]));
        }
    }
}
