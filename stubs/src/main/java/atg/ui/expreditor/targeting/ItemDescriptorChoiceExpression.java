// Stand-in for the client framework's ItemDescriptorChoiceExpression: a choice among item types; the
// chosen one's name.
package atg.ui.expreditor.targeting;

public class ItemDescriptorChoiceExpression extends atg.ui.expreditor.ChoiceExpression {
  public String getItemDescriptorName() { Object v = getValue(); return v == null ? null : v.toString(); }
}
