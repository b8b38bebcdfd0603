// Stand-in for the admin client host's DescriptionPanel (members the screens call).
package atg.ui.common;

public class DescriptionPanel extends javax.swing.JPanel {
  public void setText(java.lang.String p0) {}
}
