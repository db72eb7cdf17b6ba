/* Host stand-in: entity metadata by entity or form id. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import standin.Meta;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        Meta meta = Meta.of(entity);
        if (meta == null) {
            throw new KDBizException("No metadata for " + entity);
        }
        return meta.type();
    }
}
