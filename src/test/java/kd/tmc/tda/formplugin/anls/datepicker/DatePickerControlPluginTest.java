/*
 * Tests the date picker opened from the mobile home form. init sends the home label's current date
 * to the picker control. confirmDate closes the picker and puts the picked date on the label and
 * into the querydate value, and the period label is refreshed. closePicker closes it without
 * changing anything.
 */
package kd.tmc.tda.formplugin.anls.datepicker;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Label;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.TdaTestBase;
import standin.FormView;
import standin.Host;

class DatePickerControlPluginTest extends TdaTestBase {
    @Test
    void initConfirmReturnsDateAndClosePickerReturnsNothing() {
        // One liquidity record for org view 2 and org 1 is present when the period label is
        // checked below.
        rec("tda_liquiditydata", "orgview", 2L, "org", 1L, "bizdate", DateUtils.stringToDate("2026-02-15", "yyyy-MM-dd"));
        FormView home = open("tda_decisanlsresvisual_m");
        Label date = control(home, "querydatelable");
        home.doOperation("selectdate");
        FormView p = Host.top();
        p.customEvent("datepicker", "init", null);
        // The first message the picker sends is {"date":...} holding exactly the home label's
        // text.
        assertEquals("{\"date\":\"" + date.getText() + "\"}", ((CustomControl) control(p, "datepicker")).getSent().get(0).toString());
        p.customEvent("datepicker", "confirmDate", "{\"date\":\"2026-03-31\"}");
        assertTrue(p.isClosed());
        assertEquals("2026-03-31", date.getText());
        // The period label shows 2026-01 from this data while the picked date is 2026-03-31, so it
        // does not simply echo the picked month.
        assertEquals("会计期间：2026-01", ((Label) control(home, "realdatetext")).getText());
        home.doOperation("selectdate");
        p = Host.top();
        p.customEvent("datepicker", "closePicker", null);
        assertTrue(p.isClosed());
        // After closePicker the model still holds 2026-03-31, so the earlier confirm also wrote
        // the model value and closing without a pick does not overwrite it.
        assertEquals("2026-03-31", DateUtils.formatString((java.util.Date) home.getModel().getValue("querydate"), "yyyy-MM-dd"));
    }
}
