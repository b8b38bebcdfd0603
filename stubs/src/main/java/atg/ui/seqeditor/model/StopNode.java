// Stand-in for the client framework's StopNode: the end of a branch.
package atg.ui.seqeditor.model;

public class StopNode extends SequenceableNodeImpl {
  public String toString() { return "stop"; }
}
