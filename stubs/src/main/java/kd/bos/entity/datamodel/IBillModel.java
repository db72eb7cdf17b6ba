/* Host stand-in: a model that can load a stored record. */
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
    void load(Object pk);
}
