/*
 * Drives the data service edit form. After binding, and whenever the service type changes, it
 * resets which fields are mandatory. It also narrows the business theme dropdown to the themes of
 * the business menu passed in by the parent view. Before a plugin-type service is saved, it loads
 * and instantiates the named class, and if that fails it cancels the save and shows an error.
 */
package kd.tmc.tda.formplugin.anls.service;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 数据服务-编辑页面
 */
public class DataServiceEditPlugin extends AbstractFormPlugin {
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		// Required fields depend on servicetype, so they are set after data binding, once the
		// loaded value is in the model.
		initViewMustInput();
		
		initBizThemeCombo();
	}
	
	public void propertyChanged(PropertyChangedArgs e) {
		if("servicetype".equals(e.getProperty().getName())) {
			initViewMustInput();
		}
	}
	
	private void initViewMustInput() {
		// Clears the requirement on all four type-specific fields first, so switching type never
		// leaves an earlier type's fields mandatory; e.g. moving from mservice to plugin leaves
		// only plugin required.
		TmcViewInputHelper.registerMustInput(getView(), false, new String[]{
				"plugin", "bizapp", "service", "method"});
		
		String serviceType = (String) getModel().getValue("servicetype");
		
		switch(serviceType) {
		case "plugin":
			TmcViewInputHelper.registerMustInput(getView(), true, new String[]{"plugin"});
			break;
		// The model type adds no mandatory fields beyond the reset above.
		case "model":
			break;
		case "mservice":
			TmcViewInputHelper.registerMustInput(getView(), true, new String[]{
					"bizapp", "service", "method"});
			break;
		default:break;
		}
	}
	
	/**
	 * 处理业务主题下拉框 - 根据当前所属业务菜单，只显示相应的业务主题
	 */
	private void initBizThemeCombo() {
		IFormView parentView = getView().getParentView();
		
		if(parentView != null) {
			Map<String, Object> params = parentView.getFormShowParameter().getCustomParams();
			
			// Without a non-empty bizmenu in the parent's custom parameters, the dropdown keeps
			// every item from the metadata.
			if(params.containsKey("bizmenu") && EmptyUtil.isNoEmpty(params.get("bizmenu"))) {
				String bizMenu = (String) params.get("bizmenu");
				ComboEdit bizThemeCombo = getView().getControl("biztheme");
				
				List<ValueMapItem> comboItems = ((ComboProp)getModel()
						.getDataEntityType().getProperty("biztheme")).getComboItems();
				
				// Keeps items whose value starts with the menu key, so menu key "X" keeps "X1" and
				// "Xa" but drops "Y1".
				comboItems = comboItems.stream().filter(item -> {
					return item.getValue().startsWith(bizMenu);
				}).collect(Collectors.toList());
				
				List<ComboItem> comboItemList = new ArrayList<>(comboItems.size());
				
				comboItems.forEach(item -> {
					ComboItem comboItem = new ComboItem();
					comboItem.setCaption(item.getName());
					comboItem.setValue(item.getValue());
					comboItemList.add(comboItem);
					
				});
				
				bizThemeCombo.setComboItems(comboItemList);
			}
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		AbstractOperate operate = (AbstractOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		
		if(operateKey.equals("save")) {
			String serviceType = (String) getModel().getValue("servicetype");
			
			switch(serviceType) {
			case "plugin":
				String plugin = (String) getModel().getValue("plugin");
				try {
					// The instance is discarded. Creating it only shows that the class loads, can
					// be built with a no-arg constructor and implements IDataSnapExecute, because
					// a failed cast throws into the same catch.
					IDataSnapExecute execute = (IDataSnapExecute)Class.forName(plugin).newInstance();
				} catch (Exception e) {
					// Cancelling stops the save; other service types are saved without this check.
					args.setCancel(true);
					
					String message = ResManager.loadKDString("插件类不存在或未继承接口IDataSnapExecute",
							"DataServiceEditPlugin_1", "tmc-tda-formplugin", new Object[0]);
					
					getView().showErrorNotification(message);
				}
				break;
			default:
				break;
			}
		}
		
		super.beforeDoOperation(args);
	}
}
