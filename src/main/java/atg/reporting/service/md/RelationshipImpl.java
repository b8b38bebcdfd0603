/*
 * Holds a relationship as an int type code together with the Expression that defines it, both set
 * once by the constructor through package-private setters, so code outside this package can read
 * them but not change them.
 */
package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.Relationship;

/**
 * <p>An implementation of <code>Relationship</code>.
 * <p>It holds a relationship type and the
 * <code>Expression</code> that defines the relationship.
 */
public class RelationshipImpl implements Relationship {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/RelationshipImpl.java#2 $$Change: 651448 $";

  Expression mRelationshipExpression;
  public Expression getRelationshipExpression() { return mRelationshipExpression; }
  void setRelationshipExpression(Expression pRelationshipExpression) {
    mRelationshipExpression = pRelationshipExpression;
  }

  /**
   * Stored exactly as passed to the constructor; no range or value check is made.
   */
  int mType;
  void setType(int pType) {
    mType = pType;
  }
  public int getType() { return mType; }
  
  public RelationshipImpl(int pType, Expression pExpression)
  {
    setType(pType);
    setRelationshipExpression(pExpression);
  }
}
