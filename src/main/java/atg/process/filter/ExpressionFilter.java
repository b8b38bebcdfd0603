package atg.process.filter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.expression.Expression;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * An ExpressionFilter is an abstract class for filters whose behavior 
 * is described in terms of expressions.
 */

public abstract class ExpressionFilter 
  extends Filter 
{

  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/ExpressionFilter.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Resource bundle name */
  
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle */
  
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  //=====================================
  // PROPERTIES
  //=====================================
  //-----------------------------------
  // property: Operator
  //-----------------------------------
  String mOperator;
  
  //-----------------------------------
  // property: Operands
  //-----------------------------------
  Expression[] mOperands;
  
  //=====================================
  // METHODS
  //=====================================

  /**
   * Returns the operator used in this filter.
   */

  public String getOperator() 
  {
    return mOperator;
  } // getOperator()

  //-------------------------------------
  /**
   * Sets the operator used in this filter.
   */

  public void setOperator(String pOperator) 
  {
    mOperator = pOperator;
  } // setOperator(String)

  //-------------------------------------
  /**
   * Returns the array of operands used in this filter.
   */

  public Expression[] getOperands() 
  {
    return mOperands;
  } // getOperands()

  //-------------------------------------
  /**
   * Sets the array of operands used in this filter.
   */

  public void setOperands(Expression[] pOperands) 
  {
    mOperands = pOperands;
  } // setOperands(Expression[])

  //-------------------------------------
  /**
   * Configures the Filter with any additional information that the Filter 
   * needs to be evaluated.  By default the Filter is not configurable and 
   * this method always throws UnsupportedOperationException.
   *
   * @param pOperator the operator key indicating the operation the Filter 
   * is to support.
   * @param pConfiguration an object containing any additional configuration 
   * data.
   *
   * @throws ProcessException if an application error occurs while configuring 
   * the Filter.
   */

  public void configure(String pOperator, Object pConfiguration)
    throws ProcessException, UnsupportedOperationException 
  {
    Object[] args = {pOperator};
    // Always throws; a configurable subclass must override this.
    throw new UnsupportedOperationException(ResourceUtils.getMsgResource("expressionFilterNonConfigurableFilter", MY_RESOURCE_NAME, sResourceBundle, args));
  } // configure(String, Object)

  //-------------------------------------
  /**
   * Initializes any state needed by the Filter to perform its evaluation.  This
   * method is invoked after creating a new Filter. This method can be invoked
   * more than once.
   *
   * @param pOperator the operator key indicating the operation the Filter 
   * is to support.
   * @param pOperands the operands used in the filter operation.  These 
   * Expressions may contain Variable references.
   *
   * @throws ProcessException if an application error occurs while initializing 
   * the Filter.
   */

  public void initialize(String pOperator, Expression[] pOperands)
    throws ProcessException 
  {
    // When this is called again, it simply replaces the operator and operands set by the earlier
    // call.
    setOperator(pOperator);
    setOperands(pOperands);
  } // initialize(String, Expression[])

  //-------------------------------------
  /**
   * Returns true if the Object is a Filter that has the same effect as this 
   * Filter.  
   *
   * @return true if this Filter has the same effect as the given Filter.
   */

  public boolean equals(Object pObject) 
  {
    if (pObject == this)
      return true;
    if (! (pObject instanceof ExpressionFilter))
      return false;
    ExpressionFilter other = (ExpressionFilter)pObject;
    // Equal when the operators are equal and the operands are equal pairwise in order. The
    // concrete class is not compared here.
    String operator = getOperator();
    if (operator == null ? other.getOperator() != null : ! operator.equals(other.getOperator()))
      return false;
    return operandsEquals(other);
  } // equals(Object)

  //-------------------------------------
  /**
   * Returns true if the operands used in this filter are equal to
   * the operands used in the given filter.
   */

  protected boolean operandsEquals(ExpressionFilter pFilter)
  {
    Expression[] operands1 = getOperands();
    Expression[] operands2 = pFilter.getOperands();
    if (operands1 == null || operands2 == null)
      return operands1 == operands2;
    // Arrays of different length never match, even if one is a prefix of the other.
    if (operands1.length != operands2.length)
      return false;
    for (int i = 0; i < operands1.length; i++)
      if (! operands1[i].equals(operands2[i]))
        return false;
    return true;
  } // operandsEquals(ExpressionFilter)

  //-------------------------------------
  /**
   * Returns a representation of the Filter as a String.
   *
   * @return the Filter as a String.
   */

  public String toString() 
  {
    StringBuffer buf = new StringBuffer();
    // Produces "(op x y)": an operator "=" with operands x and 5 gives "(= x 5)". With no operator
    // the result is "()", even when operands are set. Filter.hashCode is derived from this string,
    // so filters that compare equal must also print alike.
    buf.append("(");
    String operator = getOperator();
    if (operator != null) {
      buf.append(operator);
      Expression[] operands = getOperands();
      if (operands != null) {
        for (int i = 0; i < operands.length; i++) {
          buf.append(" ");
          buf.append(operands[i]);
        }
      }
    }
    buf.append(")");
    return buf.toString();
  } // toString()

} // class
