/*
 * Fills in the large-board tab edit form from the custom parameters it was opened with, and
 * narrows its business-theme dropdown. On a new record, afterCreateNewData copies the name, parent
 * bill number, theme name, theme code and business theme into the model. afterBindData then limits
 * the biztheme combo to items that start with the opener's bizmenu. When the form closes, the
 * parent view is refreshed so it shows the changes.
 */
package kd.tmc.tda.formplugin.anls.designer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
* @description 大屏看板标签页插件
*/ 
public class LargeBoardEditPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) { // NOSONAR
        super.afterBindData(e);
        initBizThemeCombo();
    }

    @Override
    public void afterCreateNewData(EventObject e) { // NOSONAR
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object name = formShowParameter.getCustomParam("name");
        Object parentbillno = formShowParameter.getCustomParam("parentbillno");
        Object themename = formShowParameter.getCustomParam("themename");
        Object themecode = formShowParameter.getCustomParam("themecode");
        Object biztheme = formShowParameter.getCustomParam("biztheme");
        Object versionidentifier = formShowParameter.getCustomParam("versionidentifier");
        this.getModel().setValue("name", name);
        this.getModel().setValue("parentbillno", parentbillno);
        this.getModel().setValue("themename", themename);
        this.getModel().setValue("themecode", themecode);
        this.getModel().setValue("biztheme", biztheme);
        // A versionidentifier whose text is exactly "0" locks the theme name and code fields. A
        // null or empty value, or any other value, leaves them editable.
        if(EmptyUtil.isNoEmpty(versionidentifier) && versionidentifier.toString().equals("0")){
            this.getView().setEnable(false, "themename");
            this.getView().setEnable(false, "themecode");
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 触发父页面的刷新事件
        this.getView().getParentView().updateView();
    }
    
    private void initBizThemeCombo() {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // Filtering happens only when the opener passed a non-empty bizmenu; otherwise the combo
        // keeps every item defined on the property.
        if (params.containsKey("bizmenu")) {
            String bizMenu = (String) params.get("bizmenu");
            if (EmptyUtil.isNoEmpty(bizMenu)) {
                ComboEdit bizThemeCombo = this.getView().getControl("biztheme");
                // 获取所有业务主题的下拉项
                List<ValueMapItem> comboItems = ((ComboProp) this.getModel().getDataEntityType()
                        .getProperty("biztheme")).getComboItems();
                // Matching is a plain string prefix test on the item value, so bizmenu "fin" keeps
                // both "fin_cash" and "finance".
                comboItems = comboItems.stream().filter(item -> item.getValue().startsWith(bizMenu))
                        .collect(Collectors.toList());
                // The filtered metadata items are copied into new ComboItem objects, keeping each
                // caption and value unchanged.
                List<ComboItem> comboItemList = new ArrayList<>(comboItems.size());
                comboItems.forEach(item -> {
                    ComboItem comboItem = new ComboItem();
                    comboItem.setCaption(item.getName());
                    comboItem.setValue(item.getValue());
                    comboItemList.add(comboItem);
                });
                
                // Only the control's displayed items are replaced; the property's item list read
                // above is filtered into a new list and is not modified.
                bizThemeCombo.setComboItems(comboItemList);
            }
        }
    }
    
}
