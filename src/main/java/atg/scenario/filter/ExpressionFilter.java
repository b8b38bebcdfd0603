package atg.scenario.filter;

import atg.scenario.ScenarioException;
import atg.scenario.expression.Expression;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *
 * This is a superclass for all ExpressionFilters.  Each ExpressionFilter consists
 * of an operator label, which serves to distinguish the filter from other filters,
 * and some operand expressions.  Expressions can be any of the scenario expression
 * classes described in atg.scenario.expression package.
 **/

public abstract class ExpressionFilter extends Filter {

  //-------------------------------------
  // Constants

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/ExpressionFilter.java#2 $$Change: 651448 $";

  /** Name of resource bundle file **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  /** The resource bundle itself **/
  private static ResourceBundle sResourceBundle =  ResourceBundle
    .getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------
  // variables

  /** The operator of this filter, which serves to distinguish this filter from other
      types of filters. **/
  String mOperator;

  /** The operands of this expression. **/
  Expression[] mOperands;

  //---------------------------------------
  // accessor methods

  /**
   * Returns the operator of this filter.
   */
  public String getOperator() {
    return mOperator;
  }

  /**
   * Sets the operator of this filter.
   */
  public void setOperator(String pOperator) {
    mOperator = pOperator;
  }

  /**
   * Returns the operands of this filter.
   */
  public Expression[] getOperands() {
    return mOperands;
  }

  /**
   * Sets the operands of this filter.
   */
  public void setOperands(Expression[] pOperands) {
    mOperands = pOperands;
  }

  //---------------------------------------
  // methods

  /**
   * Initializes this filter based on the given arguments
   *
   * @param pOperator the operator
   * @param pOperands the operands, which are expressions
   *
   * @throws ScenarioException if an error occurs during scenario execution
   */
  public void initialize(String pOperator, Expression[] pOperands)
    throws ScenarioException
  {
    // Operator and operands are stored as given; equals and toString need both to have been set.
    setOperator(pOperator);
    setOperands(pOperands);
  }

  /**
   * Returns true iff the argument object is an ExpressionFilter with the same
   * operator as this filter and an equal list of operands.
   *
   * @param pObject the object to compare against
   * @returns true iff pObject has the same operator as this filter and an equal
   *          list of operands.
   */
  public boolean equals(Object pObject) {
    if (pObject == this) return true;
    if (!(pObject instanceof ExpressionFilter)) return false;
    ExpressionFilter other = (ExpressionFilter)pObject;
    // The operator is compared first, because it is the label that tells filter kinds apart;
    // operands are compared only when it matches.
    if (!getOperator().equals(other.getOperator())) return false;
    return operandsEquals(other);
  }

  /**
   * Returns true iff the given filter has operands equal to those of this filter.
   *
   * @param pFilter the filter to compare against, which can be assumed to have the
   * class of the current subclass
   * @returns true iff the pFilter has operands equal to those of this filter
   */
  protected boolean operandsEquals(ExpressionFilter pFilter) {
    Expression[] operands1 = getOperands();
    Expression[] operands2 = pFilter.getOperands();
    // Operands must match in count and then pairwise in order, using each left-hand operand's
    // equals.
    if (operands1.length != operands2.length) return false;
    for (int i = 0; i < operands1.length; i++) {
      if (!operands1[i].equals(operands2[i])) return false;
    }
    return true;
  }

  /**
   * Converts this filter to a string.  The string is a beanshell expression that
   * takes the form "(<operator> <operand1> ... <operandN>)"
   * @returns a string description of this filter
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("(");
    buf.append(getOperator());
    Expression[] operands = getOperands();
    // Each operand is rendered through StringBuffer.append(Object), preceded by a single space, so
    // n operands give "(op a1 ... an)".
    for (int i = 0; i < operands.length; i++) {
      buf.append(" ");
      buf.append(operands[i]);
    }
    buf.append(")");
    return buf.toString();
  }

}
