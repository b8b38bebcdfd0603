// Stand-in for the client framework's DevTextArea.
package atg.ui.common;

public class DevTextArea extends javax.swing.JTextArea {
  public DevTextArea() {}
  public DevTextArea(int pRows, int pColumns) { super(pRows, pColumns); }
}
