// Stand-in for the client framework's DevSplitPane.
package atg.ui.common;

public class DevSplitPane extends javax.swing.JSplitPane {
  public DevSplitPane() {}
  public DevSplitPane(int pOrientation) { super(pOrientation); }
  public DevSplitPane(int pOrientation, java.awt.Component pLeft, java.awt.Component pRight) { super(pOrientation, pLeft, pRight); }
  /** The share of the space the left (top) side gets. */
  public void setDividerProportion(double pProportion) { setResizeWeight(pProportion); setDividerLocation(pProportion); }
}
