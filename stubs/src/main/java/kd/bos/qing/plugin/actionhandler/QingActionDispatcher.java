/* Host stand-in for the host's analysis engine: a dispatched action is only recorded. */
package kd.bos.qing.plugin.actionhandler;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import standin.Trace;

public class QingActionDispatcher {
    public static void dispatch(CustomEventArgs e, IFormView view) {
        Trace.add(view, "analysis dispatch " + e.getEventName() + " " + e.getEventArgs());
    }
}
