// Stand-in for the client framework's ForkPanelMouseAdapter: mouse handling of a fork.
package atg.ui.seqeditor.event;

import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.view.ForkPanel;

public class ForkPanelMouseAdapter extends SequenceableViewMouseAdapter {
  public ForkPanelMouseAdapter(SequenceEditor pEditor, ForkPanel pView) { super(pEditor, pView); }
}
