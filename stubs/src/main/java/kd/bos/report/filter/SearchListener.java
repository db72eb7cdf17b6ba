/* Host stand-in: listens to report searches. */
package kd.bos.report.filter;

import kd.bos.report.events.SearchEvent;

public interface SearchListener {
    void search(SearchEvent e);
}
