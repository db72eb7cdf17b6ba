package kd.tmc.tda.common.helper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

/**
 * 决策分析公共方法
 */
public class TdaCommonHelper {

    /** 默认资金组织视图 */
    public static final Long DEFAULT_FUN_ORG_VIEW_ID = 1L;

    /**
     * The current user's tda_userdefaultset record, fully loaded, or null.
     */
    public static DynamicObject getCurrentUserDefaultSet() {
        return loadFull("tda_userdefaultset", new QFilter("user", "=", RequestContext.get().getCurrUserId()));
    }

    /**
     * The first record of the entity under the filter, fully loaded, or null.
     */
    public static DynamicObject loadFull(String entity, QFilter filter) {
        DynamicObject row = QueryServiceHelper.queryOne(entity, "id", filter.toArray());
        return row == null ? null : BusinessDataServiceHelper.loadSingle(row.getLong("id"), entity);
    }

    /**
     * The topmost org of the view's structure that the current user is permitted on, or null.
     */
    public static Long getRootPermOrgIdByOrgView(Long orgViewId) {
        if (orgViewId == null || orgViewId == 0L) {
            return null;
        }
        Set<Long> permOrgIds = new HashSet<>();
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        for (DynamicObject perm : QueryServiceHelper.query("perm_userorg", "org", userFilter.toArray())) {
            permOrgIds.add(perm.getLong("org.id"));
        }
        String rootId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        if (rootId == null) {
            return null;
        }
        // Breadth-first from the root: the topmost permitted org comes first.
        for (Long orgId : TmcOrgDataHelper.getAllSubordinateOrgsForCache(orgViewId, Collections.singletonList(Long.valueOf(rootId)), true)) {
            if (permOrgIds.contains(orgId)) {
                return orgId;
            }
        }
        return null;
    }

    public static Long getDefaultCurrencyByOrg(Long orgId) {
        return orgId == null ? null : AmountTransHelper.getOrgBaseCurrency(orgId);
    }

    /**
     * Calls the public method (declared or inherited) of that name whose parameters accept the
     * arguments; null when the target has no such method.
     */
    public static Object invokeMethod(Object target, String methodName, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), params)) {
                try {
                    return method.invoke(target, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The id held by a header value: a record, a JSON object or map with "id", a number or a
     * numeric text; null otherwise.
     */
    public static Long toId(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        } else if (value instanceof Map) {
            value = ((Map<?, ?>) value).get("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+")) {
            return Long.valueOf(((String) value).trim());
        }
        return null;
    }
}
