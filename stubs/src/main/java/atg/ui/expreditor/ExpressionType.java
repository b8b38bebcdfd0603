// Stand-in for the client framework's ExpressionType: the type of an expression's value.
package atg.ui.expreditor;

public class ExpressionType {
  public static final ExpressionType ANY = new ExpressionType();
  public static final ExpressionType NONE = new ExpressionType();
  /** ANY is a supertype of every type; NONE only of itself. */
  public boolean isA(ExpressionType pType) { return pType == ANY || pType == this; }
}
