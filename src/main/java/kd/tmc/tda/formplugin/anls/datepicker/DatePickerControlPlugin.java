/*
 * Bridges a custom date-picker control with its host form. The init event seeds the control with
 * the queryDate parameter the form was opened with. confirmDate sends the chosen date back to the
 * parent under the same queryDate key and closes the form, while closePicker closes it without
 * returning anything.
 */
package kd.tmc.tda.formplugin.anls.datepicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @description 日期组件
 */
public class DatePickerControlPlugin extends AbstractFormPlugin {

    /**
     * 在开发者编写的JS中调用该方法便可实现自定义事件
     *
     * @param e 自定义事件
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String args = e.getEventArgs();
        String eventName = e.getEventName();
        // The control is looked up by the event's own key, so one handler serves whichever custom
        // control raised the event.
        CustomControl customControl = this.getView().getControl(key);
        Map<String, Object> returnData = null;
        String dateString;
        switch (eventName) {
            case "init":
                String queryDate = (String) this.getView().getFormShowParameter().getCustomParam("queryDate");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("date", queryDate);
                customControl.setData(jsonObject);
                break;
            case "closePicker":
                this.getView().close();
                break;
            case "confirmDate":
                // The arguments must be a JSON object whose date field holds the picked value,
                // which is passed on as a string without being parsed as a date.
                JSONObject pickerDate = JSON.parseObject(args);
                dateString = pickerDate.getString("date");
                returnData = new HashMap<>(16);
                returnData.put("queryDate", dateString);
                // 返回参数给父页面
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                break;
            default:
                break;
        }
    }

}
