// Stand-in for the client framework's ExpressionRenderer: an expression as the words the user sees.
package atg.ui.expreditor.dynamo;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.TerminalExpression;

public class ExpressionRenderer {
  public static String toString(Expression pExpression) {
    StringBuffer b = new StringBuffer();
    append(pExpression, b);
    return b.toString().trim();
  }
  private static void append(Expression e, StringBuffer b) {
    if (e == null) return;
    if (e instanceof ChoiceExpression) { append(((ChoiceExpression) e).getCurrentChoice(), b); return; }
    if (e instanceof TerminalExpression) {
      String t = e.getText();
      if (t != null && t.length() > 0) b.append(t).append(' ');
      return;
    }
    for (int i = 0; i < e.getNumElements(); i++) append(e.getElement(i), b);
  }
}
