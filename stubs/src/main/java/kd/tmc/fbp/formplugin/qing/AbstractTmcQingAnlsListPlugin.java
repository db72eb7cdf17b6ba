/* Stand-in for the outside treasury library: the base of analysis report plugins; sets default query
   values on new data and checks the model's values before a query. */
package kd.tmc.fbp.formplugin.qing;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractTmcQingAnlsListPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initDefaultQueryParam(new ReportQueryParam());
    }

    /** Puts the default filter values into the model; nothing by default. */
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    /** False stops the query; true by default. */
    protected boolean verifyQueryParam(Map<String, Object> paramMap) {
        return true;
    }

    /** Runs before the report query; nothing by default. */
    public void beforeQuery(ReportQueryParam queryParam) {
    }

    /**
     * Called by the report view on a search: passes the model's field values to verifyQueryParam
     * and, when they pass, calls beforeQuery. Returns whether the query goes on.
     */
    public boolean query(ReportQueryParam queryParam) {
        var model = getModel();
        Map<String, Object> paramMap = new LinkedHashMap<>();
        for (IDataEntityProperty prop : model.getDataEntityType().getProperties()) {
            paramMap.put(prop.getName(), model.getValue(prop.getName()));
        }
        if (!verifyQueryParam(paramMap)) {
            return false;
        }
        beforeQuery(queryParam);
        return true;
    }
}
