/*
 * Lists the four date ranges offered by the big-amount bizdate filter, each with the text value
 * that the filter uses.
 */
package kd.tmc.tda.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 大额收支业务日期范围（移动端 bizdate 过滤项的值）
 */
public enum BigAmountBizDateEnum {

    SEVEN_DAY("sevenday"),
    ONE_MONTH("onemonth"),
    TWO_MONTH("twomonth"),
    SIX_MONTH("sixmonth");

    private final String value;

    BigAmountBizDateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Builds a new list on each call, in declaration order, so a caller may change it without
     * touching the enum.
     */
    public static List<String> getValues() {
        List<String> values = new ArrayList<>(values().length);
        for (BigAmountBizDateEnum item : values()) {
            values.add(item.value);
        }
        return values;
    }
}
