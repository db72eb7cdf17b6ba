/* Stand-in host internals: what the views did, printed by the runner after each action. */
package standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public final class Trace {
    private static final List<String> LINES = new ArrayList<>();

    private Trace() {
    }

    public static synchronized void add(IFormView view, String line) {
        LINES.add(view == null ? line : "[" + view.getFormShowParameter().getFormId() + "] " + line);
    }

    /** The lines recorded since the last call. */
    public static synchronized List<String> take() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
