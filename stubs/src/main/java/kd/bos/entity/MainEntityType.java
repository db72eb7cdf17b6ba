/* Host stand-in: the type of an entity, built from its metadata fields after the primary key id. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;

public class MainEntityType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public MainEntityType(String name, Map<String, String> fields) {
        this.name = name;
        properties.put("id", new DynamicProperty("id", "long"));
        fields.forEach((key, type) -> properties.put(key,
                type.startsWith("combo:") ? new ComboProp(key, type) : new DynamicProperty(key, type)));
    }

    public String getName() {
        return name;
    }

    /**
     * The result is a new copy on each call, so adding to it or removing from it leaves this type
     * unchanged.
     */
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection collection = new DataEntityPropertyCollection();
        collection.addAll(properties.values());
        return collection;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }
}
