// Stand-in for the client framework's HeightPanel: a panel that asks for a fixed height.
package atg.ui.common;

import java.awt.Dimension;

public class HeightPanel extends javax.swing.JPanel {
  private final int mHeight;
  public HeightPanel(int pHeight) { super(new java.awt.BorderLayout()); mHeight = pHeight; }
  public Dimension getPreferredSize() { return new Dimension(super.getPreferredSize().width, mHeight); }
}
