// Stand-in for the layout shared by the client framework's container views: the views of a node's
// children, made by the ViewFactory, laid out in a row or a column (with connector lines between them).
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.SequenceableNode;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class ContainerView extends SequenceableViewImpl {
  private final ViewFactory mFactory;
  private final boolean mHorizontal, mConnectors;
  private final List mChildViews = new ArrayList();

  protected ContainerView(SequenceableNode pNode, ViewFactory pFactory, boolean pHorizontal, boolean pConnectors) {
    super(pNode);
    mFactory = pFactory;
    mHorizontal = pHorizontal;
    mConnectors = pConnectors;
    setLayout(new StackLayout(pHorizontal));
  }

  /** Children at their preferred size, one after the other: in a row (top aligned) or a centered column. */
  static class StackLayout implements java.awt.LayoutManager {
    private final boolean mRow;
    StackLayout(boolean pRow) { mRow = pRow; }
    public void addLayoutComponent(String pName, Component pComponent) {}
    public void removeLayoutComponent(Component pComponent) {}
    public java.awt.Dimension minimumLayoutSize(java.awt.Container pParent) { return preferredLayoutSize(pParent); }
    public java.awt.Dimension preferredLayoutSize(java.awt.Container pParent) {
      int w = 0, h = 0;
      for (int i = 0; i < pParent.getComponentCount(); i++) {
        java.awt.Dimension d = pParent.getComponent(i).getPreferredSize();
        if (mRow) { w += d.width; h = Math.max(h, d.height); } else { h += d.height; w = Math.max(w, d.width); }
      }
      java.awt.Insets in = pParent.getInsets();
      return new java.awt.Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }
    public void layoutContainer(java.awt.Container pParent) {
      java.awt.Insets in = pParent.getInsets();
      int x = in.left, y = in.top, width = pParent.getWidth() - in.left - in.right;
      for (int i = 0; i < pParent.getComponentCount(); i++) {
        Component c = pParent.getComponent(i);
        java.awt.Dimension d = c.getPreferredSize();
        if (mRow) { c.setBounds(x, y, d.width, d.height); x += d.width; }
        else { c.setBounds(x + Math.max(0, (width - d.width) / 2), y, d.width, d.height); y += d.height; }
      }
    }
  }
  private boolean mBuilt;
  /** The child views are made on first use (subclass fields are set by then). */
  public void ensureBuilt() { if (!mBuilt) { mBuilt = true; buildChildren(); } }
  public void addNotify() { ensureBuilt(); super.addNotify(); }
  public java.awt.Dimension getPreferredSize() { ensureBuilt(); return super.getPreferredSize(); }
  public ViewFactory getViewFactory() { return mFactory; }
  protected SequenceableView createStartingComponent() { return null; }
  protected SequenceableView createEndingComponent() { return null; }
  protected Connector createEndingConnector() { return null; }

  protected void buildChildren() {
    mBuilt = true;
    removeAll();
    mChildViews.clear();
    SequenceableNode node = getSequenceableNode();
    Component start = (Component) createStartingComponent();
    if (start != null) add(start);
    SequenceableNode prev = null;
    for (int i = 0; node != null && i < node.getChildCount(); i++) {
      SequenceableNode child = (SequenceableNode) node.getChildAt(i);
      Connector c = mConnectors && mFactory != null ? mFactory.createConnector(node, prev, child) : null;
      if (c != null) add(c);
      SequenceableNodeView v = mFactory == null ? null : mFactory.createNodeView(child);
      if (v != null) { mChildViews.add(v); add((Component) v); }
      prev = child;
    }
    if (mConnectors && mFactory != null) {
      Connector end = createEndingConnector();
      if (end == null) end = mFactory.createConnector(node, prev, null);
      if (end != null) add(end);
    }
    Component endc = (Component) createEndingComponent();
    if (endc != null) add(endc);
    revalidate();
    repaint();
  }
  public int getNumSequenceableNodeViews() { ensureBuilt(); return mChildViews.size(); }
  public SequenceableNodeView getSequenceableNodeView(int pIndex) { ensureBuilt(); return (SequenceableNodeView) mChildViews.get(pIndex); }
  public void graphNodeChanged() { mBuilt = true; buildChildren(); }
  public boolean isHorizontal() { return mHorizontal; }
}
