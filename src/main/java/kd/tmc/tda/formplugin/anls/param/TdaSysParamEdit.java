/*
 * Backs the tda_sysparam system-parameter form. When new data is created, it swaps the blank
 * record for the first stored parameter record, so the form edits that record. It also registers
 * cache-clearing buttons that reset the dataset, version-entity, rate and org caches.
 */
package kd.tmc.tda.formplugin.anls.param;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.OrgCacheManager;
import kd.tmc.fbp.common.helper.RateCacheManager;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tda.common.cache.CacheManager;

public class TdaSysParamEdit extends AbstractBasePlugIn {
    private static final String CLEARCACHEBTN = "clearcachebtn";
    private static final String CLEAR_ORG_CACHE_BTN = "clearorgcachebtn";
    private static final String CLEAR_RATE_CACHE_BTN = "clearratecachebtn";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All three button keys are registered, so each of them reaches click.
        this.addClickListeners(new String[] {CLEARCACHEBTN,CLEAR_ORG_CACHE_BTN, CLEAR_RATE_CACHE_BTN});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        String clickKey = ((Control) evt.getSource()).getKey();
        // The general button clears the dataset cache, the tda_decisanlsversion entity cache and
        // the rate cache together; the org and rate buttons clear their own cache.
        if (CLEARCACHEBTN.equals(clickKey)) {
            CacheManager.clearDataSetCache();
            TmcDataServiceHelper.removeCache(MetadataServiceHelper.getDataEntityType("tda_decisanlsversion"));
            RateCacheManager.clearRateCache();
        } else if (CLEAR_ORG_CACHE_BTN.equals(clickKey)) {
            OrgCacheManager.clearOrgCache();
        } else if (CLEAR_RATE_CACHE_BTN.equals(clickKey)) {
            RateCacheManager.clearRateCache();
        }
        // A success notice is shown after every registered click.
        this.getView().showSuccessNotification("success");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IBillModel model = (IBillModel) this.getModel();

        // The null filter returns every tda_sysparam id, but only the first one is used.
        DynamicObjectCollection sysParamInits = QueryServiceHelper.query("tda_sysparam", "id", null);
        // When no parameter record exists, the form keeps its blank new data.
        if (sysParamInits.size() > 0) {
            String id = sysParamInits.get(0).getString("id");
            DynamicObject servConfInit = TmcDataServiceHelper.loadSingle(id, "tda_sysparam");
            // Loading by primary key replaces the new data in the model with the stored record.
            model.load(servConfInit.getPkValue());
        }
    }
}
