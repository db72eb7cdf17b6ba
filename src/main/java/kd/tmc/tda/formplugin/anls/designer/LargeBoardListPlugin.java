/*
 * Drives the large-board tab list: it limits rows to the opener's bizmenu theme, forces single
 * selection, and turns row operations into actions on the one selected board. Preview, config and
 * design all go through openSelectedLargeBoardPage, which re-reads the row from tda_largeboard and
 * opens a target form with it. The add-new toolbar item opens an empty tda_largeboard form after a
 * permission check. The gensql operation builds a preinsert SQL script for the board, its diagrams
 * and their zh_CN text rows, then downloads it together with an XML export.
 */
package kd.tmc.tda.formplugin.anls.designer;

import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptBuilder;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.GenSqlHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
* @description 大屏看板标签页列表插件
*/ 

public class LargeBoardListPlugin extends AbstractTmcBillBaseList {

    private static final String BTN_VIEW = "viewbtn"; // 预览
    private static final String BTN_CONFIG = "configbtn"; // 配置
    private static final String BTN_DESIGN = "designbtn"; // 设计
    private static final String KEY_TBLREFRESH = "tblrefresh"; // 刷新
    private static final String BTN_GENSQL = "gensql";// 生成sql
    public static final String BTN_ADDNEW = "tblnew";// 新增指标
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Click listeners are registered for the row buttons, but the actions run in
        // afterDoOperation, keyed by operation key, so the operation keys must equal these button
        // keys.
        this.addClickListeners(BTN_VIEW, BTN_CONFIG, BTN_DESIGN, BTN_GENSQL);
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void setFilter(SetFilterEvent e) { // NOSONAR
        super.setFilter(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object bizMenu = formShowParameter.getCustomParam("bizmenu");
        if (EmptyUtil.isNoEmpty(bizMenu)) {
            // 如果标签带入菜单业务主题，则按照菜单业务主题过滤下面的标签页
            bizMenu = String.valueOf(bizMenu);
            // The theme is turned into a string and joined with "_%" to form a like pattern on
            // biztheme; bizmenu "fin" gives biztheme like "fin_%".
            QFilter qFilter = new QFilter("biztheme", "like", bizMenu + "_%");
            e.getQFilters().add(qFilter);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 设置单选，控制批量操作
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        // Single selection matters because every action here reads only getCurrentSelectedRowInfo,
        // the one current row.
        formShowParameter.setMultiSelect(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        switch (opKey) {
        case BTN_VIEW:
            openSelectedLargeBoardPage("tda_rp_design_show");
            break;
        case BTN_CONFIG:
            openSelectedLargeBoardPage("tda_largeboard");
            break;
        case BTN_DESIGN:
            openSelectedLargeBoardPage("tda_report_design");
            break;
        case BTN_GENSQL:
            this.genLargeBoardSql();
            break;
        default:
            break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Add-new is handled as a toolbar item click rather than as an operation. The user's
        // permission on tda_largeboard in the tda app is checked first.
        if (BTN_ADDNEW.equals(key)) {
            long user = RequestContext.get().getCurrUserId();
            String appid = AppMetadataCache.getAppInfo("tda").getId();
            boolean addPermResult = PermissionServiceHelper.checkPermission(user, appid, "tda_largeboard",
                    "47156aff000000ac");
            // If the check fails, nothing happens: no form opens and no message is shown here.
            if (addPermResult) {
                openNewDesignPage();
            }
        }
    }

    private void openSelectedLargeBoardPage(String formId) {
        BillList billList = this.getControl("billlistap");
        ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
        // With no current row, the action is skipped silently.
        if (EmptyUtil.isEmpty(selectedRow)) {
            return;
        }

        // 数据库中获取当前大屏看板的名称
        Object pkId = selectedRow.getPrimaryKeyValue();
        QFilter qFilter = new QFilter("id", "=", pkId);
        // The board is re-read by primary key, so the values passed on come from the stored record
        // rather than from the list row.
        DynamicObject largeBoard = QueryServiceHelper.queryOne("tda_largeboard",
                "name,biztheme,themename,themecode,billno,versionidentifier", new QFilter[] { qFilter });

        FormShowParameter param = new FormShowParameter();
        // configtag carries the selected row's bill number to the target form in both branches
        // below.
        param.getCustomParams().put("configtag", selectedRow.getBillNo());
        param.setFormId(formId);

        // The config form opens as a 690 by 285 modal, prefilled with the stored fields and the
        // list's bizmenu, which are the keys LargeBoardEditPlugin reads. Preview and design open
        // in a new main tab.
        if (formId.equals("tda_largeboard")) {
            // A board deleted or no longer visible since the list loaded opens nothing.
            if (largeBoard == null) {
                return;
            }
            StyleCss css = new StyleCss();
            css.setWidth("690");
            css.setHeight("285");
            param.getOpenStyle().setInlineStyleCss(css);
            param.setCustomParam("name", largeBoard.get("name")); // 带入大屏名称
            param.setCustomParam("biztheme", largeBoard.get("biztheme"));  // 带入业务主题
            param.setCustomParam("themename", largeBoard.get("themename")); // 带入所属模板名称
            param.setCustomParam("themecode", largeBoard.get("themecode")); // 带入所属模板编码
            param.setCustomParam("parentbillno", largeBoard.get("billno")); // 带入标签编码
            param.setCustomParam("versionidentifier", largeBoard.get("versionidentifier")); // 带入版本标识
            param.setCaption(ResManager.loadKDString("大屏看板扩展", "TdaParamSettingPlugin_18", "tmc-tda-formplugin", new Object[0]));
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            param.getCustomParams().put("bizmenu", customParams.get("bizmenu"));
            param.getOpenStyle().setShowType(ShowType.Modal);// 弹出形式
        } 
        else {
            // The board name becomes the tab caption only when the query found a row; otherwise no
            // caption is set.
            if (largeBoard != null) {
                param.setCaption(largeBoard.getString("name"));
            }
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        
        // 打开对应的标签设计视图
        this.getView().showForm(param);
    }

    /**
     * Opens the same 690 by 285 modal config form as the config button, but passes only bizmenu
     * and no record values.
     */
    private void openNewDesignPage() {
        FormShowParameter param = new FormShowParameter();
        StyleCss css = new StyleCss();
        css.setWidth("690");
        css.setHeight("285");

        param.setFormId("tda_largeboard");
        param.getOpenStyle().setInlineStyleCss(css);
        param.setCaption(ResManager.loadKDString("大屏看板", "TdaParamSettingPlugin_17", "tmc-tda-formplugin", new Object[0]));
        param.getOpenStyle().setShowType(ShowType.Modal); // 弹出形式
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        param.getCustomParams().put("bizmenu", customParams.get("bizmenu"));
        this.getView().showForm(param);
    }
    
    /**
     * 生成大屏看板配置的sql
     */
    private void genLargeBoardSql() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
        if (EmptyUtil.isEmpty(selectedRow)) {
            return;
        }
        // 根据选中的大屏看板id查询编码标识
        Object pkId = selectedRow.getPrimaryKeyValue();
        QFilter qFilter = new QFilter("id", "=", pkId);
        DynamicObject largeBoard = QueryServiceHelper.queryOne("tda_largeboard", "billno", new QFilter[] { qFilter });
        String billNo = largeBoard.getString("billno");
        String flag;
        // flag is the tail of the bill number used in file names. Normally it is the text after
        // the last underscore, so "a_b_c" gives "c". When the number contains "blue" or "_m", the
        // last two segments are kept, so "a_blue_c" gives "blue_c". If no earlier underscore
        // exists, lastIndexOf returns -1 and the whole number is used.
        int lastIndexOf = billNo.lastIndexOf("_");
        //根据不同的占位符截取字符串
        if (!billNo.contains("blue") && !billNo.contains("_m")) {
            flag = billNo.substring(lastIndexOf + 1);
        } else {
            int secondLastIndexOf = billNo.lastIndexOf("_", lastIndexOf - 1);
            flag = billNo.substring(secondLastIndexOf + 1);
        }
        // The ISV id chooses the naming scheme. Any id other than "kingdee" names files after the
        // id and the full bill number, while "kingdee" uses the kd_ prefix and flag.
        String isvId = ISVServiceHelper.getISVInfo().getId();

        StringBuilder tmc = new StringBuilder();
        tmc.append("/*  creator：").append(RequestContext.get().getUserName()).append("\r\n");
        tmc.append(ResManager.loadKDString("请注意数据库属于资金库：dbkey=\"tmc\"示例：", "LargeBoardListPlugin_0",
                "tmc-tda-formplugin", new Object[0]));
        tmc.append("<SqlScript dbkey=\"tmc\" Separator=\";\" Type=\"KSQL\">preinsdata/");
        // 判断当前用户是金蝶还是三方--不是则为三方
        if (!"kingdee".equals(isvId)) {
            tmc.append(isvId).append("_");
            tmc.append("1.5.X_").append(billNo).append(".sql").append("\r\n");
        } else {
            tmc.append("kd_1.5.X_tda_largeboard_").append(flag).append(".sql").append("\r\n");
        }
        tmc.append("********************************************************************* \r\n");
        tmc.append("*/ \r\n");
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        
        String tmcSelect = "FID,FBILLNO,FBILLSTATUS,FCREATORID,FMODIFIERID,FAUDITORID,FAUDITDATE,FMODIFYTIME,FCREATETIME,"
                + "FNAME,FCONFIGTEXT,FCONFIGTEXT_TAG,FVERSION,FVERSIONDESCRIBE,FBIZTHEME,FTHEMECODE,FTHEMENAME,FENABLE,"
                + "FISPUBLISH,FISINITIAL,FPARENTVERSION,FVERSIONIDENTIFIER,FDIFFCONFIG,FDIFFCONFIG_TAG,FTENANTID,FPARENTBILLNO,FPREFABRICATE";
        // The main row and its T_TDA_LARGEBOARD_L text row are exported for the selected id only,
        // and the text row only for the zh_CN locale.
        String tmcWhere = "FID = " + pkId;
        Map<String, Object> tmcMap = builder.genInsertSQLScript(DBRouteConst.TMC, "T_TDA_LARGEBOARD", tmcSelect, tmcWhere, null, null);
        tmc.append(tmcMap.get("sql"));
        tmc.append("\r\n\r\n");
        String tmcLSelect = "FPKID,FID,FLOCALEID,FNAME,FVERSIONDESCRIBE,FTHEMENAME";
        String tmcLWhere = "FID = " + pkId + " AND flocaleid = 'zh_CN'";
        Map<String, Object> tmcLMap = builder.genInsertSQLScript(DBRouteConst.TMC, "T_TDA_LARGEBOARD_L", tmcLSelect, tmcLWhere, null, null);
        tmc.append(tmcLMap.get("sql"));
        tmc.append("\r\n\r\n");

        // The delete statements for existing diagrams are written after -- so they stay commented
        // out. They must be uncommented by hand to clear diagrams with the same bill number before
        // the inserts run.
        tmc.append("--");
        tmc.append(ResManager.loadKDString("通过编码删除指标脚本需要自行放开注释：", "LargeBoardListPlugin_1", "tmc-tda-formplugin", new Object[0])).append("\r\n");
        tmc.append("--DELETE FROM t_tda_diagram_l WHERE FID IN (SELECT FID FROM t_tda_diagram WHERE FBILLNO = '").append(billNo.replace("'", "''")).append("') AND FLOCALEID = 'zh_CN';");
        tmc.append("\r\n");
        tmc.append("--DELETE FROM t_tda_diagram WHERE FBILLNO= '").append(billNo.replace("'", "''")).append("';");
        tmc.append("\r\n\r\n");
        
        // 编码中的单引号需转义后再拼入查询条件
        String safeBillNo = billNo.replace("'", "''");
        String tmcDSelect = "FID,FBILLNO,FBILLSTATUS,FCREATORID,FMODIFIERID,FAUDITORID,FAUDITDATE,FMODIFYTIME,FCREATETIME,"
                + "FCONFIGTEXT,FCONFIGTEXT_TAG,FCHARTCONTROL,FCHARTCONTROL_TAG,FPOSITION,"
                + "FPOSITION_TAG,FTITLE,FHIGH,FWIDTH,FXAXIS,"
                + "FYAXIS,FCHARTID,FLARGEBOARDNAME,FCATEGORY,"
                + "FTYPE,FUSERXINDEX,FUSERYINDEX,FPLUGINNAME,"
                + "FPLUGINKEY,FISPUBLISH,FISINITIAL,FDIAGRAMNUMBER,"
                + "FENABLE,FTHEMECODE,FTHEMENAME,FVERSION,FVERSIONDESCRIBE,"
                + "FSORTFIELD,FSORTFIELD_TAG,FDATAFILTER,FDATAFILTER_TAG,"
                + "FUSERYINDEX1,FUSERSERIES,FNAME,FORIGINNAME,FZINDEX,"
                + "FNUMBERFORMAT,FNUMBERFORMAT_TAG,FLEGENDOTHER,FTABLECOLUMNS,"
                + "FDEFAULTOPTION,FDEFAULTOPTION_TAG,FMAPDATA,FVERSIONIDENTIFIER,"
                + "FPARENTVERSION,FDIFFCONFIG,FDIFFCONFIG_TAG,FTENANTID,FPARENTBILLNO,FPREFABRICATE,FPID,FDATASERVICEID";
        // Diagrams are tied to the board by sharing its bill number rather than its id, so every
        // T_TDA_DIAGRAM row with that FBILLNO is exported.
        String tmcDWhere = "FBILLNO = '" + safeBillNo + "'";
        Map<String, Object> tmcDMap = builder.genInsertSQLScript(DBRouteConst.TMC, "T_TDA_DIAGRAM", tmcDSelect, tmcDWhere, "FID", null);
        tmc.append(tmcDMap.get("sql"));
        tmc.append("\r\n\r\n");
        
        String tmcDLSelect = "FPKID,FID,FLOCALEID,FTITLE,FUSERXINDEX,FUSERYINDEX,FTHEMENAME,FVERSIONDESCRIBE,FUSERYINDEX1,FUSERSERIES,"
                + "FNAME,FLEGENDOTHER,FTABLECOLUMNS,FMAPDATA,FORIGINNAME";
        // The diagram text rows are selected through a subquery on the same bill number, again
        // limited to zh_CN.
        String tmcDLWhere = "FID in (SELECT FID FROM T_TDA_DIAGRAM WHERE FBILLNO='" + safeBillNo + "') AND flocaleid = 'zh_CN'";
        Map<String, Object> tmcDLMap = builder.genInsertSQLScript(DBRouteConst.TMC, "T_TDA_DIAGRAM_L", tmcDLSelect, tmcDLWhere, "FID", null);
        tmc.append(tmcDLMap.get("sql"));
        tmc.append("\r\n\r\n");

        // 导出sql文件
        long iteration = GenSqlHelper.getIteration();
        if (!"kingdee".equals(isvId)) {
            //导出xml
            GenSqlHelper.exportLongTextXml(this.getView(), tmcDMap, billNo + "_X");
            // The script is encoded as UTF-8. For example, ISV id "abc", iteration 7 and bill
            // number "lb_1" give abc_1.5.7_lb_1.sql.
            GenSqlHelper.exportSql(this.getView(), tmc.toString().getBytes(StandardCharsets.UTF_8), isvId + "_1.5." + iteration + "_" + billNo + ".sql");
        } else {
            GenSqlHelper.exportLongTextXml(this.getView(), tmcDMap, flag + "_X_t_tda_diagram");
            // For the kingdee id with flag "blue_c" and iteration 7, the file is
            // kd_1.5.7_tda_largeboard_blue_c.sql.
            GenSqlHelper.exportSql(this.getView(), tmc.toString().getBytes(StandardCharsets.UTF_8), "kd_1.5." + iteration + "_tda_largeboard_" + flag + ".sql");
        }

    }

}
