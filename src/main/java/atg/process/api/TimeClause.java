package atg.process.api;

/** 
 * This interface defines the structure for a time clause element.
 */
public interface TimeClause
{
  /**
   * Class version string
   */

  static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/TimeClause.java#2 $$Change: 651448 $";

}  // end of class
