package atg.ui.reporting.model;

/**
 * The base inteface for reporting filters
 */
public interface ReportingFilter {
  //-------------------------------------
  /** Class version string */
  public final static String CLASS_VERSION = 
     "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/ReportingFilter.java#2 $$Change: 651448 $";


  /**
   * The filter method
   *
   * @param pObject the ReportingTreeObject to filter
   */
  boolean accept(ReportingTreeObject pObject);

}
