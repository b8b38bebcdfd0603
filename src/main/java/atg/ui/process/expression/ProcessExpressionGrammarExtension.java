package atg.ui.process.expression;

/**
 * An extension to the expression editor's grammar.
 */
public interface ProcessExpressionGrammarExtension
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/ProcessExpressionGrammarExtension.java#2 $$Change: 651448 $";

  /**
   * Modify the grammar before the generated constructs are added to it.
   */
  public void prepareExtendedGrammar(ProcessExpressionGrammar pGrammar);

  /**
   * Modify the grammar after the generated constructs have been added to it.
   */
  public void completeExtendedGrammar(ProcessExpressionGrammar pGrammar);
}
