// Stand-in for the client framework's InsertionStripMouseAdapter: mouse handling of a container's
// insertion point.
package atg.ui.seqeditor.event;

import atg.ui.seqeditor.view.InsertionStripContainer;

public class InsertionStripMouseAdapter extends SequenceableViewMouseAdapter {
  private final InsertionStripContainer mContainer;
  public InsertionStripMouseAdapter(InsertionStripContainer pContainer) { super(null, pContainer); mContainer = pContainer; }
  public InsertionStripContainer getInsertionStripContainer() { return mContainer; }
  public void mousePressed(java.awt.event.MouseEvent e) {}
}
