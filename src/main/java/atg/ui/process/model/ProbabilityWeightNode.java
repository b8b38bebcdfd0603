package atg.ui.process.model;

import atg.ui.process.common.ProcessConstants;
import atg.ui.process.common.ProcessResources;
import atg.ui.seqeditor.model.ForkNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.SequenceableNodeImpl;
import atg.ui.seqeditor.model.TraversalInfo;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Representation of a probability weight in the process map.
 */
public class ProbabilityWeightNode extends SequenceableNodeImpl {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/ProbabilityWeightNode.java#2 $$Change: 651448 $";
  
  /** Icon to use for representing weight nodes. */
  public static final Icon ICON = (Icon) ProcessConstants.PROCESS_ICONS.getElement
                                                         ("ProbabilityWeightIcon");

  /** Probability weight */
  private float       mProbabilityWeight = 0.0f;

  /** Total weight */
  private float       mTotalWeight = 1.0f;

  /** Fixed weight flag */
  private boolean     mFixed;


  /**
   * Set probability weight.
   *
   * @param pProbabilityWeight The weight
   */
  public void setProbabilityWeight (float pProbabilityWeight) {
    mProbabilityWeight = pProbabilityWeight;
  }

  /**
   * Get probability weight.
   *
   * @return The weight
   */
  public float getProbabilityWeight () {
    return mProbabilityWeight;
  }

  /**
   * Set total weight. This indicates the total of all the weights in the
   * associated fork node.
   *
   * @param pTotalWeight The total weight
   */
  public void setTotalWeight (float pTotalWeight) {
    mTotalWeight = pTotalWeight;
  }

  /**
   * Get total weight. This indicates the total of all the weights in the
   * associated fork node.
   *
   * @return The total weight
   */
  public float getTotalWeight () {
    return mTotalWeight;
  }

  /**
   * Get normalized weight.  This is the current weight divided by
   * the total weight.
   *
   * @return The normalized weight
   */
  public float getNormalizedWeight () {
    // A zero or negative total returns 0 rather than dividing, so an empty or all-zero fork never
    // yields an infinite or NaN share. For example, weight 0.25 over total 0.5 gives 0.5.
    if (mTotalWeight > 0.0f) {
      return mProbabilityWeight / mTotalWeight;
    }
    else {
      return 0.0f;
    }
  }

  /**
   * Set fixed weight flag.  This indicates whether the weight should be
   * modified when changes are made to other weights in the fork node.
   *
   * @param pFixed The fixed weight flag
   */
  public void setFixed (boolean pFixed) {
    mFixed = pFixed;
  }

  /**
   * Get fixed weight flag.  This indicates whether the weight should be
   * modified when changes are made to other weights in the fork node.
   *
   * @return The fixed weight flag
   */
  public boolean isFixed () {
    return mFixed;
  }
  
  
  /**
   * Get the icon representing this node.
   *
   * @return The node's icon
   */
  public Icon getIcon () {
    return ICON;
  }

  /**
   * Get the node's display name. This will indicate the node's current
   * weight, along with the overall total weight if the total is not 100%
   * for use as a numeric comparison to other ratios (i.e. 2/5 instead of 40%).
   *
   * @return The node's display name
   */
  public String getDisplayName () {
    // Use the standard percentage display if the total is 1.0 (to within
    // five hundred-thousandths)
    if ((mTotalWeight >= 0.99995f) && (mTotalWeight <= 1.00005f)) {
      // The total is compared with a small tolerance because it is summed from floats and may land
      // just off 1.0.
      NumberFormat  nf;

      nf = NumberFormat.getPercentInstance ();

      // Weights under one percent keep four fraction digits so they do not round to 0%. For
      // example, 0.00001234 shows as 0.0012% instead of 0%.
      if (mProbabilityWeight >= 0.01f) {
        nf.setMaximumFractionDigits (2);
      }
      else {
        nf.setMaximumFractionDigits (4);
      }

      return nf.format (mProbabilityWeight);
    }
    // Compare weight to total weight if the total is not 1.0
    else {
      NumberFormat  nf;

      // Both values are scaled by 100 and shown as a ratio. For example, weight 0.4 over total 2.0
      // displays as "40/200".
      nf = NumberFormat.getInstance ();
      nf.setMaximumFractionDigits (4);

      return (nf.format (100.0f * mProbabilityWeight) + '/' +
              nf.format (100.0f * mTotalWeight));
    }
  }

  /**
   * Validate the node and its sub-tree at the specified scope.
   */
  protected Collection doValidate(TraversalInfo pTraversalInfo) {
    Collection                exceptions;
    SequenceableNode          parent;
    SequenceableNode          grandparent;
    Exception                 e = null;

    exceptions = super.doValidate (pTraversalInfo);

    // Ensure node parents are valid
    parent = ((SequenceableNode) getParent ());
    // This assumes the node has a parent. The fork check is on the grandparent because a weight
    // sits inside a branch, and the branch is the fork's child.
    grandparent = ((SequenceableNode) parent.getParent ());
    if (!(grandparent instanceof ForkNode)) {
      e = new Exception (ProcessResources.getString ("weightNotInRandomFork"));
    }
    else if (!((ProcessForkNode) grandparent).isRandomized ()) {
      e = new Exception (ProcessResources.getString ("weightNotInRandomFork"));
    }
    else if (parent.getIndex (this) != 0) {
      e = new Exception (ProcessResources.getString ("weightNotFirstElement"));
    }

    // At most one error is added per node. The collection from the superclass may be null, so it
    // is created only when there is something to add.
    if (e != null) {
      if (exceptions == null) {
        exceptions = new Vector ();
      }

      exceptions.add (e);
    }

    return exceptions;
  }
}
