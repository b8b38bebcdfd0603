// Stand-in for the client framework's ExpressionRenderer: an expression as the words the user sees
// (pChosenOnly: without the tokens of choices not made yet; else without optional sequences left out).
package atg.ui.expreditor.dynamo;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;

public class ExpressionRenderer {
  public static String toString(Expression pExpression) { return toString(pExpression, false); }
  public static String toString(Expression pExpression, boolean pChosenOnly) {
    StringBuffer b = new StringBuffer();
    append(pExpression, b, pChosenOnly);
    return b.toString().trim();
  }
  private static void append(Expression e, StringBuffer b, boolean pChosenOnly) {
    if (e == null || (pChosenOnly && e instanceof InvalidTokenExpression)) return;
    if (!pChosenOnly && e instanceof SequenceExpression && ((SequenceExpression) e).isLeftOut()) return;
    if (e instanceof ChoiceExpression) { append(((ChoiceExpression) e).getCurrentChoice(), b, pChosenOnly); return; }
    if (e instanceof TerminalExpression) {
      String t = e.getText();
      if (t != null && t.length() > 0) b.append(t).append(' ');
      return;
    }
    for (int i = 0; i < e.getNumElements(); i++) append(e.getElement(i), b, pChosenOnly);
  }
}
