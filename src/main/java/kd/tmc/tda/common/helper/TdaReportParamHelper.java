package kd.tmc.tda.common.helper;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormViewManager;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 报表页面与主页面（驾驶舱）的关联
 */
public class TdaReportParamHelper {

    /**
     * The open page named by the custom param mainpageid, else by the user's mainpageid in the
     * tda app cache; null when none is open.
     */
    public static IFormView getMainPageView(FormShowParameter showParameter) {
        Object pageId = showParameter == null ? null : showParameter.getCustomParam("mainpageid");
        if (EmptyUtil.isEmpty(pageId)) {
            pageId = AppCache.get("tda").get(RequestContext.get().getCurrUserId() + "mainpageid", String.class);
        }
        return EmptyUtil.isEmpty(pageId) ? null : FormViewManager.getView(pageId.toString());
    }

    public static void setMainPageViewId(Map<String, Object> paramMap, IFormView mainView) {
        if (paramMap != null && mainView != null) {
            paramMap.put("mainpageid", mainView.getPageId());
        }
    }
}
