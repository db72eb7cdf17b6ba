/* Host stand-in: listens to list row clicks. */
package kd.bos.list.events;

public interface ListRowClickListener {
}
