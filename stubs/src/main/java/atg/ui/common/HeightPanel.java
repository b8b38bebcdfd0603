// Stand-in for the admin client host's HeightPanel (members the screens call).
package atg.ui.common;

public class HeightPanel extends javax.swing.JPanel {
  public HeightPanel(int p0) {}
  public HeightPanel() {}
}
