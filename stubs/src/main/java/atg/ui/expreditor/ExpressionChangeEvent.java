// Stand-in for the client framework's ExpressionChangeEvent.
package atg.ui.expreditor;

public class ExpressionChangeEvent extends java.util.EventObject {
  public static final int CHOICE_CHANGED = 0;
  public static final int VALUE_CHANGED = 1;
  private Expression mExpression;
  private int mType;
  public ExpressionChangeEvent(Object pSource, Expression pExpression, int pType) {
    super(pSource);
    mExpression = pExpression;
    mType = pType;
  }
  public Expression getExpression() { return mExpression; }
  public int getType() { return mType; }
}
