package atg.service.collections.filter.scenario;

import atg.ui.scenario.expression.DefaultGrammarExtension;

/**
 * FilterExpressionGrammarExtension class is an extension of the expression grammar
 * used by the Filter Actions. It adds no operators or functions of its own and
 * only names the grammar resource to load.
 **/
public class FilterExpressionGrammarExtension extends DefaultGrammarExtension {

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/service/collections/filter/scenario/FilterExpressionGrammarExtension.java#2 $$Change: 651448 $";

  /*************************************************************************
   * Constructor
   */
  public FilterExpressionGrammarExtension () {
    // The superclass receives this resource name exactly as written, so moving or renaming the
    // grammar resource requires changing this string as well.
    super ("atg.service.collections.filter.scenario.expression-grammar");
  } // end constructor

} // end class FilterExpressionGrammarExtension
