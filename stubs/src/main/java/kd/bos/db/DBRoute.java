/* Host stand-in: a database route; the stand-in has one store. */
package kd.bos.db;

public class DBRoute {
    public DBRoute(String name) {
    }
}
