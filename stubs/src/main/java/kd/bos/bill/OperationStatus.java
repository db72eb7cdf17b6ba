/* Host stand-in: status a form opens in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT
}
