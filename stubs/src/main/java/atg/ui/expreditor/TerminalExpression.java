// Stand-in for the client framework's TerminalExpression: a leaf shown as text.
package atg.ui.expreditor;

public class TerminalExpression extends Expression {
  public Object getValue() { return getText(); }
  public TerminalSet getLeadingTerminals() { TerminalSet s = new TerminalSet(); s.add(this); return s; }
  public boolean accept(ExpressionVisitor pVisitor, Object pParam) { return pVisitor.visit(this, pParam); }
}
