// Stand-in for the client framework's ConnectorDragger (see NodeDragger).
package atg.ui.seqeditor.event;

public class ConnectorDragger extends NodeDragger {
}
