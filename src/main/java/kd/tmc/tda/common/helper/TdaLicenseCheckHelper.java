/*
 * Cancels the opening of a form, with a localized message, when the tda application license check
 * fails. With a valid license the event is left untouched.
 */
package kd.tmc.tda.common.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.LicenseServiceHelper;

/**
 * 决策分析应用许可校验
 */
public class TdaLicenseCheckHelper {

    public static void checkTdaLicense(PreOpenFormEventArgs e) {
        if (!LicenseServiceHelper.checkAppLicense("tda")) {
            // Cancelling the event stops the form from opening, and the message set next tells the
            // user why.
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("没有决策分析应用的许可，无法打开该页面。",
                    "TdaLicenseCheckHelper_0", "tmc-tda-common", new Object[0]));
        }
    }
}
