/* Host stand-in: event of new data creation. */
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
