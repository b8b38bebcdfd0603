package atg.ui.scenario.expression;

import atg.ui.process.expression.DefaultProcessExpressionGrammarExtension;

/**
 * Grammar extension for the Scenario Expression Editor, built from
 * the given grammar template.
 *
 */
public class DefaultGrammarExtension
extends DefaultProcessExpressionGrammarExtension {
  //--------------------------------------------
  //
  // Class variables
  //
  //--------------------------------------------

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/DefaultGrammarExtension.java#2 $$Change: 651448 $";

  //--------------------------------------------
  //
  // Constructors
  //
  //--------------------------------------------

  //---------------------------------------
  /**
   * Creates a new DefaultGrammarExtension with the given template name.
   */
  public DefaultGrammarExtension (String pGrammarTemplateName) {
    // All grammar loading is inherited; this class only passes the template name to the parent.
    super(pGrammarTemplateName);
  }

}
