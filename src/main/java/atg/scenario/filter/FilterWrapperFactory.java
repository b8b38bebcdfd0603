package atg.scenario.filter;

/**
 *
 * This class includes static methods to create filter wrappers:
 *
 * createProcessFilter(Filter pScenarioFilter) -- creates an atg.process.filter.Filter that
 * wraps the given atg.scenario.filter.Filter.
 * Optimizes TRUE and FALSE filters.  Also uses a specific ProcessWrapperExpressionFilter
 * for ExpressionFilter filters.
 *
 * createProcessExpressionFilter(ExpressionFilter pScenarioExpressionFilter) -- creates an
 * atg.process.filter.ExpressionFilter wrapper that wraps the given
 * atg.scenario.filter.ExpressionFilter.
 **/

public class FilterWrapperFactory {

  //-------------------------------------
  // Constants

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/FilterWrapperFactory.java#2 $$Change: 651448 $";

  //---------------------------------------
  // static methods

  /**
   * Creates a ProcessWrapperFilter or ProcessWrapperExpressionFilter to
   * wrap the given atg.scenario.filter.Filter.
   *
   * Optimizes TRUE and FALSE filters.  Also uses a specific
   * ProcessWrapperExpressionFilter for ExpressionFilter filters.
   *
   * @param pScenarioFilter the scenario filter being wrapped
   * @returns an atg.process.filter.Filter that wraps the given
   * atg.scenario.filter.Filter.
   */
  public static atg.process.filter.Filter createProcessFilter(Filter pScenarioFilter) {
    // A null filter maps to null rather than to a wrapper.
    if (pScenarioFilter == null) return null;
    // The shared constants map by identity onto the process-side constants, so no wrapper is built
    // for them.
    if (pScenarioFilter == Filter.TRUE) return atg.process.filter.Filter.TRUE;
    if (pScenarioFilter == Filter.FALSE) return atg.process.filter.Filter.FALSE;
    // This test must come before the generic wrapper below, which accepts any filter. Otherwise
    // expression filters would never get the expression-specific wrapper.
    if (pScenarioFilter instanceof ExpressionFilter) {
      return createProcessExpressionFilter((ExpressionFilter)pScenarioFilter);
    }
    return new ProcessWrapperFilter(pScenarioFilter);
  }

  /**
   * Creates a ProcessWrapperExpressionFilter.
   *
   * @param pScenarioExpressionFilter the atg.scenario.filter.ExpressionFilter being
   * wrapped
   * @returns an atg.process.filter.ExpressionFilter wrapper that wraps the given
   * atg.scenario.filter.ExpressionFilter
   */
  public static atg.process.filter.ExpressionFilter createProcessExpressionFilter(ExpressionFilter pScenarioExpressionFilter) {
    // A null filter gives null, matching createProcessFilter.
    if (pScenarioExpressionFilter == null) return null;
    return new ProcessWrapperExpressionFilter(pScenarioExpressionFilter);
  }

}
