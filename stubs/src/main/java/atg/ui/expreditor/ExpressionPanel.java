// Stand-in for the client framework's ExpressionPanel: shows an expression as text; its choices and typed
// values are edited in place (combo boxes and text fields, one per choice/value). Allowing placeholders, each
// PlaceholderSequenceExpression gets a name field that makes its value a named placeholder.
package atg.ui.expreditor;

import java.awt.FlowLayout;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExpressionPanel extends JPanel {
  private Expression mExpression;
  private boolean mAllowPlaceholders;
  private List mExternalPlaceholders;
  private final List mCommits = new java.util.ArrayList();

  public ExpressionPanel() { super(new FlowLayout(FlowLayout.LEFT, 2, 2)); }
  public Expression getExpression() { return mExpression; }
  public void setExpression(Object pExpression) {
    mExpression = (Expression) pExpression;
    rebuild();
  }
  public void setAllowPlaceholders(boolean pAllow) { mAllowPlaceholders = pAllow; rebuild(); }
  public void setExternalPlaceholders(List pPlaceholders) { mExternalPlaceholders = pPlaceholders; rebuild(); }

  /** Writes what the user typed into the expression. */
  public void commit() {
    for (int i = 0; i < mCommits.size(); i++) ((Runnable) mCommits.get(i)).run();
  }

  private void rebuild() {
    removeAll();
    mCommits.clear();
    if (mExpression != null) add(mExpression);
    revalidate();
    repaint();
  }

  /** How a choice's alternative is offered: its construct's description (blank: nothing), else its words. */
  private static String label(Expression pAlternative) {
    Construct k = pAlternative.getConstruct();
    if (k != null && k.getDescription() != null) return k.getDescription();
    String words = atg.ui.expreditor.dynamo.ExpressionRenderer.toString(pAlternative, true);
    return words.length() > 0 ? words : k == null ? "?" : String.valueOf(k.getName());
  }

  /** A template's value may be made a named placeholder: a name typed or picked from the template's others (blank: none). */
  private void addPlaceholderName(final PlaceholderSequenceExpression p) {
    final JComboBox names = new JComboBox();
    names.setEditable(true);
    names.addItem("");
    for (int i = 0; mExternalPlaceholders != null && i < mExternalPlaceholders.size(); i++) {
      String n = ((Placeholder) mExternalPlaceholders.get(i)).getPlaceholderName();
      if (n != null && ((javax.swing.DefaultComboBoxModel) names.getModel()).getIndexOf(n) < 0) names.addItem(n);
    }
    names.setSelectedItem(p.getPlaceholderName() == null ? "" : p.getPlaceholderName());
    mCommits.add(new Runnable() { public void run() {
      String n = String.valueOf(names.getEditor().getItem()).trim();
      if (!n.equals(p.getPlaceholderName() == null ? "" : p.getPlaceholderName())) p.setPlaceholderName(n.length() == 0 ? null : n);
    } });
    super.add(new JLabel(ExpressionConstants.RESOURCES.getString("placeholder")));
    super.add(names);
  }

  private void add(final Expression e) {
    if (e instanceof MutableTerminalExpression) {
      final JTextField f = new JTextField(String.valueOf(e.getValue() == null ? "" : e.getValue()), 10);
      mCommits.add(new Runnable() { public void run() { ((MutableTerminalExpression) e).setValue(f.getText()); } });
      super.add(f);
    }
    else if (e instanceof ChoiceExpression) {
      final ChoiceExpression c = (ChoiceExpression) e;
      final JComboBox box = new JComboBox();
      for (int i = 0; i < c.getNumElements(); i++) box.addItem(label(c.getElement(i)));
      box.setSelectedIndex(c.getChoiceIndex());
      box.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent ev) { commit(); c.setChoiceIndex(box.getSelectedIndex()); rebuild(); }
      });
      super.add(box);
      if (c.getCurrentChoice() != null) add(c.getCurrentChoice());
    }
    else if (e instanceof PlaceholderSequenceExpression && mAllowPlaceholders) {
      for (int i = 0; i < e.getNumElements(); i++) add(e.getElement(i));
      addPlaceholderName((PlaceholderSequenceExpression) e);
    }
    else if (e instanceof SequenceExpression) {
      for (int i = 0; i < e.getNumElements(); i++) add(e.getElement(i));
    }
    else super.add(new JLabel(e.getText()));
  }
}
