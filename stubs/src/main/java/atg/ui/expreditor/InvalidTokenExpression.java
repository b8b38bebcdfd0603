// Stand-in for the client framework's InvalidTokenExpression: the token shown when no valid choice exists
// (or none is chosen yet); it has no value, takes no type and fails validation.
package atg.ui.expreditor;

public class InvalidTokenExpression extends TokenExpression implements ValidateableExpression {
  public Object getValue() { return null; }
  public ExpressionType coerceType(ExpressionType pType) { return null; }
  public void validate() throws ExpressionValidationException {
    throw new ExpressionValidationException(java.text.MessageFormat.format(ExpressionConstants.RESOURCES.getString("invalidChoice"), getText()));
  }
}
