// Stand-in for the client framework's ExpressionValidationException.
package atg.ui.expreditor;

public class ExpressionValidationException extends Exception {
  public ExpressionValidationException() {}
  public ExpressionValidationException(String pMessage) { super(pMessage); }
}
