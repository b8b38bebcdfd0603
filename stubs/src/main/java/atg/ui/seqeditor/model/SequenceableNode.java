// Stand-in for the client framework's SequenceableNode: a node of a flow diagram (a tree: root, segments,
// branches, elements). validate runs doValidate with the traversal info in effect before the node and
// keeps what it found (getValidationExceptions, isInvalid) and a copy of the traversal info after it.
package atg.ui.seqeditor.model;

import java.util.Collection;
import javax.swing.tree.DefaultMutableTreeNode;

public class SequenceableNode extends DefaultMutableTreeNode {
  private String mId;
  private boolean mEnabled = true;
  private String mLabelString;
  private TraversalInfo mTraversalInfo;
  private int mPreTraversalStatus;
  private Collection mValidationExceptions;

  public String getId() { return mId; }
  public void setId(String pId) { mId = pId; }
  public boolean isEnabled() { return mEnabled; }
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  public String getLabelString() { return mLabelString; }
  public void setLabelString(String pLabel) { mLabelString = pLabel; }
  /** Whether the node carries a label other nodes can jump to: elements (not branches) that have an id. */
  public boolean shouldLabel() { return getId() != null && !(this instanceof BranchNode) && !(this instanceof ForkNode); }

  public void validate(TraversalInfo pInfo) {
    mPreTraversalStatus = pInfo.getStatus();
    mTraversalInfo = pInfo;
    mValidationExceptions = doValidate(pInfo);
    mTraversalInfo = pInfo.createClone();
  }
  protected Collection doValidate(TraversalInfo pInfo) { return null; }
  public TraversalInfo getTraversalInfo() { return mTraversalInfo; }
  public int getPreTraversalStatus() { return mPreTraversalStatus; }
  public Collection getValidationExceptions() { return mValidationExceptions; }
  public boolean isInvalid() { return mValidationExceptions != null && !mValidationExceptions.isEmpty(); }

  public SequenceableNode getSequenceableParent() { return (SequenceableNode) getParent(); }
  public String toString() { return getUserObject() == null ? getClass().getSimpleName() : String.valueOf(getUserObject()); }
}
