/* Host stand-in: the developer (ISV) of this installation. */
package kd.bos.servicehelper;

public class ISVInfo {
    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
