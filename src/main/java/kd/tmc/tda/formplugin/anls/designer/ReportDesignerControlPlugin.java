/*
 * Serves a front-end dashboard-designer custom control: customEvent takes each event the control
 * raises, cuts the event name at its first "/", and branches to chart loading, filtered queries,
 * saving, chart-data caching, data-service picking or opening a linked report, sending results
 * back with setData. Filter values come from the main page view when one is found, otherwise from
 * this view. Picking a data service takes two calls: the first opens a list form and keeps the
 * event in customEventArgs, then closedCallBack fills dataServiceMap and replays that event, which
 * reads the map and clears it. pcOrPhone picks mobile or PC layouts.
 */
package kd.tmc.tda.formplugin.anls.designer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.CustomControlUtil;
import kd.tmc.tda.common.helper.HomeOverviewHelper;
import kd.tmc.tda.common.helper.ReportDesignControlHelper;
import kd.tmc.tda.common.helper.TdaCommonHelper;
import kd.tmc.tda.common.helper.TdaReportParamHelper;
import kd.tmc.tda.common.propertys.GptAnlsDiaGramProp;
import kd.tmc.tda.common.propertys.PeportDesignerSyncVOProp;
import kd.tmc.tda.mservice.design.ReportDesignScheduleService;

public class ReportDesignerControlPlugin extends AbstractFormPlugin{

	 /**
     * 不同设备列表
     */
    private static final String[] DEVICE_ARRAY = {
            "android",
            "mobile",
            "windows phone"
    };
    /**
     * Holds the selectDataservice event that opened the data-service list, so closedCallBack can
     * replay it after the list closes; it stays set for the life of this plugin instance.
     */
    private CustomEventArgs customEventArgs;
    /**
     * Empty means the selectDataservice branch must open the list; once closedCallBack puts
     * "dataserviceid" and "dataservicename" here, the replayed event uses them and clears the map
     * again.
     */
    private Map<String, String> dataServiceMap = new HashMap<>();
    /**
     * Configtags that get a fixed 500 ms wait in the init branch when the page gives no
     * "delaytime" parameter.
     */
    private static final List<String> waitList = new ArrayList<String>(){{
        add("tda_anls_home");
        add("tda_anls_home_m");
        add("tda_conf_fundccr");

        add("tda_anls_synthesis");
        add("tda_anls_synthesis_blue");

        add("tda_anls_cashanls");
        add("tda_anls_cashanls_blue");

        add("tda_anls_liquidity");
        add("tda_anls_liquidity_blue");
    }};

	private final static Log logger = LogFactory.getLog(ReportDesignerControlPlugin.class);

	 @Override
     public void preOpenForm(PreOpenFormEventArgs e) {
         super.preOpenForm(e);
     }

	 @Override
	 public void customEvent(CustomEventArgs e){

		 String key = e.getKey();
		 String args = e.getEventArgs();
		 // For example "selectoption/abc" becomes "selectoption", so suffixed events still reach
		 // the matching case below.
		 String eventName = substringEventName(e.getEventName());
		 CustomControl customControl = getView().getControl(key);
		 String configtag = null;

		 boolean isMobile = pcOrPhone(e);
		 logger.info("LargeBoradisMobile" + isMobile);

		 // Filters are read from the main page when this view is embedded in one; without a main
		 // page the current view supplies them.
		 IFormView parentView = TdaReportParamHelper.getMainPageView(getView().getFormShowParameter());
		 if (EmptyUtil.isEmpty(parentView)) {
			 parentView = getView();
		 }

		  //组装前段查询参数
		  Map<String, Object> paramMap = CustomControlUtil.getParamMap(parentView);

		  switch (eventName) {
			  //自定义控件初始化事件,查询模式初始化
			  case "init":
				  JSONObject jsonObjectDashBoard = null;
				  if (EmptyUtil.isNoEmpty(args)) {
					  // Init args are a JSON array of {key, value} items; when it has no
					  // "configtag" item, the page's own custom parameter is used.
					  configtag = getCustomControlConfigItem(JSON.parseArray(args), "configtag");
				  }

				  if (EmptyUtil.isEmpty(configtag)) {
					  configtag = getConfigtagFromUrl(e);
				  }

				  String delayTime = getDelayTimeFromUrl(e);
				  // The wait runs before the chart data is built, so a delaytime of "1000" holds
				  // this request for one second.
				  waitLoadFrontScheme(configtag, delayTime);

				  //如果是查询表重新打开页面进行初始化，需要根据URL参数返回图标信息。
				  if (EmptyUtil.isNoEmpty(configtag)) {
					  // With no configtag the control gets no setData call at all on init.
					  jsonObjectDashBoard = ReportDesignControlHelper.buildDesignAllData(configtag, "selectconfig", isMobile, paramMap);
					  customControl.setData(jsonObjectDashBoard);
				  }

				  break;

				  //大屏标识配置项
			  case "selectconfig":
				  if (EmptyUtil.isEmpty(args)) {
					  return;
				  }

				  // Here args is the configtag itself, not JSON.
				  String id = args;
				  JSONObject jsonObject = ReportDesignControlHelper.buildDesignAllData(id, "selectconfig", isMobile, paramMap);
				  // An empty result still sends {"data": null} so the control receives a response
				  // before the error is shown.
				  if (EmptyUtil.isEmpty(jsonObject)) {
					  JSONObject object = new JSONObject();
					  object.put("data", null);
					  customControl.setData(object);
					  getView().showErrorNotification(showConfirmForSelectConfigMsg());
					  return;
				  }

				  customControl.setData(jsonObject);
				  break;

				  //查询、重置事件
			  case "selectoption":

				  //执行各个图表后台方法，合成为 setData 触发传递的对象
				  JSONObject jsonArgs;
				  if (EmptyUtil.isEmpty(args)) {
					  return;
				  }

				  // The parsed args must carry "ids" and "pluginname", which getOptionSetData
				  // reads.
				  jsonArgs = JSON.parseObject(args);

				  TdaReportParamHelper.setMainPageViewId(paramMap, parentView);
				  if (EmptyUtil.isEmpty(paramMap)) {
					  getView().showErrorNotification(ResManager.loadKDString("查询条件不能为空，请填写完整。", "DecisionAnlsVisualResHomePlugin_4", "tmc-tda-formplugin", new Object[0]));
					  return;
				  }

				  //合并当前页面的自定义参数
				  IFormView showFormView = (IFormView) e.getSource();
				  FormShowParameter formShowParameter = showFormView.getFormShowParameter();
				  Map<String, Object> customParams = formShowParameter.getCustomParams();
				  // Putting the custom parameters in last lets the event view's values replace
				  // filter values with the same key.
				  paramMap.putAll(customParams);

				  Object orgview = paramMap.get("orgview");
				  Object org = paramMap.get("org");
				  Object queryDate = paramMap.get("querydate");
				  Object currency = paramMap.get("currency");
				  Object amountUnit = paramMap.get("amountunit");
				  // All five filters are required; if any is empty the query stops without a
				  // message.
				  if (EmptyUtil.isAnyoneEmpty(orgview, org, queryDate, currency, amountUnit)) {
					  return;
				  }

				  configtag = getConfigtagFromUrl(e);
				  String fromHome = getFromHomeFromUrl(e);
				  //主页概貌或从主页进入时补充主页查询参数
				  if(EmptyUtil.isNoEmpty(configtag)&&"tda_anls_home".equals(configtag )
						  || EmptyUtil.isNoEmpty(fromHome)&&"true".equals(fromHome) ) {
					  HomeOverviewHelper.getParamMap(paramMap);
				  }

				  JSONObject optionSetData = getOptionSetData(jsonArgs, "selectoption", true, paramMap);
				  //加锁后更新控件数据
				  if (EmptyUtil.isNoEmpty(optionSetData)) {
					  // The result's invokeKey is the lock key; if the lock is not obtained the
					  // data is not pushed, and release in finally runs only after a successful
					  // request.
					  boolean isSuccess = MutexServiceHelper.request(optionSetData.get("invokeKey").toString(), "tda_diagram", "selectoption");

					  if (isSuccess) {
						  try {
							  customControl.setData(optionSetData);
						  } catch (Exception exception) {
							  logger.error(ExceptionUtils.getExceptionStackTraceMessage(exception));
						  } finally {
							  MutexServiceHelper.release(optionSetData.get("invokeKey").toString(), "tda_diagram", "selectoption");
						  }
					  }

				  }
				  break;

				  //保存大屏配置
			  case "saveconfig":
				  SaveServiceHelper.save(new DynamicObject[]{ReportDesignControlHelper.editDesignConfigData(JSONObject.parseObject(args))});
				  break;

				  //保存大屏配置及图表版本配置
			  case "save":

				  // Args carry itemList (charts), pageConfig (dashboard settings, which must hold
				  // a configtag) and deleteList (charts to remove).
				  JSONObject jsonData = JSONObject.parseObject(args);
				  JSONArray jsonArray = (JSONArray) jsonData.get("itemList");
				  JSONObject pageConfig = (JSONObject) jsonData.get("pageConfig");
				  JSONArray jsonDelArray = (JSONArray) jsonData.get("deleteList");

				  if (EmptyUtil.isEmpty(pageConfig.get("configtag"))) {
					  getView().showErrorNotification(showConfirmForConfigWarnMsg());
					  return;
				  }

				  DynamicObject dynamicConfigObject = ReportDesignControlHelper.buildDesignConfigData(jsonData);
				  DynamicObjectCollection dynamicObjectOption = ReportDesignControlHelper.buildDesignOptionData(jsonArray, dynamicConfigObject);

				  // Saving and the success message happen only when both the config and the chart
				  // collection were built; otherwise nothing is shown.
				  if (EmptyUtil.isNoEmpty(dynamicConfigObject) && EmptyUtil.isNoEmpty(dynamicObjectOption)) {
					  ReportDesignControlHelper.saveAndEditDesignerData(dynamicConfigObject, dynamicObjectOption, jsonDelArray);
					  getView().showSuccessNotification(showConfirmForSuccessMsg());
				  }

				  break;

				  //图表数据分布同步
			  case "dataSourceSync":
				  JSONObject jsonSyncObject = JSONObject.parseObject(args);
				  syncDataSourceForDistributeCache(jsonSyncObject);
				  break;

			  case "selectDataservice":
				  if (EmptyUtil.isEmpty(args)) {
					  return;
				  }

				  JSONObject jsonDataDiagram = new JSONObject();
				  JSONArray jsonOptionArray = new JSONArray();
				  JSONObject jsonDataService = JSONObject.parseObject(args);
				  String bizTheme = getBizThemeFromUrl(e);

				  // An empty map marks the first call, which opens the data-service list; the
				  // second call comes from closedCallBack.
				  if (EmptyUtil.isEmpty(dataServiceMap)) {
					  String bizMenu = "";
					  // A biztheme from the page parameters is kept as is and bizMenu stays "";
					  // otherwise the args value is mapped through the tda_largeboard biztheme
					  // combo, and bizMenu is the part before the first "_", so "fund_cash" gives
					  // "fund".
					  if (EmptyUtil.isEmpty(bizTheme)) {
						  bizTheme = EmptyUtil.isEmpty(jsonDataService.get("biztheme")) ? "" : jsonDataService.get("biztheme").toString();
						  bizTheme = ReportDesignControlHelper.getComboItemValue("tda_largeboard", "biztheme", bizTheme);

						  if (bizTheme.contains("_")) {
							  bizMenu = bizTheme.split("_")[0];
						  }
					  }

					  ListShowParameter param = ShowFormHelper.createShowListForm("tda_dataservice", false, 0, true);
					  // Preselects the chart's current data service in the list.
					  if (EmptyUtil.isNoEmpty(jsonDataService.get("dataserviceid"))) {
						  param.setSelectedRow(Long.parseLong(jsonDataService.get("dataserviceid").toString()));
					  }

					  // This action id is the one closedCallBack checks before replaying the
					  // event.
					  param.setCloseCallBack(new CloseCallBack(this, "kded_dataservice"));
					  param.getCustomParams().put("bizmenu", bizMenu);
					  param.getCustomParams().put("biztheme", bizTheme);
					  getView().showForm(param);
					  // Saved so the same event, with its key and args, can be replayed once a row
					  // is picked.
					  customEventArgs = e;
					  break;
				  }

				  // Second call: the picked service replaces the chart's one, its dataset is
				  // dropped, and the item is sent back as a one-element itemList.
				  jsonDataService.put("dataserviceid", dataServiceMap.get("dataserviceid"));
				  jsonDataService.put("dataservicename", dataServiceMap.get("dataservicename"));
				  jsonDataService.remove("dataset");
				  jsonOptionArray.add(jsonDataService);
				  // Clearing lets the next selectDataservice event open the list again.
				  dataServiceMap.clear();
				  jsonDataDiagram.put("itemList", jsonOptionArray);
				  // A random UUID gives each response its own invokeKey.
				  jsonDataDiagram.put("invokeKey", "selectDataservice/" + UUID.randomUUID());
				  customControl.setData(jsonDataDiagram);
				  break;

			  case "invokeCustomEvent":
				  try{
					  if (EmptyUtil.isEmpty(args)) {
						  return;
					  }
					  //组电前端查询参数
					  Map<String, Object> fromHomeParamMap = CustomControlUtil.getParamMap(getView());
					  if (EmptyUtil.isEmpty(fromHomeParamMap)) {
						  getView().showErrorNotification(ResManager.loadKDString("查询条件不能为空，请填写完整。", "DecisionAnlsVisualResHomePlugin_4", "tmc-tda-formplugin", new Object[0]));
						  return;
					  }

					  JSONObject customEventJson = JSONObject.parseObject(args);
					  JSONObject customEventItemJson = customEventJson.getJSONObject("content");
					  JSONObject customEventParam = customEventItemJson.getJSONObject("param");
					  //移动端文本点击事件：按绑定图表的数据服务插件打开页面
					  if (isMobile && "textclick".equals(customEventParam.get("data"))) {
						  String clickText = customEventParam.getString("bindchart");
						  DynamicObject tda_diagram = QueryServiceHelper.queryOne("tda_diagram", "id,dataservice",
								  new QFilter[]{new QFilter("id", "=", Long.valueOf(clickText))});
						  // A missing chart or one with no data service opens nothing; the branch
						  // returns either way.
						  if (tda_diagram != null && tda_diagram.getLong("dataservice") > 0) {
							  DynamicObject tda_dataservice = QueryServiceHelper.queryOne("tda_dataservice", "plugin",
									  new QFilter[]{new QFilter("id", "=", tda_diagram.getLong("dataservice"))});
							  String clickTextpluginName = tda_dataservice.getString("plugin");
							  IDataSnapExecute dataSetExecute = (IDataSnapExecute)Class.forName(clickTextpluginName).newInstance();
							  FormShowParameter clickTextShowParameter = (FormShowParameter)TdaCommonHelper.invokeMethod(dataSetExecute, "getFormShowParameter",
									  new Object[]{customEventParam, this.getPageCache(), fromHomeParamMap, this.pcOrPhone(e)});
							  clickTextShowParameter.setCustomParam("mainpageid", this.getView().getPageId());
							  this.getView().showForm(clickTextShowParameter);
						  }
						  return;

					  }
					  //按数据服务插件打开对应报表页面
					  DynamicObject tda_dataservice = QueryServiceHelper.queryOne("tda_dataservice", "id,plugin",
							  new QFilter[]{new QFilter("id", "=", Long.valueOf(customEventParam.getString("pluginname")))});
					  String pluginName = tda_dataservice.getString("plugin");
					  IDataSnapExecute dataSetExecute = (IDataSnapExecute)Class.forName(pluginName).newInstance();
					  ReportShowParameter reportShowParameter = new ReportShowParameter();
					  reportShowParameter.setFormId((String)TdaCommonHelper.invokeMethod(dataSetExecute, "getShowFormId", new Object[0]));
					  Object refreshFromHome = TdaCommonHelper.invokeMethod(dataSetExecute, "refreshFromHome", new Object[0]);
					  boolean fromMainHome = false;
					  IFormView eventView = (IFormView) e.getSource();
					  // The source counts as the home page if it has a "fromhome" control, is the
					  // tda_newhome or tda_custom_home form, or has pc_main_console as parent
					  // form.
					  Control fromhometag = eventView.getControl("fromhome");
					  if (fromhometag != null || eventView != null && "tda_newhome".equals(eventView.getFormShowParameter()
							  .getFormId()) || eventView != null && eventView.getFormShowParameter().getParentFormId() !=
							  null && "pc_main_console".equals(eventView.getFormShowParameter().getParentFormId()) ||
							  eventView != null && "tda_custom_home".equals(eventView.getFormShowParameter().getFormId())) {
						  fromMainHome = true;
					  }

					  // Either the plugin reporting true from refreshFromHome or a home-page
					  // source sets the "home" flag.
					  if (refreshFromHome != null && (Boolean)refreshFromHome || fromMainHome) {
						  reportShowParameter.getCustomParams().put("home", Boolean.TRUE);
					  }

					  // The plugin adjusts the parameters first; the show type set right after is
					  // always a new main tab, whatever the plugin chose.
					  TdaCommonHelper.invokeMethod(dataSetExecute, "updateShowParam",
							  new Object[]{reportShowParameter, customEventParam, this.getPageCache(), fromHomeParamMap});
					  reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					  reportShowParameter.setCustomParam("mainpageid", this.getView().getPageId());
					  this.getView().showForm(reportShowParameter);
				  }catch (Exception exception){
					  // Any failure in this branch, reflection errors included, is only logged;
					  // the user sees no message.
					  logger.error(exception);
				  }

				  break;
		  }


	 }


        /*重载大屏列表时等待前段方案加载*/
        private static void waitLoadFrontScheme(String configtag, String delaytime) {
            //指定了延迟时间则按该时间等待，否则对等待列表中的大屏等待500毫秒
            if (EmptyUtil.isNoEmpty(delaytime)){
                // delaytime is read as milliseconds; a non-numeric value throws
                // NumberFormatException out to the caller.
                long sleepTime = Long.parseLong(delaytime);
                try {
                    Thread.sleep(sleepTime);
                }
                catch (InterruptedException ex) {
                    // An interrupt becomes an unchecked exception, which ends the init event.
                    throw new RuntimeException(ex);
                }

                // An explicit delay replaces the list-based wait rather than adding to it.
                return;
            }

            // For example "tda_anls_home" waits 500 ms while a tag not in waitList, or a null one,
            // does not wait.
            if (waitList.contains(configtag)) {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }

        /**
         * 从页面自定义参数获取配置项key(configtag)
         */
        private static String getConfigtagFromUrl(CustomEventArgs e) {
            // Reads the custom parameters of the view that raised the event and expects a String
            // value, as do the three getters below.
            IFormView showFormView = (IFormView) e.getSource();
            FormShowParameter formShowParameter = showFormView.getFormShowParameter();

            return (String) formShowParameter.getCustomParams().get("configtag");
        }
    
        private static String getDelayTimeFromUrl(CustomEventArgs e) {
            IFormView showFormView = (IFormView) e.getSource();
            FormShowParameter formShowParameter = showFormView.getFormShowParameter();

            return (String) formShowParameter.getCustomParams().get("delaytime");
        }

        /**
         * customEvent compares this value with "true".
         */
        private static String getFromHomeFromUrl(CustomEventArgs e) {
            IFormView showFormView = (IFormView) e.getSource();
            FormShowParameter formShowParameter = showFormView.getFormShowParameter();

            return (String) formShowParameter.getCustomParams().get("fromhome");
        }

        /**
         * 从页面自定义参数获取主题key(biztheme)
         */
        private static String getBizThemeFromUrl(CustomEventArgs e) {
            IFormView showFormView = (IFormView) e.getSource();
            FormShowParameter formShowParameter = showFormView.getFormShowParameter();

            return (String) formShowParameter.getCustomParams().get("biztheme");
        }


        /**
         * Returns the "value" of the first item whose "key" equals itemKey, skipping null items;
         * returns "" when itemKey is empty or nothing matches.
         */
        private String getCustomControlConfigItem(JSONArray configItems, String itemKey) {
            if (EmptyUtil.isEmpty(itemKey)) {
                return "";
            }

            String result = "";
            for (Object obj : configItems) {
                if (obj == null) {
                    continue;
                }

                JSONObject jsonObject = (JSONObject) obj;
                String key = jsonObject.getString("key");
                if (itemKey.equals(key)) {
                    result = jsonObject.getString("value");
                    break;
                }
            }

            return result;
        }

        /**
         * Ids are parsed to Long and only published, enabled charts are loaded into jsonData;
         * "pluginname" is a comma list of data-service ids, e.g. "101,102" gives [101, 102], all
         * run in one batch with paramMap over jsonData to build the returned object.
         */
        private JSONObject getOptionSetData(JSONObject jsonArgs, String invokeKey, Boolean userConfigFlag, Map<String, Object> paramMap) {
            JSONObject jsonData = new JSONObject();

            //获取前端图表配置项
            JSONArray idArray = (JSONArray) jsonArgs.get("ids");
            String dataService = jsonArgs.get("pluginname").toString();
            List<String> idList = JSON.parseArray(idArray.toJSONString(), String.class);

            QFilter[] qFilters = new QFilter[]{
                    new QFilter("id", "in", idList.stream().map(Long::parseLong).collect(Collectors.toList())),
                    new QFilter("ispublish", "=", 1),
                    new QFilter("enable", "=", "1")};

            //组装查询按钮触发后的图表集合
            ReportDesignControlHelper.buildDesignForOption(jsonData, qFilters, invokeKey, userConfigFlag);

            ReportDesignScheduleService service = new ReportDesignScheduleService();
            //根据逗号分隔成字符串数组，再逐个转化成Long
            String[] dataServices = dataService.split(",");
            List<Long> dataServiceList = Arrays.asList(dataServices).stream().map(Long::valueOf).collect(Collectors.toList());
            return service.batchRunDesignSchedule(dataServiceList, paramMap, jsonData);
        }

        private String substringEventName(String eventName){
                // Input without "/", and null or empty input, is returned unchanged.
                return EmptyUtil.isNoEmpty(eventName) && eventName.contains("/") ? eventName.substring(0, eventName.indexOf("/")) : eventName;
        }

        private String showConfirmForSelectConfigMsg() {
            return ResManager.loadKDString("查询不到该大屏标识，请检查输入内容。", "TdaParamSettingPlugin_13", "tmc-tda-formplugin", new Object[0]);
        }
    
        private String showConfirmForSuccessMsg() {
            return ResManager.loadKDString("保存成功。", "TdaParamSettingPlugin_11", "tmc-tda-formplugin", new Object[0]);
        }
    
        //图表版本新增
        private  String showConfirmForSuccessEditOptionMsg() {
                return ResManager.loadKDString("图表版本新增成功。", "TdaParamSettingPlugin_14", "tmc-tda-formplugin", new Object[0]);
        }
    
        private String showConfirmForConfigWarnMsg() {
            return ResManager.loadKDString("请输入大屏标识。", "TdaParamSettingPlugin_15", "tmc-tda-formplugin", new Object[0]);
        }

        private String showConfirmForConfigUpdateWarnMsg() {
            return ResManager.loadKDString("预制版本只允许创建人修改。", "TdaParamSettingPlugin_16", "tmc-tda-formplugin", new Object[0]);
        }

        /**
         * 图表数据分布同步
         */
        private void syncDataSourceForDistributeCache(JSONObject jsonSyncObject) {
            // Args map chart ids to chart definitions plus an "isInit" flag, which is removed
            // first so it is not read as an id.
            List<GptAnlsDiaGramProp> gptAnlsDiaGramList = new ArrayList<>();
            jsonSyncObject.remove("isInit");
            List<String> stringKeyList = jsonSyncObject.keySet().stream().collect(Collectors.toList());

            // The first key's chart gives the billno, which also finds the dashboard whose name
            // becomes the cached title.
            if (EmptyUtil.isNoEmpty(stringKeyList)) {
                try {
                    // 图表id
                    Long id = Long.parseLong(stringKeyList.get(0));
                    // 用户id
                    Long userid = RequestContext.get().getCurrUserId();
                    QFilter[] qIdFilters = new QFilter[]{
                            new QFilter("id", "in", id),
                            new QFilter("enable", "=", "1")
                    };
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("tda_diagram", "id, billno", qIdFilters);
                    String billno = (String) dynamicObject.get("billno");

                    QFilter[] qNoFilters = new QFilter[]{
                            new QFilter("billno", "in", billno),
                            new QFilter("enable", "=", "1")
                    };
                    DynamicObject largeboard = BusinessDataServiceHelper.loadSingle("tda_largeboard", "id, name", qNoFilters);
                    for (String key:stringKeyList) {
                        if (EmptyUtil.isNoEmpty(jsonSyncObject.get(key))) {
                            // 模型校验及封装
                            JSONObject jsonObject = checkAndStructureJsonSyncObject((JSONObject) jsonSyncObject.get(key));
                            // 数据封装
                            PeportDesignerSyncVOProp designerSyncVO = SerializationUtils.fromJsonString(String.valueOf(jsonObject),PeportDesignerSyncVOProp.class);
                            GptAnlsDiaGramProp gptDiaGram = new GptAnlsDiaGramProp();
                            gptDiaGram.setName(designerSyncVO.getName());
                            gptDiaGram.setType(designerSyncVO.getType());
                            gptDiaGram.setCategory(designerSyncVO.getCategory());
                            gptDiaGram.setDataset(designerSyncVO.getDataset());

                            gptAnlsDiaGramList.add(gptDiaGram);
                        }
                    }

                    // Long plus String concatenates, so user 42 with billno "LB001" caches under
                    // "42LB001" and the title under "42LB001title".
                    String key = userid + billno;
                    // With no items nothing is written, so whatever the cache held under that key
                    // stays.
                    if (EmptyUtil.isNoEmpty(gptAnlsDiaGramList)) {
                        AppCache.get("tda").put(key, gptAnlsDiaGramList);
                        String title = largeboard.getString("name");
                        AppCache.get("tda").put(key + "title", title);

                        logger.info("key = " + key + "; title = " + title + "; gpt data = " + SerializationUtils.toJsonString(gptAnlsDiaGramList));
                    }
                    else {
                        logger.info("key = " + key + "; gpt no data");
                    }

                }
                catch (Exception exception) {
                    // A missing chart or dashboard fails with a null dereference caught here, so
                    // the sync is skipped and only logged.
                    logger.error(ExceptionUtils.getExceptionStackTraceMessage(exception));
                }
            }


        }

        /**
         * 将dataset统一转换为JSONArray，字符串包装为{"source": ...}
         */
        private JSONObject checkAndStructureJsonSyncObject(JSONObject jsonObject) {
            // An array is kept; a string becomes [{"source": string}]; any other value, null
            // included, becomes an empty array. The given object is changed in place and returned.
            Object dataset = jsonObject.get("dataset");
            JSONArray jsonArrayNew = new JSONArray();
            if(dataset instanceof JSONArray) {
                jsonArrayNew = (JSONArray) dataset;
            }
            else if (dataset instanceof String) {
                JSONObject object = new JSONObject();
                object.put("source", dataset);
                jsonArrayNew.add(object);
            }
            jsonObject.put("dataset", jsonArrayNew);

            return jsonObject;
        }

        @Override
        public void closedCallBack(ClosedCallBackEvent event) {
            super.closedCallBack(event);
            // Only the data-service list callback is handled; other actions just reach the
            // superclass.
            if (EmptyUtil.isNoEmpty(event.getActionId()) && event.getActionId().equals("kded_dataservice")) {
                ListSelectedRowCollection rows = (ListSelectedRowCollection)event.getReturnData();
                // Only the first selected row is used; with no selection the map stays empty and
                // the control gets no update.
                if (EmptyUtil.isNoEmpty(rows)) {
                    dataServiceMap.put("dataserviceid", rows.get(0).getPrimaryKeyValue().toString());
                    dataServiceMap.put("dataservicename", rows.get(0).getName());
                    if (EmptyUtil.isNoEmpty(customEventArgs)) {
                        // Replaying the stored event sends customEvent into the second-pass
                        // selectDataservice branch.
                        customEvent(customEventArgs);
                    }
                }
            }
        }

        /*判断当前视图在pc上还是在手机上*/
        public boolean pcOrPhone(CustomEventArgs e){
            IFormView showFormView = (IFormView)e.getSource();
            FormShowParameter formShowParameter = showFormView.getFormShowParameter();
            // The "isMobile" page parameter set to "true" forces mobile without checking the user
            // agent.
            String isMobile = (String)formShowParameter.getCustomParams().get("isMobile");
            if ("true".equals(isMobile)) {
                return true;
            }
            RequestContext rc = RequestContext.get();
            String user = rc.getClient();
            String userAgent = rc.getUserAgent();
            logger.info("pcOrPhone user: " + user + " requesHeader: " + userAgent);
            // Matching is case-insensitive, and "ipad" is checked before each device, so an iPad
            // agent counts as PC; indexOf > 0 means a match at index 0 is not counted.
            for (String device: DEVICE_ARRAY) {
                //true 表示移动设备
                //如果 userAgent中包含"ipad" 则是pc
                if(userAgent == null) return false;
                userAgent = userAgent.toLowerCase();
                if (userAgent.indexOf("ipad") > 0){
                    return false;
                }
                // For example "Mozilla/5.0 (Linux; Android 10)" contains "android" and returns
                // true.
                if (userAgent.indexOf(device) > 0){
                    return true;
                }
            }
            return false;
        }

}
