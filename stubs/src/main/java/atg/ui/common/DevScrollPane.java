// Stand-in for the client framework's DevScrollPane.
package atg.ui.common;

public class DevScrollPane extends javax.swing.JScrollPane {
  public DevScrollPane() {}
  public DevScrollPane(java.awt.Component pView) { super(pView); }
}
