// Stand-in for the client framework's SequenceableViewMouseAdapter: mouse handling of one diagram view:
// a click selects it (shift adds), a double click opens its details, the popup trigger (or any press when
// setLeftButtonPopup) shows getPopupMenu(), hovering shows getToolTipText().
package atg.ui.seqeditor.event;

import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.editor.SequenceEditorPanel;
import atg.ui.seqeditor.view.DetailedView;
import atg.ui.seqeditor.view.SequenceableView;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class SequenceableViewMouseAdapter extends MouseAdapter {
  private final SequenceEditor mEditor;
  private final SequenceableView mView;
  private NodeDragger mDragger;
  private boolean mLeftButtonPopup;

  public SequenceableViewMouseAdapter(SequenceEditor pEditor, SequenceableView pView) {
    mEditor = pEditor;
    mView = pView;
    if (pView instanceof Component) {
      ((Component) pView).addMouseListener(this);
      ((Component) pView).addMouseMotionListener(this);
    }
  }
  public SequenceEditor getSequenceEditor() { return mEditor; }
  public SequenceableView getSequenceableView() { return mView; }
  public void setDragger(NodeDragger pDragger) { mDragger = pDragger; }
  public NodeDragger getDragger() { return mDragger; }
  public void setLeftButtonPopup(boolean pFlag) { mLeftButtonPopup = pFlag; }
  protected JPopupMenu getPopupMenu() { return null; }
  protected String getToolTipText() { return null; }

  public void mousePressed(MouseEvent e) {
    if (mEditor instanceof SequenceEditorPanel) ((SequenceEditorPanel) mEditor).select(mView, e.isShiftDown());
    if (e.isPopupTrigger() || mLeftButtonPopup) showPopup(e);
    else if (e.getClickCount() == 2 && mView instanceof DetailedView && mEditor.isEditable()) ((DetailedView) mView).startEditingDetails();
  }
  public void mouseReleased(MouseEvent e) { if (e.isPopupTrigger()) showPopup(e); }
  public void mouseEntered(MouseEvent e) {
    if (mView instanceof JComponent) ((JComponent) mView).setToolTipText(getToolTipText());
  }
  private void showPopup(MouseEvent e) {
    JPopupMenu m = getPopupMenu();
    if (m != null) m.show(e.getComponent(), e.getX(), e.getY());
  }
}
