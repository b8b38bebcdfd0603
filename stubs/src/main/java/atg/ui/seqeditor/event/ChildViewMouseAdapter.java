// Stand-in for the client framework's ChildViewMouseAdapter: mouse handling of a view inside another one,
// with a fixed popup menu.
package atg.ui.seqeditor.event;

import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.view.SequenceableView;
import javax.swing.JPopupMenu;

public class ChildViewMouseAdapter extends SequenceableViewMouseAdapter {
  private JPopupMenu mPopup;
  public ChildViewMouseAdapter(SequenceEditor pEditor, SequenceableView pView) { super(pEditor, pView); }
  public void setPopupMenu(JPopupMenu pPopup) { mPopup = pPopup; }
  protected JPopupMenu getPopupMenu() { return mPopup; }
}
