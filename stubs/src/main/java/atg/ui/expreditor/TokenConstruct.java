// Stand-in for the client framework's TokenConstruct: a fixed word of the grammar (its value is its name).
package atg.ui.expreditor;

public class TokenConstruct extends ConstructImpl {
  private String mValue;
  public TokenConstruct() {}
  public TokenConstruct(String pValue) { mName = pValue; mValue = pValue; }
  public String getValue() { return mValue; }
  public void setValue(String pValue) { mValue = pValue; }
  protected Class getDefaultExpressionClass() { return TokenExpression.class; }
}
