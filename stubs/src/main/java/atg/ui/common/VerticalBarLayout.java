// Stand-in for the client framework's VerticalBarLayout: children one under the other, full width.
package atg.ui.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class VerticalBarLayout implements LayoutManager {
  public void addLayoutComponent(String n, Component c) {}
  public void removeLayoutComponent(Component c) {}
  public Dimension preferredLayoutSize(Container c) {
    int w = 0, h = 0;
    for (int i = 0; i < c.getComponentCount(); i++) { Dimension d = c.getComponent(i).getPreferredSize(); w = Math.max(w, d.width); h += d.height; }
    return new Dimension(w, h);
  }
  public Dimension minimumLayoutSize(Container c) { return preferredLayoutSize(c); }
  public void layoutContainer(Container c) {
    int y = 0;
    for (int i = 0; i < c.getComponentCount(); i++) { int h = c.getComponent(i).getPreferredSize().height; c.getComponent(i).setBounds(0, y, c.getWidth(), h); y += h; }
  }
}
