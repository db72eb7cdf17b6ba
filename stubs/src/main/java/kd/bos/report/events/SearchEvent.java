/* Host stand-in: a search on a report filter. */
package kd.bos.report.events;

import java.util.EventObject;

public class SearchEvent extends EventObject {
    public SearchEvent(Object source) {
        super(source);
    }
}
