package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.ExpressionBuilder;
import atg.md.MDException;
import atg.md.MemberQuery;

import java.io.Serializable;

/**
 * A concrete implementation of the <code>MemberQuery</code>
 * interface.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/MemberQueryImpl.java#2 $$Change: 651448 $
 */
public class MemberQueryImpl implements MemberQuery, Serializable {
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/MemberQueryImpl.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // Serial version
  //---------------------------------------------------------------------
  static final long serialVersionUID = 5737391227176246184L;
  //---------------------------------------------------------------------
  // property: MemberQueryExpression
  Expression mMemberQueryExpression;
  /**
   * The root expression is stored as given, and null is accepted.
   */
  void setMemberQueryExpression(Expression pMemberQueryExpression) {
    mMemberQueryExpression = pMemberQueryExpression;
  }
  /**
   * Returns the expression bound to this member query.
   *
   * @return The expression.
   **/
  public Expression getMemberQueryExpression() { return mMemberQueryExpression; }

  /** KeepExpression **/
  Expression mKeepExpression;
  /**
   * Unlike the other setters here, this one is public, so callers outside the package can replace
   * the keep expression at any time.
   */
  public void setKeepExpression (Expression pKeepExpression) { mKeepExpression = pKeepExpression; }
  public Expression getKeepExpression () { return mKeepExpression; }

  //---------------------------------------------------------------------
  // property: ExpressionBuilder
  ExpressionBuilder mExpressionBuilder;
  void setExpressionBuilder(ExpressionBuilder pExpressionBuilder) { mExpressionBuilder = pExpressionBuilder; }
  /**
   * Returns the expression builder bound to this member query.
   *
   * @return The expression builder.
   **/
  public ExpressionBuilder getExpressionBuilder() { return mExpressionBuilder; }

  //---------------------------------------------------------------------
  // constructor
  /**
   * Creates a <code>MemberQueryImpl</code> object initialized with a root expression element.
   * @param pExpression the root expression element of this member query.
   * @param pExpressionBuilder the expression builder bound to this member query.
   */
  public MemberQueryImpl(Expression pExpression, ExpressionBuilder pExpressionBuilder) throws MDException {
    // The constructor only stores its two arguments. Nothing in it throws MDException, and neither
    // argument is checked for null.
    setMemberQueryExpression(pExpression);
    setExpressionBuilder(pExpressionBuilder);
  }

}   // end of class
