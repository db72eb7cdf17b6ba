/* Stand-in for the outside treasury library: a data snapshot service that returns rows of an entity. */
package kd.tmc.fbp.common.snap;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IDataSnapExecute {

    DataSet data(String entity, String selectFields, QFilter[] filters);
}
