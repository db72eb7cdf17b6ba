/*
 * Host stand-in: the model of a form. setValue converts the value to the field's type (a basedata id
 * loads its record) and, outside beginInit/endInit, tells every plugin of the view at once.
 */
package kd.bos.entity.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import standin.Db;
import standin.FormView;
import standin.Meta;

public class AbstractFormDataModel implements IBillModel {
    private final FormView view;
    private final Meta meta;
    private DynamicObject data;
    private final Map<String, List<Map<String, Object>>> entries = new HashMap<>();
    private boolean dataChanged;
    private int initLevel;

    public AbstractFormDataModel(FormView view, Meta meta, MainEntityType type) {
        this.view = view;
        this.meta = meta;
        this.data = new DynamicObject(type);
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return data.getDataEntityType();
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        DynamicProperty property = getDataEntityType().getProperty(key);
        Object newValue = convert(property == null ? null : property.getType(), value);
        Object oldValue = data.get(key);
        if (same(newValue, oldValue)) {
            return;
        }
        data.set(key, newValue);
        if (initLevel == 0 && property != null) {
            dataChanged = true;
            view.propertyChanged(new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(newValue, oldValue)}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    /** The value as a field of that type holds it; a text field holds "" for no value. */
    public static Object convert(String type, Object value) {
        if (value == null && "text".equals(type)) {
            return "";
        }
        if (value == null || type == null) {
            return value;
        }
        String ref = Meta.refEntity(type);
        if (ref != null) {
            return value instanceof DynamicObject ? value : Db.load(ref, value);
        }
        if (type.startsWith("date")) {
            Date date = value instanceof Date ? (Date) value : parse(value.toString());
            return date == null || "datetime".equals(type) ? date : Db.day(date);
        }
        return Db.toColumn(type, value);
    }

    private static Date parse(String text) {
        try {
            return text.isEmpty() ? null : new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** Sets a value without telling the plugins (new data defaults). */
    public void init(String key, Object value) {
        DynamicProperty property = getDataEntityType().getProperty(key);
        data.set(key, convert(property == null ? null : property.getType(), value));
    }

    @Override
    public void load(Object pk) {
        DynamicObject stored = Db.load(getDataEntityType().getName(), pk);
        if (stored != null) {
            data = stored;
        }
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    public void beginInit() {
        initLevel++;
    }

    public void endInit() {
        initLevel--;
    }

    public List<Map<String, Object>> getEntryRows(String entry) {
        return entries.computeIfAbsent(entry, k -> new ArrayList<>());
    }

    public int getEntryRowCount(String entry) {
        return getEntryRows(entry).size();
    }

    public void deleteEntryData(String entry) {
        getEntryRows(entry).clear();
        dataChanged |= initLevel == 0;
    }

    public int createNewEntryRow(String entry) {
        getEntryRows(entry).add(new HashMap<>());
        dataChanged |= initLevel == 0;
        return getEntryRowCount(entry) - 1;
    }

    /**
     * The value is stored in the entry row as given: it is not converted to the field's type, and
     * no plugin is told. The platform converts entry values and raises a property change as it
     * does for header fields.
     */
    public void setValue(String key, Object value, int row) {
        getEntryRows(meta.entryOf(key)).get(row).put(key, value);
        dataChanged |= initLevel == 0;
    }
}
