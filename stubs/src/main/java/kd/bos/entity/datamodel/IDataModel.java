/* Host stand-in: the data model of a form. */
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    MainEntityType getDataEntityType();
}
