/* Host stand-in: the columns of a DataSet. */
package kd.bos.algo;

public interface RowMeta {
    String[] getFieldNames();
}
