/* Host stand-in: a database route; the stand-in has one store. */
package kd.bos.db;

public class DBRoute {
    private final String name;

    public DBRoute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
