package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;

import java.io.Serializable;

/**
 * This class represents a logical (AND / OR) <code>Expression</code>.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/LogicalExpression.java#2 $$Change: 651448 $
 */
public class LogicalExpression
  implements Expression, Serializable
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/LogicalExpression.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // Serial version
  //---------------------------------------------------------------------
  static final long serialVersionUID = -1204525204058304838L;

  //---------------------------------------------------------------------
  // property: Value
  Object mValue;
  /**
   * Holds the operator code. toString casts it to Number, so the value must be numeric for
   * toString to succeed.
   */
  void setValue(Object pValue) { mValue = pValue; }
  /**
   * Returns the operator value of this logical expression.
   *
   * @return The operator of this expression.
   **/
  public Object getValue() { return mValue; }

  /**
   * Gets the data type bound to this expression.
   *
   * @return The data type bound to this expression.
   **/
  public java.lang.Class getType() { return Boolean.class; }

  //---------------------------------------------------------------------
  // property: RHSTerm
  Expression mRHSTerm;
  void setRHSTerm(Expression pRHSTerm) { mRHSTerm = pRHSTerm; }
  /**
   * Returns the right-hand side term of this expression.
   *
   * @return The right-hand side term.
   **/
  Expression getRHSTerm() { return mRHSTerm; }

  //---------------------------------------------------------------------
  // property: LHSTerm
  Expression mLHSTerm;
  void setLHSTerm(Expression pLHSTerm) { mLHSTerm = pLHSTerm; }
  /**
   * Returns the left-hand side term of this expression.
   *
   * @return The left-hand side term.
   */
  Expression getLHSTerm() { return mLHSTerm; }

  /**
   * Returns the number of terms in this expression.  A <code>LogicalExpression</code>
   * will always have 2 terms.
   *
   * @return 2 -- always 2.
   */
  public int getNumTerms() { return 2; }

  //---------------------------------------------------------------------
  // constructor
  /**
   * Creates a <code>LogicalExpression</code> bound to the specified operator value.
   *
   * @param pValue operator filter expression.
   */
  public LogicalExpression(Object pValue, Expression pLHSTerm, Expression pRHSTerm) throws MDException {
    // The terms are stored as given. A null term is accepted and prints as "null" in toString.
    setValue(pValue);
    setLHSTerm(pLHSTerm);
    setRHSTerm(pRHSTerm);
  }

  /**
   * Returns the term at the specified index.  A <code>LogicalExpression</code> only
   * has two terms:  the left-hand side at index 0 and the right-hand side at index 1.  If you supply any
   * other index, this method returns <code>null</code>.
   *
   * @param pTermIndx index of the term to get.
   * @throws <code>MDException</code> if there is no term at the specified index.
   **/
  public Expression getTerm(int pTermIndx) throws MDException {
    // Only two terms available at indx's 0 and 1
    if (pTermIndx == 0) return getLHSTerm();
    // Index 1 is the right-hand side. Any other index returns null, including negatives.
    if (pTermIndx == 1) return getRHSTerm();
    return null;
  }

  /**
   * Returns a string representation of this <code>LogicalExpression</code>.
   *
   * @return A string representing this expression.
   **/
  public String toString() {
    String logical = null;
    // Operator codes 100 and 101 print as AND and OR. Any other code prints through its own
    // toString, so 7 prints as "7".
    switch (((Number)getValue()).intValue()) {
      case 100:
        logical = "AND";
        break;
      case 101:
        logical = "OR";
        break;
      default:
        logical = getValue().toString();
    }
    // Each side is parenthesised, so nesting keeps its grouping. For example, a AND (b OR c)
    // prints as ( a ) AND ( ( b ) OR ( c ) ).
    return "( " + getLHSTerm() + " ) " + logical + " ( " + getRHSTerm() + " )";
  }

}   // end of class
