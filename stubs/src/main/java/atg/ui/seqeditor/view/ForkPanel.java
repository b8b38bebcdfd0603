// Stand-in for the client framework's ForkPanel: a fork's branches side by side, with a diamond where the
// flow splits; line thickness shows plural flows.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.model.ForkNode;
import java.awt.Dimension;

public class ForkPanel extends InsertionStripContainer {
  public static final Dimension DIAMOND_SIZE = new Dimension(16, 16);
  private boolean mThickLeft, mThickRight, mThickTopLeft, mThickTopRight, mThickBottomLeft, mThickBottomRight;
  public ForkPanel(ForkNode pNode, ViewFactory pFactory) { super(pNode, pFactory, true); }
  public void setThickLeftConnector(boolean b) { mThickLeft = b; }
  public void setThickRightConnector(boolean b) { mThickRight = b; }
  public void setThickTopLeftBranch(boolean b) { mThickTopLeft = b; }
  public void setThickTopRightBranch(boolean b) { mThickTopRight = b; }
  public void setThickBottomLeftBranch(boolean b) { mThickBottomLeft = b; }
  public void setThickBottomRightBranch(boolean b) { mThickBottomRight = b; }
}
