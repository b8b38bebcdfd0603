// Stand-in for the client framework's TerminalExpression: a leaf shown as text.
package atg.ui.expreditor;

public class TerminalExpression extends Expression {
  private String mReadText;
  /** The text this terminal was matched against when read from XML (null: not read). */
  public String getReadText() { return mReadText; }
  public void setReadText(String pText) { mReadText = pText; }
  /** Whether its value now differs from what was read (a value computed from the diagram that has moved on). */
  public boolean isStale() { return mReadText != null && !mReadText.equals(String.valueOf(getValue())); }
  public Object getValue() { return getText(); }
  public TerminalSet getLeadingTerminals() { TerminalSet s = new TerminalSet(); s.add(this); return s; }
  public boolean accept(ExpressionVisitor pVisitor, Object pParam) { return pVisitor.visit(this, pParam); }
}
