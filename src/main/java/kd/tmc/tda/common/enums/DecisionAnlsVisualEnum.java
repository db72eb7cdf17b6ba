/*
 * Pairs each blue-theme board tab key with its display title and looks a title up from a tab key.
 */
package kd.tmc.tda.common.enums;

/**
 * 蓝色主题看板页签（tabcontroller 的页签标识）及其标题
 */
public enum DecisionAnlsVisualEnum {

    LABEL_SYNTHESIS_NEW_BL("synthesis_bl", "综合看板"),
    LABEL_CASH_NEW_BL("cash_bl", "资金看板"),
    LABEL_LIQUIDITY_NEW_BL("liquidity_bl", "流动性看板"),
    LABEL_ARAP_NEW_BL("arap_bl", "应收应付看板");

    private final String key;
    private final String name;

    DecisionAnlsVisualEnum(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans the four constants and compares keys case-sensitively. A null or unknown key gives
     * null; for example, "cash_bl" gives 资金看板.
     */
    public static String getName(String key) {
        for (DecisionAnlsVisualEnum item : values()) {
            if (item.key.equals(key)) {
                return item.name;
            }
        }
        return null;
    }
}
