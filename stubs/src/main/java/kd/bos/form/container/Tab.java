/* Host stand-in: a tab control; a user's selection calls its listeners, activeTab from code does not. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public Tab(String key, IFormView view, String firstTab) {
        super(key, view);
        this.currentTab = firstTab;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        trace("active", tabKey);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void select(String tabKey) {
        activeTab(tabKey);
        for (TabSelectListener listener : new ArrayList<>(listeners)) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
