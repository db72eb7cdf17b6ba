/*
 * Host stand-in: a record of an entity. A basedata value may be held as an id and is resolved from
 * the store on read; dotted paths such as "orgview.id" read through references.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import standin.Db;
import standin.Meta;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String prop) {
        int dot = prop.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = getDynamicObject(prop.substring(0, dot));
            return ref == null ? null : ref.get(prop.substring(dot + 1));
        }
        Object value = values.get(prop);
        DynamicProperty property = type.getProperty(prop);
        String ref = property == null ? null : Meta.refEntity(property.getType());
        if (value != null && !(value instanceof DynamicObject) && ref != null) {
            value = Db.load(ref, value);
            values.put(prop, value);
        }
        if (value == null && property != null && ("boolean".equals(property.getType()) || "decimal".equals(property.getType()))) {
            return "boolean".equals(property.getType()) ? Boolean.FALSE : BigDecimal.ZERO;
        }
        return value;
    }

    public void set(String prop, Object value) {
        values.put(prop, value);
    }

    /**
     * The platform reads the entity type's primary key property. This stub reads only the "id"
     * entry, so a record whose key is held under another name gives null here.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String prop) {
        Object value = get(prop);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String prop) {
        Object value = get(prop);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(String prop) {
        Object value = get(prop);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String prop) {
        return (Date) get(prop);
    }

    public DynamicObject getDynamicObject(String prop) {
        return (DynamicObject) get(prop);
    }

    @Override
    public String toString() {
        Object name = values.containsKey("name") ? values.get("name") : values.get("number");
        return name == null ? type.getName() + "#" + getPkValue() : name + "(" + getPkValue() + ")";
    }
}
