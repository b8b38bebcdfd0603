package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;

import java.io.Serializable;

/**
 * <p>This class supports the <code>Expression</code>.
 * <p>It has two <code>Expressions</code>, 
 * an left hand side <code>Expression</code> and a 
 * right hand side <code>Expression</code> that
 * are related according to a defined relationship
 * (=, <>, <, <=, >, >=).
 */
public class RelationExpression implements Expression, Serializable {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/RelationExpression.java#2 $$Change: 651448 $";
  /**
   * For Serializable.
   */
  static final long serialVersionUID = -4273360420859488197L;

  /**
   * The value of this expression, the relation.
   */
  Object mValue;

  void setValue(Object pValue) { 
    mValue = pValue;
  }
  public Object getValue() { return mValue; }
  /**
   * The relation always yields true or false, so the type is Boolean whatever the operand types
   * are.
   */
  public Class getType() { return Boolean.class; }

  /**
   * The right hand side expression term 
   */
  Expression mRHSTerm;

  void setRHSTerm(Expression pRHSTerm) {
    mRHSTerm = pRHSTerm;
  }
  Expression getRHSTerm() { return mRHSTerm; }
  /**
   * The left hand side expression term 
   */
  Expression mLHSTerm;
  void setLHSTerm(Expression pLHSTerm) {
    mLHSTerm = pLHSTerm;
  }
  Expression getLHSTerm() { return mLHSTerm; }

  public int getNumTerms() { return 2; };

  public RelationExpression(Object pValue, Expression pLHSTerm, Expression pRHSTerm)
    throws MDException
  {
    setValue(pValue);
    setLHSTerm(pLHSTerm);
    setRHSTerm(pRHSTerm);
  }
  /**
   * Index 0 is the left term and 1 the right; any other index returns null rather than throwing.
   */
  public Expression getTerm(int pTermIndx) throws MDException
  {
    if (pTermIndx==0)
      return getLHSTerm();
    else if (pTermIndx==1)
      return getRHSTerm();
    else
      return null;
  }
  public String toString()
  {
    String relation = null;
    // relation codes: 200 =, 201 <>, 202 <, 203 >, 204 <=, 205 >=
    switch (((Number)getValue()).intValue())
    {
    case 200: relation = "="; break;
    case 201: relation = "<>"; break;
    case 202: relation = "<"; break;
    case 203: relation = ">"; break;
    case 204: relation = "<="; break;
    case 205: relation = ">="; break;
    // Codes outside 200 to 205 print the value's own string.
    default: relation = getValue().toString();
    }
    return "( "+getLHSTerm()+" ) "+relation+" ( "+getRHSTerm()+" )";
  }
}
