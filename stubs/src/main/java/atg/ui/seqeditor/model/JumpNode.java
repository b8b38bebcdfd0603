// Stand-in for the client framework's JumpNode: continues the flow at a labeled node (by id).
package atg.ui.seqeditor.model;

public class JumpNode extends SequenceableNodeImpl {
  private String mTargetID;
  private SequenceableNode mTargetNode;
  public String getTargetID() { return mTargetID; }
  public void setTargetID(String pID) { mTargetID = pID; }
  public SequenceableNode getTargetNode() { return mTargetNode; }
  public void setTargetNode(SequenceableNode pNode) { mTargetNode = pNode; if (pNode != null) mTargetID = pNode.getId(); }
  /** The nodes this jump may go to (labeled nodes of the same segment). */
  public SequenceableNode[] getValidTargets() { return new SequenceableNode[0]; }
  public String toString() { return "jump to " + (mTargetNode != null ? mTargetNode.toString() : mTargetID == null ? "?" : mTargetID); }
}
