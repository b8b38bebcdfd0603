// Stand-in for the client framework's ValidateableExpression: an expression that can check itself.
package atg.ui.expreditor;

public interface ValidateableExpression {
  void validate() throws ExpressionValidationException;
}
