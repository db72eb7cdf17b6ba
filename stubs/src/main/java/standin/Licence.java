/* Stand-in for the host's licence service: it always refuses. */
package standin;

public final class Licence {
    private Licence() {
    }

    public static boolean check(String app) {
        return false;
    }
}
