/* Stand-in for the outside treasury library: the base of treasury bill list plugins (the host list plugin). */
package kd.tmc.fbp.formplugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcBillBaseList extends AbstractListPlugin {
}
