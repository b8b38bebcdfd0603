// Stand-in for the admin client host's VerticalBarLayout (members the screens call).
package atg.ui.common;

public class VerticalBarLayout implements java.awt.LayoutManager {
  public void addLayoutComponent(String n, java.awt.Component c) {}
  public void removeLayoutComponent(java.awt.Component c) {}
  public java.awt.Dimension preferredLayoutSize(java.awt.Container c) { return null; }
  public java.awt.Dimension minimumLayoutSize(java.awt.Container c) { return null; }
  public void layoutContainer(java.awt.Container c) {}
}
