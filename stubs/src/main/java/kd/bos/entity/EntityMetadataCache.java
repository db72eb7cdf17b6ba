/* Host stand-in: entity metadata by entity id. */
package kd.bos.entity;

import kd.bos.servicehelper.MetadataServiceHelper;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return MetadataServiceHelper.getDataEntityType(entityNumber);
    }
}
