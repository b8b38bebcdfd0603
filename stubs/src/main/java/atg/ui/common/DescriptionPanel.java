// Stand-in for the client framework's DescriptionPanel: a panel showing a description text.
package atg.ui.common;

public class DescriptionPanel extends javax.swing.JPanel {
  private final javax.swing.JTextArea mText = new javax.swing.JTextArea(3, 30);
  public DescriptionPanel() {
    super(new java.awt.BorderLayout());
    mText.setEditable(false);
    mText.setLineWrap(true);
    mText.setWrapStyleWord(true);
    add(mText);
  }
  public void setText(String pText) { mText.setText(pText); }
}
