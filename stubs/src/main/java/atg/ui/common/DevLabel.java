// Stand-in for the client framework's DevLabel.
package atg.ui.common;

public class DevLabel extends javax.swing.JLabel {
  public DevLabel() {}
  public DevLabel(String pText) { super(pText); }
  public DevLabel(javax.swing.Icon pIcon) { super(pIcon); }
  /** Uses a font registered by name (FontUtilities). */
  public void setFont(String pName) { setFont(FontUtilities.getRegisteredFont(pName)); }
}
