package atg.ui.process.model;

import atg.ui.common.DevUndoableCommand;
import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.ForkNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.TraversalInfo;

import java.util.Collection;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Representation of a fork in the process map.
 */
public class ProcessForkNode extends ForkNode {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/ProcessForkNode.java#2 $$Change: 651448 $";

  /** Exclusive flag */
  private boolean               mExclusive;

  /** Synchronized flag */
  private boolean               mSynchronized;

  /** Randomized flag */
  private boolean               mRandomized;
  
  
  /**
   * Set exclusive flag.
   *
   * @param pExclusive true if this is an exclusive fork
   */
  public void setExclusive (boolean pExclusive) {
    mExclusive = pExclusive;
  }

  /**
   * Get exclusive flag.
   *
   * @return true if this is an exclusive fork
   */
  public boolean isExclusive () {
    return mExclusive;
  }

  /**
   * Set synchronized flag.
   *
   * @param pSynchronized The synchronized flag
   */
  public void setSynchronized (boolean pSynchronized) {
    mSynchronized = pSynchronized;
  }

  /**
   * Get synchronized flag.
   *
   * @return true if this is a synchronized fork
   */
  public boolean isSynchronized () {
    return mSynchronized;
  }

  /**
   * Set randomized flag.
   *
   * @param pRandomized true if this is a randomized fork
   */
  public void setRandomized (boolean pRandomized) {
    mRandomized = pRandomized;
  }

  /**
   * Get randomized flag.
   *
   * @return true if this is a randomized fork
   */
  public boolean isRandomized () {
    return mRandomized;
  }

  /**
   * If the fork is randomized, the first element of each branch must be
   * a probability weight.  If no such element exists, add one. If the fork
   * is not randomized but contains probability weight nodes, remove them.
   * The edit is performed on the specified branch.
   *
   * @param pEditor  Sequence editor performing edit
   * @param pEdit    The undoable edit
   * @param pNode    The branch node to adjust
   * @param pMessage The undo/redo message
   */
  public void adjustRandomizedSequence (SequenceEditor  pEditor,
                                        CompoundEdit    pEdit,
                                        BranchNode      pNode,
                                        String          pMessage)
  {
    // If this is a randomized sequence, ensure that the first element is a
    // probability weight node
    if (isRandomized ())  {
      // An empty branch and a branch whose first child is not a weight both get a new weight at
      // index 0. An existing leading weight is left as it is.
      if (pNode.getChildCount () == 0) {
        pEdit.addEdit (pEditor.insertNode (new ProbabilityWeightNode (),
                                           pNode, 0, pMessage));
      }
      else if (pNode.getChildAt (0) instanceof ProbabilityWeightNode) {}
      else {
        pEdit.addEdit (pEditor.insertNode (new ProbabilityWeightNode (),
                                           pNode, 0, pMessage));
      }
    }
    // If not a randomized sequence, remove any existing probability weight
    // node in the first position
    else if ((pNode.getChildCount () > 0) &&
             (pNode.getChildAt (0) instanceof ProbabilityWeightNode))
    {
      // Only a weight in the first position is removed. Weight nodes deeper in the branch are not
      // touched.
      pEdit.addEdit
        (pEditor.removeNode ((SequenceableNode) pNode.getChildAt (0),
                             pMessage));
    }
  }

  /**
   * Get probability weight information for this node.  This will indicate
   * the number of children containing probability weight nodes that aren't
   * fixed and thus are subject to floating adjustments.
   *
   * @return The probability weight information
   */
  public ProbabilityWeightInfo getProbabilityWeightInfo () {
    // Create weight information
    if (isRandomized ()) {
      // This is recomputed from the current children on every call. It returns null when the fork
      // is not randomized.
      return new ProbabilityWeightInfo ();
    }
    else {
      return null;
    }
  }

  /**
   * Add the specified array of child nodes to this node.
   *
   * @param pNodes       The nodes to add
   * @param pIndex       The index to insert the nodes
   * @param pEditor      The associated sequence editor
   * @param pMessage     The edit message
   * @param pHierarchy   Add nested hierarchy to selection if true
   */
  public UndoableEdit add (SequenceableNode[] pNodes,
                           int                pIndex,
                           SequenceEditor     pEditor,
                           String             pMessage,
                           boolean            pHierarchy)
  {
    SequenceableNode              segment;

    // The type of the first node decides how the whole array is handled. The array must be
    // non-empty, and in the segment case every element must be a SegmentNode, or the cast below
    // throws.
    segment = pNodes[0];

    // Convert segments to branches
    if (segment instanceof SegmentNode) {
      CompoundEdit                          result;

      result = new CompoundEdit ();

      // Convert branches
      for (int i = 0; i < pNodes.length; i++) {
        SegmentNode         segmentNode = (SegmentNode) pNodes[i];
        BranchNode          branchNode;

        branchNode = new BranchNode ();

        // Move existing children to branch node
        final SequenceableNode[]  children =
          new SequenceableNode[segmentNode.getChildCount ()];
        for (int j = 0; j < children.length; j++) {
          children[j] = (SequenceableNode) segmentNode.getChildAt (j);
        }

        // runner moves the segment's children into the new branch and run2 moves them back. Both
        // are handed to the undoable command, and runner is also executed right away.
        Runnable runner = new Runnable () {
          public void run () {
            for (int i = 0; i < children.length; i++) {
              branchNode.add (children[i]);
            }
          }
        };

        Runnable run2 = new Runnable () {
          public void run () {
            for (int i = 0; i < children.length; i++) {
              segmentNode.add (children[i]);
            }
          }
        };

        runner.run ();

        // This edit is recorded before the fork insertion, so the compound edit holds the child
        // moves first.
        result.addEdit (new DevUndoableCommand (pMessage, runner, run2));

        // Use branch node in its place
        pNodes[i] = branchNode;
      }

      // Add converted branches
      result.addEdit (super.add (pNodes, pIndex, pEditor, pMessage, pHierarchy));

      // Ending the compound edit closes it, so later edits are not merged into it.
      result.end ();

      return result;
    }
    // Add probability weight to each randomized branch node as necessary
    else if (segment instanceof BranchNode) {
      CompoundEdit        result;

      result = new CompoundEdit ();

      // The branches are attached to the fork first. Each one then gets its leading weight, if
      // needed, as part of the same compound edit.
      result.addEdit (super.add
        (pNodes, pIndex, pEditor, pMessage, pHierarchy));

      for (int i = 0; i < pNodes.length; i++) {
        adjustRandomizedSequence (pEditor, result,
                                  (BranchNode) pNodes[i], pMessage);
      }

      result.end ();

      return result;
    }
    // Embed incoming nodes in a single branch if they are not already branches
    else {
      BranchNode          branch;
      CompoundEdit        result;

      branch = new BranchNode ();

      result = new CompoundEdit ();

      // Add branch first
      result.addEdit (super.add (new SequenceableNode[]{branch}, pIndex,
                                 pEditor, pMessage, false));

      // Move incoming nodes to branch
      result.addEdit (branch.add (pNodes, 0, pEditor, pMessage, pHierarchy));

      // Add probability weight if necessary
      adjustRandomizedSequence (pEditor, result, branch, pMessage);

      result.end ();

      return result;
    }
  }

  /**
   * Validate the node and its sub-tree at the specified scope.
   */
  protected Collection doValidate (TraversalInfo pTraversalInfo) {
    Collection              exceptions;

    exceptions = super.doValidate (pTraversalInfo);

    // Adjust all weights to align with the current fork configuration
    if (isRandomized ()) {
      for (int i = 0; i < getChildCount (); i++) {
        ProbabilityWeightInfo       info;
        BranchNode                  branch;

        // Fixed weights and the floating count do not change inside this loop, so every iteration
        // sees the same totals.
        info = getProbabilityWeightInfo ();

        // Every child of a fork is assumed to be a BranchNode.
        branch = (BranchNode) getChildAt (i);
        if ((branch.getChildCount () >= 1) &&
            (branch.getChildAt (0) instanceof ProbabilityWeightNode))
        {
          ProbabilityWeightNode pwn;

          pwn = (ProbabilityWeightNode) branch.getChildAt (0);

          // Every weight receives the fork total, but only floating weights are overwritten with
          // the apportioned share. Fixed weights keep their own value.
          pwn.setTotalWeight (info.totalWeight);
          if (!pwn.isFixed ()) {
            pwn.setProbabilityWeight (info.apportionedFloatingWeight);
          }
        }
      }
    }

    return exceptions;
  }



  /**
   * Probability weight information.
   */
  public class ProbabilityWeightInfo {
    /** Class version string */
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/ProcessForkNode.java#2 $$Change: 651448 $";

    /** Total fixed weight */
    public float        totalFixedWeight = 0.0f;

    /** Number of floating weights */
    public int          numFloating = 0;
    
    /** Apportioned weight for each floating weight */
    public float        apportionedFloatingWeight = 0.0f;

    /** Total weight */
    public float        totalWeight = 0.0f;


    /**
     * Constructor.
     */
    ProbabilityWeightInfo () {
      // Collect fixed weight total and number of floating weights
      for (int i = 0; i < getChildCount (); i++) {
        BranchNode      branch;

        // Branches without a leading weight node count neither as fixed nor as floating.
        branch = (BranchNode) getChildAt (i);
        if ((branch.getChildCount () >= 1) &&
            (branch.getChildAt (0) instanceof ProbabilityWeightNode))
        {
          ProbabilityWeightNode pwn;

          pwn = (ProbabilityWeightNode) branch.getChildAt (0);

          if (pwn.isFixed ()) {
            totalFixedWeight += pwn.getProbabilityWeight ();
          }
          else {
            numFloating++;
          }
        }
      }

      // Compute apportioned weight to use for floating weights if the total
      // fixed weight is below 100%
      if ((totalFixedWeight < 1.0f) && (numFloating > 0)) {
        // Fixed weights of 0.3 and 0.2 with three floating weights give (1 - 0.5) / 3 ≈ 0.1667
        // each, with a total of 1.0.
        apportionedFloatingWeight = (1.0f - totalFixedWeight) / numFloating;
        totalWeight = 1.0f;
      }
      else {
        apportionedFloatingWeight = 0.0f;
        // With fixed weights of 1.0 or more, or no floating weights, floating shares are 0 and the
        // total is the fixed sum. For example, fixed weights of 0.7 and 0.6 give a total of 1.3,
        // shown as "70/130".
        totalWeight = totalFixedWeight;
      }
    }
  }
}
