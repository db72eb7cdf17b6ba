/*
 * Form plugin that lets the user set four filter conditions on bank accounts ("bd_accountbanks")
 * and view the accounts each one matches. Each condition has a display field holding a short
 * description and a tag field holding the full condition JSON. Clicking a display field opens the
 * "fcs_ctrlcondition" editor seeded from the tag. closedCallBack then writes the returned JSON and
 * its description back. Clicking a view button opens a modal list of the accounts that the tag's
 * condition selects.
 */
package kd.tmc.tda.formplugin.anls.basicparam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.BasicParamSetFormDataHelper;
import kd.tmc.tda.common.helper.CtrlConditionHelper;

public class BasicParamApplicationPlugin extends AbstractBillPlugIn{

    /**
     * Keys of the four display fields; each is also the click target that opens the editor and the
     * close-callback action id.
     */
    protected static final String POSITION_APPLYCONDITION = "positionapplycondition";
    protected static final String BE_APPLYCONDITION = "bankapplycondition";
    protected static final String ABROAD_APPLYCONDITION = "abroadapplycondition";
    protected static final String DORMANT_APPLYCONDITION = "dormantapplycondition";
    /**
     * Keys of the view buttons; each reads the tag of the matching condition.
     */
    protected static final String POSITION_VIEW_BTN = "positionbtn";
    protected static final String BE_VIEW_BTN = "bebtn";
    protected static final String ABROAD_VIEW_BTN = "abroadbtn";
    protected static final String DORMANT_VIEW_BTN = "dormantbtn";
    /**
     * Keys of the tag fields that store the condition JSON behind each display field.
     */
    protected static final String PAPPLYCONDITION_TAG = "positionapplyconditiontag";
    protected static final String BAPPLYCONDITION_TAG = "bankapplyconditiontag";
    protected static final String AAPPLYCONDITION_TAG = "abroadapplyconditiontag";
    protected static final String DAPPLYCONDITION_TAG = "dormantapplyconditiontag";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both display fields and view buttons must be registered here, or click never fires for
        // them.
        this.addClickListeners(POSITION_APPLYCONDITION, BE_APPLYCONDITION, ABROAD_APPLYCONDITION, DORMANT_APPLYCONDITION,
                POSITION_VIEW_BTN, BE_VIEW_BTN, ABROAD_VIEW_BTN, DORMANT_VIEW_BTN);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // Only one of jsonStr or jsonBtnView gets set, chosen by the clicked key, so at most one
        // of the branches below runs.
        String jsonStr = null;
        String jsonBtnView = null;
        String chooseJson = null;
        switch(key) {
            case POSITION_APPLYCONDITION:
                jsonStr = (String) this.getModel().getValue(PAPPLYCONDITION_TAG);
                chooseJson = POSITION_APPLYCONDITION;
                break;
            case BE_APPLYCONDITION:
                jsonStr = (String) this.getModel().getValue(BAPPLYCONDITION_TAG);
                chooseJson = BE_APPLYCONDITION;
                break;
            case ABROAD_APPLYCONDITION:
                jsonStr = (String) this.getModel().getValue(AAPPLYCONDITION_TAG);
                chooseJson = ABROAD_APPLYCONDITION;
                break;
            case DORMANT_APPLYCONDITION:
                jsonStr = (String) this.getModel().getValue(DAPPLYCONDITION_TAG);
                chooseJson = DORMANT_APPLYCONDITION;
                break;
            case POSITION_VIEW_BTN:
                jsonBtnView = (String) this.getModel().getValue(PAPPLYCONDITION_TAG);
                break;
            case BE_VIEW_BTN:
                jsonBtnView = (String) this.getModel().getValue(BAPPLYCONDITION_TAG);
                break;
            case ABROAD_VIEW_BTN:
                jsonBtnView = (String) this.getModel().getValue(AAPPLYCONDITION_TAG);
                break;
            case DORMANT_VIEW_BTN:
                jsonBtnView = (String) this.getModel().getValue(DAPPLYCONDITION_TAG);
                break;
            default:
                break;
        }
        // An empty tag still opens the editor, since only null is skipped; a null tag leaves the
        // click doing nothing.
        if(jsonStr != null) {
            // The account entity's property tree is serialized to JSON and passed to the editor as
            // the "treenodes" parameter.
            MainEntityType mainType = EntityMetadataCache.getDataEntityType("bd_accountbanks");
            PropTreeBuildOption option = new PropTreeBuildOption();
            option.setCurrentEntity("bd_accountbanks");
            TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);
            String fldNodes = SerializationUtils.toJsonString(billTreeNode);
            this.showConditionForm(jsonStr, mainType.getName(), fldNodes, chooseJson);
        }
        if (jsonBtnView != null) {
            this.showViewBtnContent(jsonBtnView);
        }
    }

    /**
     * Builds the filter from the tag JSON and shows matching accounts in a modal "bos_list" form.
     */
    private void showViewBtnContent(String jsonBtnView) {
        QFilter qFilter = CtrlConditionHelper.getFilterFromTag("bd_accountbanks", jsonBtnView);
        // With no filter from the tag, the list gets a filter on id equal to null instead of no
        // filter at all.
        if (qFilter == null) {
            qFilter = new QFilter("id", "=", null);
        }
        ListShowParameter listShow = ShowFormHelper.createShowListForm("bd_accountbanks", false);
        listShow.getOpenStyle().setShowType(ShowType.Modal);
        listShow.setFormId("bos_list");
        listShow.setCaption(ResManager.loadKDString("适用条件银行账户列表",
                "FundCcrSetAcctViewPlugin_0", "tmc-tda-formplugin", new Object[0]));
        listShow.getListFilterParameter().setFilter(qFilter);
        this.getView().showForm(listShow);
    }

    @Override
    public void afterCreateNewData (EventObject e) {
        super.afterCreateNewData(e);
        // Reads the object built by the helper for "tda_application_scenarios" and copies every
        // one of its properties, by name and as a string, into the new form's model.
        DynamicObject dynamicObject = BasicParamSetFormDataHelper.buildBasicParamSetForm("tda_application_scenarios",0);
        if(EmptyUtil.isNoEmpty(dynamicObject)) {
            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
            for (IDataEntityProperty dataEntityProperty : properties) {
                this.getModel().setValue(dataEntityProperty.getName(), dynamicObject.getString(dataEntityProperty.getName()));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id is the display-field key given to CloseCallBack in showConditionForm. That
        // key tells which condition the returned JSON belongs to.
        String sourceFldKey = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Only close events from the four condition editors are handled. returnData is assumed to
        // be a String for them.
        if (this.applyConditionContainsList(sourceFldKey)) {
            this.setApplyConditionInfo((String)returnData, sourceFldKey);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first entry of the change set is looked at.
        ChangeData[] changeSet = e.getChangeSet();
        String keyTag = this.getConditionTagKey(e.getProperty().getName());
        // A null new value or an unchanged value skips both the dirty flag and the tag clearing.
        if (changeSet[0].getNewValue() != null && !changeSet[0].getNewValue().equals(changeSet[0].getOldValue())) {
            this.getView().getPageCache().put("dataChange", "true");
            // When a display field is emptied (non-null but empty), its tag is cleared too, so a
            // blank description never keeps a stale condition. keyTag is null for any other
            // property.
            if (EmptyUtil.isNoEmpty(keyTag) && EmptyUtil.isEmpty(this.getModel().getValue(e.getProperty().getName()))) {
                this.getModel().setValue(keyTag, null);
            }
        }
    }

    /**
     * Opens the condition editor modally with the stored JSON, the entity number and the field
     * tree. The close callback carries chooseJson so the result can be routed back.
     */
    private void showConditionForm(String conditionJson, String entityNumber, String fieldNodes, String chooseJson) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_ctrlcondition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("onlyheadfield", "true");
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.getCustomParams().put("hiddenexpression", "true");
        showParameter.setCloseCallBack(new CloseCallBack(this, chooseJson));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    private void setApplyConditionInfo(String returnData, String sourceFldKey) {
        // A blank return, such as from a cancelled editor, leaves both fields unchanged.
        if(StringUtils.isNotBlank(returnData)) {
            CRCondition condition = SerializationUtils.fromJsonString(returnData, CRCondition.class);
            // The full JSON goes to the tag field; only the description goes to the display field.
            this.getModel().setValue(getConditionTagKey(sourceFldKey), returnData);
            String desc = condition.getExprDesc();
            // Descriptions over 50 characters are cut to 40 plus "......". A 60-character
            // description becomes 46 characters, while a 50-character one is kept whole.
            if(desc.length()>50) {
                desc = desc.substring(0, 40) + "......";
            }
            this.getModel().setValue(sourceFldKey, desc);
        }
    }

    /**
     * Tells whether a key is one of the four display-field keys; the list is rebuilt on every
     * call.
     */
    private boolean applyConditionContainsList(String key) {
        List<String> stringList = new ArrayList<>(Arrays.asList(POSITION_APPLYCONDITION, BE_APPLYCONDITION, ABROAD_APPLYCONDITION,
                DORMANT_APPLYCONDITION));
        return stringList.contains(key);
    }

    /**
     * Maps a display-field key to its tag-field key and returns null for any other key. Callers
     * rely on that null to skip non-condition fields.
     */
    private String getConditionTagKey(String key) {
        switch (key) {
            case POSITION_APPLYCONDITION:
                return PAPPLYCONDITION_TAG;
            case BE_APPLYCONDITION:
                return BAPPLYCONDITION_TAG;
            case ABROAD_APPLYCONDITION:
                return AAPPLYCONDITION_TAG;
            case DORMANT_APPLYCONDITION:
                return DAPPLYCONDITION_TAG;
            default:
                break;
        }
        return null;
    }
}
