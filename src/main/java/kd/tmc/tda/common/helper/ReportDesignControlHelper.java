/*
 * Converts between the large-screen board and diagram records and the designer's JSON. Loading
 * reads the enabled board by bill number and lists the diagrams that match the same filters.
 * Saving runs in three steps: editDesignConfigData builds the board, buildDesignOptionData builds
 * its diagrams, and saveAndEditDesignerData saves both and deletes the removed diagrams. Diagrams
 * belong to a board through a shared billno. Long texts are written to both a field and its _tag
 * twin.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 大屏看板（tda_largeboard）及图表（tda_diagram）与设计器 JSON 的转换
 */
public class ReportDesignControlHelper {

    private static final String BOARD = "tda_largeboard";
    private static final String DIAGRAM = "tda_diagram";
    /**
     * These plain text fields are copied one-to-one between an item's JSON and a diagram, in both
     * directions.
     */
    private static final String[] ITEM_TEXT_FIELDS = {"name", "title", "type", "category", "chartid", "pluginname"};
    /**
     * Position and configtext are loaded together with their _tag twins, so getLongText can read
     * the twin first.
     */
    private static final String DIAGRAM_FIELDS = "id,billno,name,title,type,category,chartid,pluginname,"
            + "position,position_tag,configtext,configtext_tag,dataservice";

    /**
     * The enabled board of that bill number with its enabled diagrams, or null when there is none.
     */
    public static JSONObject buildDesignAllData(String configtag, String invokeKey, boolean isMobile, Map<String, Object> paramMap) {
        // The same two filters are used for the board and for its diagrams. So only enabled
        // diagrams sharing the billno are listed. The enable value is the text 1, as newRecord
        // stores it.
        QFilter[] filters = {new QFilter("billno", "=", configtag), new QFilter("enable", "=", "1")};
        DynamicObject board = BusinessDataServiceHelper.loadSingle(BOARD, "id,billno,name,biztheme,configtext,configtext_tag", filters);
        if (board == null) {
            return null;
        }
        JSONObject pageConfig = new JSONObject();
        pageConfig.put("configtag", board.getString("billno"));
        pageConfig.put("name", board.getString("name"));
        pageConfig.put("biztheme", board.getString("biztheme"));
        pageConfig.put("configtext", getLongText(board, "configtext"));
        JSONObject result = new JSONObject();
        result.put("pageConfig", pageConfig);
        buildDesignForOption(result, filters, invokeKey, Boolean.FALSE);
        return result;
    }

    /**
     * Puts the diagrams under the filters into itemList and a fresh invokeKey.
     */
    public static void buildDesignForOption(JSONObject jsonData, QFilter[] filters, String invokeKey, Boolean userConfigFlag) {
        JSONArray itemList = new JSONArray();
        for (DynamicObject diagram : BusinessDataServiceHelper.load(DIAGRAM, DIAGRAM_FIELDS, filters)) {
            JSONObject item = new JSONObject();
            item.put("id", String.valueOf(diagram.getPkValue()));
            for (String field : ITEM_TEXT_FIELDS) {
                item.put(field, diagram.getString(field));
            }
            item.put("position", getLongText(diagram, "position"));
            item.put("configtext", getLongText(diagram, "configtext"));
            // A diagram with no data service reads as id 0 and is sent as an empty string.
            long dataServiceId = diagram.getLong("dataservice.id");
            item.put("dataservice", dataServiceId == 0L ? "" : String.valueOf(dataServiceId));
            itemList.add(item);
        }
        jsonData.put("itemList", itemList);
        // A random UUID is added to invokeKey on each call, so every build gives a different key
        // of the form key/uuid.
        jsonData.put("invokeKey", invokeKey + "/" + UUID.randomUUID());
    }

    /**
     * The board record of pageConfig (the argument itself or its pageConfig member), loaded by
     * bill number or new, with the sent values set.
     */
    public static DynamicObject editDesignConfigData(JSONObject args) {
        // Accepts either the full designer payload or a bare pageConfig object.
        JSONObject config = args.containsKey("pageConfig") ? args.getJSONObject("pageConfig") : args;
        String billno = config.getString("configtag");
        if (EmptyUtil.isEmpty(billno)) {
            // A missing configtag stops the save with a localized business error before any record
            // is read.
            throw new KDBizException(ResManager.loadKDString("请输入大屏标识。", "TdaParamSettingPlugin_15", "tmc-tda-formplugin", new Object[0]));
        }
        // An existing board is reused whatever its enable state, since only billno filters the
        // lookup. Otherwise a new enabled board is created with this billno.
        DynamicObject board = TdaCommonHelper.loadFull(BOARD, new QFilter("billno", "=", billno));
        if (board == null) {
            board = newRecord(BOARD);
            board.set("billno", billno);
        }
        // Only keys present in the JSON are written. An absent key keeps the stored value, while a
        // key sent as null clears it.
        if (config.containsKey("name")) {
            board.set("name", config.getString("name"));
        }
        if (config.containsKey("biztheme")) {
            // The designer may send the theme's caption, which is mapped to the combo value. When
            // no caption matches, the text is stored as sent.
            board.set("biztheme", getComboItemValue(BOARD, "biztheme", config.getString("biztheme")));
        }
        if (config.containsKey("configtext")) {
            setLongText(board, "configtext", config.get("configtext"));
        }
        touch(board);
        return board;
    }

    public static DynamicObject buildDesignConfigData(JSONObject jsonData) {
        // Behaves exactly like editDesignConfigData, including unwrapping pageConfig.
        return editDesignConfigData(jsonData);
    }

    /**
     * One diagram record per item under the board's bill number: the stored one when the item's
     * id is a diagram of this board, else a new one.
     */
    public static DynamicObjectCollection buildDesignOptionData(JSONArray itemList, DynamicObject config) {
        DynamicObjectCollection options = new DynamicObjectCollection();
        // A null item list or board gives an empty collection, so no diagram is saved.
        if (itemList == null || config == null) {
            return options;
        }
        String billno = config.getString("billno");
        for (int i = 0; i < itemList.size(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            Long id = TdaCommonHelper.toId(item.get("id"));
            // The id may be a number or numeric text. Any other id, or an id with no record, leads
            // to a new diagram.
            DynamicObject diagram = id == null ? null : BusinessDataServiceHelper.loadSingle(id, DIAGRAM);
            // A stored diagram that belongs to another board is not reused; a new record is made
            // instead. This keeps one board's save from taking over another board's diagram.
            if (diagram == null || !billno.equals(diagram.getString("billno"))) {
                diagram = newRecord(DIAGRAM);
                diagram.set("billno", billno);
                diagram.set("ispublish", Boolean.TRUE);
            }
            // The board's name is copied onto every diagram on each save, so the diagrams follow a
            // renamed board.
            diagram.set("largeboardname", config.getString("name"));
            for (String field : ITEM_TEXT_FIELDS) {
                if (item.containsKey(field)) {
                    diagram.set(field, item.getString(field));
                }
            }
            if (item.containsKey("position")) {
                setLongText(diagram, "position", item.get("position"));
            }
            if (item.containsKey("configtext")) {
                setLongText(diagram, "configtext", item.get("configtext"));
            }
            // When both dataserviceid and dataservice are sent, dataserviceid wins. A non-numeric
            // value sets null and removes the link.
            if (item.containsKey("dataserviceid") || item.containsKey("dataservice")) {
                Object dataService = item.containsKey("dataserviceid") ? item.get("dataserviceid") : item.get("dataservice");
                diagram.set("dataservice", TdaCommonHelper.toId(dataService));
            }
            touch(diagram);
            options.add(diagram);
        }
        return options;
    }

    /**
     * Saves the board and its diagrams, then deletes the listed diagrams of the board.
     */
    public static void saveAndEditDesignerData(DynamicObject config, DynamicObjectCollection options, JSONArray deleteList) {
        // The board is saved first, then all diagrams in one call. Deletions run only after both
        // saves.
        SaveServiceHelper.save(new DynamicObject[]{config});
        SaveServiceHelper.save(options.toArray(new DynamicObject[0]));
        List<Long> deleteIds = new ArrayList<>();
        if (deleteList != null) {
            // Entries that are not numeric ids are dropped.
            for (Object element : deleteList) {
                Long id = TdaCommonHelper.toId(element);
                if (id != null) {
                    deleteIds.add(id);
                }
            }
        }
        if (!deleteIds.isEmpty()) {
            // The billno condition limits deletion to this board's diagrams, so ids of other
            // boards in the list delete nothing.
            DeleteServiceHelper.delete(DIAGRAM, new QFilter[]{new QFilter("id", "in", deleteIds),
                    new QFilter("billno", "=", config.getString("billno"))});
        }
    }

    /**
     * The value of the combo item with that caption, or the text itself when no caption matches.
     */
    public static String getComboItemValue(String entityNumber, String property, String text) {
        // A null text is treated as an empty caption, so an empty string is returned when nothing
        // matches.
        String caption = text == null ? "" : text;
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // An unknown entity, a missing property or a non-combo property skips the matching, and
        // the text is returned unchanged.
        DynamicProperty prop = entityType == null ? null : entityType.getProperty(property);
        if (prop instanceof ComboProp) {
            for (ValueMapItem item : ((ComboProp) prop).getComboItems()) {
                // Captions are compared with the string form of each item's name. The first exact
                // match wins.
                if (caption.equals(String.valueOf(item.getName()))) {
                    return item.getValue();
                }
            }
        }
        return caption;
    }

    private static DynamicObject newRecord(String entity) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        // Enable is stored as the text 1, which is the value the loading filter looks for.
        record.set("enable", "1");
        record.set("creator", RequestContext.get().getCurrUserId());
        record.set("createtime", new Date());
        return record;
    }

    private static void touch(DynamicObject record) {
        record.set("modifier", RequestContext.get().getCurrUserId());
        record.set("modifytime", new Date());
    }

    /** Long texts are kept whole in both the field and its _tag twin; the _tag one is read first. */
    private static String getLongText(DynamicObject record, String field) {
        // Falls back to the plain field when the _tag twin is null or empty.
        String text = record.getString(field + "_tag");
        return EmptyUtil.isNoEmpty(text) ? text : record.getString(field);
    }

    private static void setLongText(DynamicObject record, String field, Object value) {
        // Strings are stored as they are and null stays null. Any other value, such as a JSON
        // object or array, is serialized with fastjson, so {"x":1} is stored as that text.
        String text = value == null || value instanceof String ? (String) value : JSON.toJSONString(value);
        record.set(field, text);
        record.set(field + "_tag", text);
    }
}
