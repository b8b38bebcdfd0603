// Stand-in for the client framework's NumericField: a text field holding a whole number (typing or pasting
// anything else is refused with the look and feel's error feedback).
package atg.ui.common;

import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class NumericField extends javax.swing.JTextField {
  private int mMode;
  public NumericField() {
    super(6);
    ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
      public void insertString(FilterBypass pBypass, int pOffset, String pText, AttributeSet pAttrs) throws BadLocationException {
        replace(pBypass, pOffset, 0, pText, pAttrs);
      }
      public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, AttributeSet pAttrs) throws BadLocationException {
        String now = pBypass.getDocument().getText(0, pBypass.getDocument().getLength());
        if ((now.substring(0, pOffset) + (pText == null ? "" : pText) + now.substring(pOffset + pLength)).matches("-?[0-9]*"))
          super.replace(pBypass, pOffset, pLength, pText, pAttrs);
        else UIManager.getLookAndFeel().provideErrorFeedback(NumericField.this);
      }
    });
  }
  public void setMode(int pMode) { mMode = pMode; }
  public boolean isEmpty() { return getText().trim().length() == 0; }
  public int getValue() { return UIUtilities.parseInt(getText()); }
  public void setValue(int pValue) { setText(Integer.toString(pValue)); }
}
