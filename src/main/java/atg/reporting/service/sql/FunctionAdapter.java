package atg.reporting.service.sql;

/**
 * Provides database specific SQL for a function,
 * given the function code and its prepared arguments.
 * See <code>AdapterMap</code>.
 */
public interface FunctionAdapter {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/FunctionAdapter.java#2 $$Change: 651448 $";

  /**
   * Returns database-specific SQL for the numbered function. A function that cannot be expressed
   * is reported as an AdapterException.
   */
  public PreparedExpression getFunctionExpression(int pFunctionIndex,
                                                  PreparedExpression[] pArguments)
    throws AdapterException;

}
