// Stand-in for the client framework's DevAction: a named Swing action.
package atg.ui.common;

public class DevAction extends javax.swing.AbstractAction {
  public DevAction() {}
  public DevAction(String pName) { super(pName); }
  public void actionPerformed(java.awt.event.ActionEvent e) {}
}
