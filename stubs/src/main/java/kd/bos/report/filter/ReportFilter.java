/* Host stand-in: the filter panel of a report. */
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.report.events.SearchEvent;

public class ReportFilter extends Control {
    private final List<SearchListener> listeners = new ArrayList<>();

    public ReportFilter(String key, IFormView view) {
        super(key, view);
    }

    public void addSearchListener(SearchListener listener) {
        listeners.add(listener);
    }

    public void search() {
        for (SearchListener listener : listeners) {
            listener.search(new SearchEvent(this));
        }
    }
}
