// Stand-in for the client framework's NodeDragger: lets a node view be dragged (dragging is not offered in
// this stand-in; cut and paste move nodes).
package atg.ui.seqeditor.event;

public class NodeDragger {
}
