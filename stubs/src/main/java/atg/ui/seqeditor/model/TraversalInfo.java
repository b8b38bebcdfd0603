// Stand-in for the client framework's TraversalInfo: the state carried along a flow while it is
// validated (a status code); a fork hands each branch a clone and merges them back.
package atg.ui.seqeditor.model;

public class TraversalInfo implements Cloneable {
  private int mStatus;
  public int getStatus() { return mStatus; }
  public void setStatus(int pStatus) { mStatus = pStatus; }
  public TraversalInfo createClone() {
    try { return (TraversalInfo) clone(); }
    catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
  }
  /** Joins the state of a parallel branch into this one. */
  public void merge(TraversalInfo pInfo) {}
}
