// Stand-in for the client framework's grammar construct: a named rule of an expression grammar, with
// attributes (icon, xmlTemplate, ...) and the Expression class it creates.
package atg.ui.expreditor;

import java.util.HashMap;
import java.util.Map;

public class Construct {
  protected String mName;
  protected String mDescription;
  protected Map mAttributes = new HashMap();
  protected Class mExpressionClass;
  protected String mExpressionDefaults;
  protected Class mAssistantClass;

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }
  public String getDescription() { return mDescription; }
  public void setDescription(String pDescription) { mDescription = pDescription; }
  public Object getAttribute(String pName) { return mAttributes.get(pName); }
  public void setAttribute(String pName, Object pValue) { mAttributes.put(pName, pValue); }
  public Class getExpressionClass() { return mExpressionClass; }
  public void setExpressionClass(Class pClass) { mExpressionClass = pClass; }
  public String getExpressionDefaults() { return mExpressionDefaults; }
  public void setExpressionDefaults(String pDefaults) { mExpressionDefaults = pDefaults; }
  public Class getAssistantClass() { return mAssistantClass; }
  public void setAssistantClass(Class pClass) { mAssistantClass = pClass; }
  public int getNumElements() { return 0; }
  public Construct getElement(int pIndex) { return null; }

  /** The class used when no expression class is set. */
  protected Class getDefaultExpressionClass() { return TokenExpression.class; }

  /** Builds the live expression for this construct in the given context. */
  public Expression createExpression(ExpressionContext pContext) {
    Class c = mExpressionClass != null ? mExpressionClass : getDefaultExpressionClass();
    Expression e;
    try {
      e = (Expression) c.getDeclaredConstructor().newInstance();
    }
    catch (Exception ex) {
      throw new IllegalStateException("cannot create " + c.getName() + " for construct " + mName, ex);
    }
    e.setConstruct(this);
    e.setContext(pContext);
    populate(e);
    e.initialize();
    return e;
  }

  /** Fills a new expression with its child expressions. */
  protected void populate(Expression pExpression) {}

  public String toString() { return mDescription != null ? mDescription : String.valueOf(mName); }
}
