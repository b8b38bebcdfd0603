// Stand-in for the client framework's PropertyExpression: "<bean>'s <property>".
package atg.ui.expreditor;

public class PropertyExpression extends SequenceExpression {
  public static final String POSSESSIVE_SUFFIX = "{0}''s";
}
