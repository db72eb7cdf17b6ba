/* Stand-in host internals: opens forms and lists and keeps the open views by page id. */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

public final class Host {
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();

    private Host() {
    }

    public static FormView view(String pageId) {
        return VIEWS.get(pageId);
    }

    public static Collection<FormView> views() {
        return new ArrayList<>(VIEWS.values());
    }

    /** The most recently opened view still open. */
    public static FormView top() {
        List<FormView> views = new ArrayList<>(VIEWS.values());
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static void register(FormView view) {
        VIEWS.put(view.getPageId(), view);
    }

    static void unregister(FormView view) {
        VIEWS.remove(view.getPageId());
    }

    /** Closes nothing, forgets every view (tests start afresh). */
    public static void reset() {
        VIEWS.clear();
    }

    public static FormView show(FormShowParameter param, FormView parent, boolean mobile) {
        FormView view = new FormView(param, parent, mobile);
        return view.preOpen() ? view.start() : null;
    }

    public static FormView open(String formId, Map<String, Object> params) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getCustomParams().putAll(params);
        return show(param, null, false);
    }

    public static FormView openList(String entity, boolean mobile, Map<String, Object> params) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId(entity);
        param.getCustomParams().putAll(params);
        return show(param, null, mobile);
    }
}
