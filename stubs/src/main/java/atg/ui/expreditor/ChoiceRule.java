// Stand-in for the client framework's ChoiceRule: one of several constructs.
package atg.ui.expreditor;

public class ChoiceRule extends NodeConstruct {
  /** Adds a choice; pSort true keeps the choices ordered by description. */
  public void addConstruct(Construct pConstruct, boolean pSort) {
    if (!pSort) { addConstruct(pConstruct); return; }
    int i = 0;
    String d = String.valueOf(pConstruct.getDescription());
    while (i < mElements.size() && String.valueOf(getElement(i).getDescription()).compareToIgnoreCase(d) <= 0) i++;
    mElements.add(i, pConstruct);
  }
  protected Class getDefaultExpressionClass() { return ChoiceExpression.class; }
}
