// Stand-in for the client framework's OpenablePanel: a view shown closed (createClosedView) that opens
// into a detail editor (createOpenedView) in its place.
package atg.ui.seqeditor.view;

import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.model.SequenceableNode;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

public class OpenablePanel extends SequenceableViewImpl implements DetailedView {
  private final SequenceEditor mEditor;
  private SequenceableView mClosedView;
  private DetailEditor mOpenedView;

  public OpenablePanel(SequenceEditor pEditor, SequenceableNode pNode) {
    super(pNode);
    mEditor = pEditor;
    setLayout(new BorderLayout());
  }
  public SequenceEditor getSequenceEditor() { return mEditor; }
  protected SequenceableView createClosedView() { return new LabelPanel(String.valueOf(getSequenceableNode())); }
  protected DetailEditor createOpenedView() { return null; }
  public SequenceableView getClosedView() {
    if (mClosedView == null) {
      mClosedView = createClosedView();
      if (mOpenedView == null) add((Component) mClosedView, BorderLayout.CENTER);
    }
    return mClosedView;
  }
  public void addNotify() { getClosedView(); super.addNotify(); }
  public Dimension getPreferredSize() { getClosedView(); return super.getPreferredSize(); }
  public boolean isEditingDetails() { return mOpenedView != null; }
  public void startEditingDetails() {
    if (mOpenedView != null) return;
    getClosedView();
    DetailEditor d = createOpenedView();
    if (d == null) return;
    mOpenedView = d;
    removeAll();
    add((Component) d, BorderLayout.CENTER);
    revalidate();
  }
  public void stopEditingDetails(boolean pCommit) {
    if (mOpenedView == null) return;
    DetailEditor d = mOpenedView;
    if (pCommit) d.ok(); else d.cancel();
    closePanel();
  }
  /** Shows the closed view again (a new one, the node may have changed). */
  public void closePanel() {
    mOpenedView = null;
    removeAll();
    mClosedView = null;
    getClosedView();
    revalidate();
    repaint();
  }
  public void graphNodeChanged() { if (mOpenedView == null) closePanel(); }
}
