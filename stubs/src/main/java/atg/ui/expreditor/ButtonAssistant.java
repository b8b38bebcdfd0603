// Stand-in for the client framework's ButtonAssistant: the "..." button helper that edits a typed value.
package atg.ui.expreditor;

public class ButtonAssistant {
  public void editExpression(MutableTerminalExpression pExpression) {}
}
