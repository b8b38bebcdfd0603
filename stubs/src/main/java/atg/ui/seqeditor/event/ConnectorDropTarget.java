// Stand-in for the client framework's ConnectorDropTarget: dropping on a connector (insert there, or make
// a fork).
package atg.ui.seqeditor.event;

import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.view.Connector;

public class ConnectorDropTarget extends DropTarget {
  private final Connector mConnector;
  private final String mCreateForkName;
  public ConnectorDropTarget(Connector pConnector, SequenceEditor pEditor, String pMoveName, String pCopyName, String pCreateForkName) {
    super(pEditor, pMoveName, pCopyName);
    mConnector = pConnector;
    mCreateForkName = pCreateForkName;
  }
  public Connector getConnector() { return mConnector; }
}
