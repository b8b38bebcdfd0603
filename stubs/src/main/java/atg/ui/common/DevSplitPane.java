// Stand-in for the admin client host's DevSplitPane (members the screens call).
package atg.ui.common;

public class DevSplitPane extends javax.swing.JSplitPane {
  public void setDividerProportion(double p0) {}
}
