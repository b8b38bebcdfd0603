// Stand-in for the client framework's HorizontalLayout: children side by side at their preferred size.
package atg.ui.bizui.ruleeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class HorizontalLayout implements LayoutManager {
  public void addLayoutComponent(String n, Component c) {}
  public void removeLayoutComponent(Component c) {}
  public Dimension preferredLayoutSize(Container c) {
    int w = 0, h = 0;
    for (int i = 0; i < c.getComponentCount(); i++) { Dimension d = c.getComponent(i).getPreferredSize(); h = Math.max(h, d.height); w += d.width; }
    return new Dimension(w, h);
  }
  public Dimension minimumLayoutSize(Container c) { return preferredLayoutSize(c); }
  public void layoutContainer(Container c) {
    int x = 0;
    for (int i = 0; i < c.getComponentCount(); i++) { Dimension d = c.getComponent(i).getPreferredSize(); c.getComponent(i).setBounds(x, 0, d.width, d.height); x += d.width; }
  }
}
