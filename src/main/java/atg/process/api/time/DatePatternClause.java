package atg.process.api.time;

/**
 * interface representing clauses to be used within DateTimePatterns.
 * It declares no methods, so it functions as a tag interface.
 **/

public interface DatePatternClause
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/DatePatternClause.java#2 $$Change: 651448 $";

}
