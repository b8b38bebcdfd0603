// Stand-in for the client framework's TokenExpression: a fixed word from a TokenConstruct.
package atg.ui.expreditor;

public class TokenExpression extends TerminalExpression {
  public void setConstruct(TokenConstruct pConstruct) { super.setConstruct(pConstruct); }
  public Object getValue() {
    Construct c = getConstruct();
    if (c instanceof TokenConstruct && ((TokenConstruct) c).getValue() != null) return ((TokenConstruct) c).getValue();
    return getText();
  }
  public String getText() {
    Construct c = getConstruct();
    if (c == null) return "";
    return c.getDescription() != null ? c.getDescription() : String.valueOf(c.getName());
  }
  public Expression cloneExpression() {
    TokenExpression e = (TokenExpression) super.cloneExpression();
    return e;
  }
}
