/* Host stand-in: the parameters of a report query. */
package kd.bos.entity.report;

public class ReportQueryParam {
}
