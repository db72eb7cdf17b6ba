/*
 * Base for the module's tests. Before each test it resets the Db store and the Host, clears the
 * org, rate, data-set and per-entity caches, puts the request context back to org 0 with no user
 * agent, and runs the seed script. The helpers save records from key/value pairs, build ordered
 * parameter maps, and open forms through Host.
 */
package kd.tmc.tda;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.OrgCacheManager;
import kd.tmc.fbp.common.helper.RateCacheManager;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tda.common.cache.CacheManager;
import standin.Db;
import standin.FormView;
import standin.Host;
import standin.Meta;
import standin.Trace;

/** Every test starts on a fresh store holding examples/seed.sql, as user 1. */
public abstract class TdaTestBase {
    @BeforeEach
    void freshStore() throws Exception {
        Db.reset();
        Host.reset();
        // Cleared so values cached by an earlier test cannot leak into this one, e.g. data-set
        // rows cached under a service id and header values.
        OrgCacheManager.clearOrgCache();
        RateCacheManager.clearRateCache();
        CacheManager.clearDataSetCache();
        // Drops the cached entries of every entity type the metadata knows.
        Meta.all().forEach(m -> TmcDataServiceHelper.removeCache(m.type()));
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(0L);
        // No user agent is set by default; tests that need a phone or tablet agent set one
        // themselves.
        RequestContext.get().setUserAgent(null);
        // The seed runs after every reset, so each test starts from the same rows.
        Db.runScript(Path.of("examples/seed.sql"));
        Trace.take();
    }

    /** Saves a record of the entity with the given key/value pairs. */
    protected static DynamicObject rec(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments alternate field name and value; an odd count fails on the missing value. The
        // record is saved at once, so forms opened afterwards see it.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    protected static Map<String, Object> params(Object... keyValues) {
        // A LinkedHashMap keeps the given order; a repeated key keeps its last value.
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    protected static FormView open(String formId, Object... keyValues) {
        // Pairs become the form's custom parameters, e.g. open(F, "configtag", "lb").
        return Host.open(formId, params(keyValues));
    }

    /**
     * The type is cast only at the call site, so asking for the wrong control type fails where the
     * result is used.
     */
    protected static <T extends Control> T control(FormView view, String key) {
        return view.getControl(key);
    }
}
