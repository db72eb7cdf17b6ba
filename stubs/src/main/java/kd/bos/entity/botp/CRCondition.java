/* Host stand-in: a condition from the condition editor: its description and its filter rows. */
package kd.bos.entity.botp;

import com.alibaba.fastjson.JSONObject;

public class CRCondition {
    private String exprDesc = "";
    private JSONObject filterCondition;

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }

    public JSONObject getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(JSONObject filterCondition) {
        this.filterCondition = filterCondition;
    }
}
