/* Host stand-in: set-up of the filter bar of a mobile list. */
package kd.bos.form.events;

import java.util.EventObject;

public class MobFilterSortInitArgs extends EventObject {
    private final kd.bos.filter.MobFilterSortInitEvent event;

    public MobFilterSortInitArgs(Object source, kd.bos.filter.MobFilterSortInitEvent event) {
        super(source);
        this.event = event;
    }

    public kd.bos.filter.MobFilterSortInitEvent getMobFilterSortInitEvent() {
        return event;
    }
}
