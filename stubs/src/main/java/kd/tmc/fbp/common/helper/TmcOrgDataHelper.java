/* Stand-in for the outside treasury library: org views a user may use, a view's root org and the
   orgs below given orgs in a view's structure (cached). */
package kd.tmc.fbp.common.helper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import standin.RowSet;

public final class TmcOrgDataHelper {

    /** (view, orgs, includeSelf) -> subordinate org ids; emptied by OrgCacheManager. */
    private static final Map<List<Object>, List<Long>> SUB_ORG_CACHE = new ConcurrentHashMap<>();

    private TmcOrgDataHelper() {
    }

    static void clearCache() {
        SUB_ORG_CACHE.clear();
    }

    /** Column "id": every org view (by id) whose structure holds an org the user is permitted on. */
    public static DataSet getAuthorizedBankOrgViewDataSet(long userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject perm : QueryServiceHelper.query("perm_userorg", "org",
                new QFilter[]{new QFilter("user", "=", userId)})) {
            Long orgId = idOf(perm.getDynamicObject("org"));
            if (orgId != null) {
                orgIds.add(orgId);
            }
        }
        if (!orgIds.isEmpty()) {
            Set<Long> viewIds = new LinkedHashSet<>();
            for (DynamicObject node : QueryServiceHelper.query("bos_org_structure", "view",
                    new QFilter[]{new QFilter("org", "in", new ArrayList<>(orgIds))})) {
                Long viewId = idOf(node.getDynamicObject("view"));
                if (viewId != null) {
                    viewIds.add(viewId);
                }
            }
            if (!viewIds.isEmpty()) {
                for (DynamicObject view : QueryServiceHelper.query("bos_org_viewschema", "id",
                        new QFilter[]{new QFilter("id", "in", new ArrayList<>(viewIds))})) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", view.getPkValue());
                    rows.add(row);
                }
            }
        }
        return new RowSet(rows);
    }

    /**
     * The id of the view's root org (its structure row without parent) as a String, null when
     * there is none.
     */
    public static String getOrgRootId(Long orgViewId) {
        if (orgViewId == null) {
            return null;
        }
        QFilter filter = new QFilter("view", "=", orgViewId).and(new QFilter("parent", "is null", null));
        for (DynamicObject node : QueryServiceHelper.query("bos_org_structure", "org", filter.toArray())) {
            Long orgId = idOf(node.getDynamicObject("org"));
            if (orgId != null) {
                return String.valueOf(orgId);
            }
        }
        return null;
    }

    /** The given orgs (when includeSelf) and every org below them in the view's structure. */
    public static List<Long> getAllSubordinateOrgsForCache(Long orgViewId, List<Long> orgIds, boolean includeSelf) {
        List<Long> seeds = orgIds == null ? new ArrayList<>() : new ArrayList<>(orgIds);
        List<Object> key = Arrays.asList(orgViewId, seeds, includeSelf);
        List<Long> cached = SUB_ORG_CACHE.get(key);
        if (cached == null) {
            cached = List.copyOf(collectSubordinates(orgViewId, seeds, includeSelf));
            SUB_ORG_CACHE.put(key, cached);
        }
        return new ArrayList<>(cached);
    }

    private static Set<Long> collectSubordinates(Long orgViewId, List<Long> seeds, boolean includeSelf) {
        Map<Long, List<Long>> children = new HashMap<>();
        if (orgViewId != null) {
            for (DynamicObject node : QueryServiceHelper.query("bos_org_structure", "org,parent",
                    new QFilter[]{new QFilter("view", "=", orgViewId)})) {
                Long orgId = idOf(node.getDynamicObject("org"));
                Long parentId = idOf(node.getDynamicObject("parent"));
                if (orgId != null && parentId != null) {
                    children.computeIfAbsent(parentId, p -> new ArrayList<>()).add(orgId);
                }
            }
        }
        Set<Long> result = new LinkedHashSet<>();
        Set<Long> visited = new LinkedHashSet<>();
        Deque<Long> queue = new ArrayDeque<>();
        for (Long seed : seeds) {
            if (seed != null && visited.add(seed)) {
                if (includeSelf) {
                    result.add(seed);
                }
                queue.add(seed);
            }
        }
        while (!queue.isEmpty()) {
            for (Long child : children.getOrDefault(queue.poll(), List.of())) {
                result.add(child);
                if (visited.add(child)) {
                    queue.add(child);
                }
            }
        }
        return result;
    }

    static Long idOf(DynamicObject obj) {
        if (obj == null || obj.getPkValue() == null) {
            return null;
        }
        return ((Number) obj.getPkValue()).longValue();
    }
}
