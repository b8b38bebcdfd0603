// Stand-in for the client framework's NumericField: a text field holding a whole number.
package atg.ui.common;

public class NumericField extends javax.swing.JTextField {
  private int mMode;
  public NumericField() { super(6); }
  public void setMode(int pMode) { mMode = pMode; }
  public boolean isEmpty() { return getText().trim().length() == 0; }
  public int getValue() { return UIUtilities.parseInt(getText()); }
  public void setValue(int pValue) { setText(Integer.toString(pValue)); }
}
