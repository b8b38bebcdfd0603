package atg.reporting.service.sql;

/**
 * Any method that throws a NotAdaptableException indicates that the
 * target database cannot properly transform the requested function.
 *
 *
 */

public class NotAdaptableException extends AdapterException {
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/NotAdaptableException.java#2 $$Change: 651448 $";

  public NotAdaptableException() {}
  public NotAdaptableException(String pMsg) {
    super(pMsg);
  }
  /**
   * No message is passed to the superclass here; only the source is recorded.
   */
  public NotAdaptableException(Throwable pSource) {
    this.setSource(pSource);
  }
  public NotAdaptableException(String pMsg, Throwable pSource) {
    super(pMsg);
    this.setSource(pSource);
  }
}
