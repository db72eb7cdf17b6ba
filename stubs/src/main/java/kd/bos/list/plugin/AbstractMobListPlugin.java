/* Host stand-in: base of mobile list plugins. */
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.MobFilterSortInitArgs;

public class AbstractMobListPlugin extends AbstractListPlugin {
    public void mobFilterSortInit(MobFilterSortInitArgs args) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }
}
