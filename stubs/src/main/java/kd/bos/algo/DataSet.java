/*
 * Host stand-in: a one-pass row set that is both iterable and a cursor (standin.RowSet implements it);
 * close() releases it.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.Map;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    RowMeta getRowMeta();

    DataSet filter(String expr);

    DataSet filter(String expr, Map<String, Object> params);

    DataSet select(String fields);

    DataSet addField(String expr, String alias);

    @Override
    void close();
}
