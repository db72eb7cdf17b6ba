/* Stand-in for the outside treasury library: ids of the treasury applications. */
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {

    TDA("tda");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
