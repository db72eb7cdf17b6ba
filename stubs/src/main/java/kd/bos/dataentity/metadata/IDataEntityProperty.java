/* Host stand-in: a property of an entity. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
