package atg.ui.process.model;

import atg.ui.expreditor.Construct;
import atg.ui.process.task.ProcessTaskContext;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.StopNode;

import java.util.List;

/**
 * Factory object for creating sequence tree nodes.
 */
public class ProcessNodeFactory {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/ProcessNodeFactory.java#2 $$Change: 651448 $";


  /** The associated task */
  private ProcessTaskContext    mTask;


  /**
   * Constructor.
   *
   * @param pTask The associated task context
   */
  public ProcessNodeFactory (ProcessTaskContext pTask) {
    // The task supplies the grammar for expression constructs and the resource strings for default
    // names.
    mTask = pTask;
  }


  /**
   * Get the task context associated with the factory.
   *
   * @return The task
   */
  public final ProcessTaskContext getTask () {
    return mTask;
  }


  /**
   * Create a new action node.
   *
   * @return The new node
   */
  public ProcessExpressionNode createActionNode () {
    // The construct name "action-element" is the one ProcessExpressionNode.doValidate checks for
    // terminal-action and variable-declaration handling.
    return createProcessExpressionNode
                      (mTask, "action",
                       mTask.getGrammar ().getConstruct ("action-element"));
  }


  /**
   * Create a new branch node.
   *
   * @return The new node
   */
  public BranchNode createBranchNode () {
    return new BranchNode ();
  }


  /**
   * Create a new condition node.
   *
   * @return The new node
   */
  public ProcessExpressionNode createConditionNode () {
    // ProcessExpressionNode.doValidate also checks "condition-element" when it updates the scope
    // status.
    return createProcessExpressionNode
                      (mTask, "condition",
                       mTask.getGrammar ().getConstruct ("condition-element"));
  }


  /**
   * Create a new event node.
   *
   * @return The new node
   */
  public ProcessExpressionNode createEventNode () {
    return createEventNode (false);
  }

  /**
   * Create a new event node.
   *
   * @param pRecurring The recurring flag
   * @return The new node
   */
  public ProcessExpressionNode createEventNode (boolean pRecurring) {
    ProcessExpressionNode   node;

    node = createProcessExpressionNode
                      (mTask, "event",
                       mTask.getGrammar ().getConstruct ("event-element"));
    // The recurring flag is set after construction. It is read during validation to decide the
    // non-recurring individual wait flag.
    node.setRecurring (pRecurring);

    return node;
  }


  /**
   * Create a new fork node.
   *
   * @return The new node
   */
  public ProcessForkNode createForkNode () {
    // By default none of the flags is set, so the fork is not randomized and its branches get no
    // weight nodes.
    return createForkNode (false, false, false);
  }

  /**
   * Create a new fork node.
   *
   * @param pExclusive    The exclusive flag value
   * @param pSynchronized The synchronized flag value
   * @param pRandomized   The randomized flag value
   * @return The new node
   */
  public ProcessForkNode createForkNode (boolean pExclusive,
                                         boolean pSynchronized,
                                         boolean pRandomized)
  {
    ProcessForkNode   node;

    node = new ProcessForkNode ();
    node.setExclusive (pExclusive);
    node.setSynchronized (pSynchronized);
    node.setRandomized (pRandomized);

    return node;
  }


  /**
   * Create a new jump node.
   *
   * @return The new node
   */
  public ProcessJumpNode createJumpNode () {
    // A null target ID makes ProcessJumpNode.doValidate skip label lookup and keep any existing
    // target node.
    return createJumpNode (null);
  }

  /**
   * Create a new jump node.
   *
   * @param pTarget The target label
   * @return The new node
   */
  public ProcessJumpNode createJumpNode (String pTarget) {
    ProcessJumpNode     node;

    node = new ProcessJumpNode ();
    node.setTargetID (pTarget);

    return node;
  }


  /**
   * Create a new label node.
   *
   * @return The new node
   */
  public SequenceableNode createLabelNode () {
    return new ProcessLabelNode ();
  }


  /**
   * Create a new otherwise branch.
   *
   * @return The new node
   */
  public BranchNode createOtherwiseBranch () {
    BranchNode    node;

    node = new BranchNode ();
    // The otherwise node is placed as the branch's first child.
    node.add (createOtherwiseNode ());

    return node;
  }

  /**
   * Create a new otherwise node.
   *
   * @return The new node
   */
  public OtherwiseNode createOtherwiseNode () {
    return new OtherwiseNode ();
  }


  /**
   * Create a new probability weight node.
   *
   * @return The new node
   */
  public ProbabilityWeightNode createProbabilityWeightNode () {
    // The default is a floating weight of 0. Validation of a randomized fork replaces it with the
    // apportioned share.
    return createProbabilityWeightNode (0.0f, false);
  }

  /**
   * Create a new probability weight node.
   *
   * @param pWeight The weight value
   * @param pFixed  The fixed flag value
   * @return The new node
   */
  public ProbabilityWeightNode createProbabilityWeightNode (float   pWeight,
                                                            boolean pFixed)
  {
    ProbabilityWeightNode   node;

    node = new ProbabilityWeightNode ();
    node.setProbabilityWeight (pWeight);
    node.setFixed (pFixed);

    return node;
  }


  /**
   * Create a new process root node.
   *
   * @param pAuthor         The Author of the process map
   * @param pEnabled        The enabled state
   * @param pCreateTime     The creation time
   * @param pModTime        The modification time
   * @return The newly created root process node
   */
  public ProcessRootNode createProcessNode (String  pAuthor,
                                            boolean pEnabled,
                                            long    pCreateTime,
                                            long    pModTime)
  {
    ProcessRootNode   node;

    node = new ProcessRootNode (mTask);
    node.setAuthor (pAuthor);
    node.setEnabled (pEnabled);
    node.setCreationTime (pCreateTime);
    node.setModificationTime (pModTime);
    // The original modification time starts equal to the modification time.
    node.setOriginalModificationTime (pModTime);

    return node;
  }

  /**
   * Create a new process root node with readonly state
   *
   * @param pAuthor         The Author of the process map
   * @param pEnabled        The enabled state
   * @param pCreateTime     The creation time
   * @param pModTime        The modification time
   * @param pReadonly       The readonly flag
   * @return The newly created root process node
   */
  public ProcessRootNode createProcessNode (String  pAuthor,
                                            boolean pEnabled,
                                            long    pCreateTime,
                                            long    pModTime,
                                            boolean pReadonly)
  {
    ProcessRootNode   node;

    // This delegates to the four-argument form, so both creation paths set the same fields before
    // the readonly flag is applied.
    node = createProcessNode (pAuthor, pEnabled, pCreateTime, pModTime);
    node.setReadonly (pReadonly);

    return node;
  }


  /**
   * Create a new randomized branch node.
   *
   * @return The new node
   */
  public BranchNode createRandomizedBranchNode () {
    BranchNode    node;

    node = new BranchNode ();
    // The weight is placed as the first child, which is where ProbabilityWeightNode validation
    // requires it to be.
    node.add (createProbabilityWeightNode ());

    return node;
  }

  /**
   * Create a new randomized branch node.
   *
   * @param pWeight The weight value
   * @param pFixed  The fixed flag value
   * @return The new node
   */
  public BranchNode createRandomizedBranchNode (float   pWeight,
                                                boolean pFixed)
  {
    BranchNode    node;

    node = new BranchNode ();
    // A fixed weight keeps pWeight through validation, while a floating one is overwritten by the
    // fork's apportioned share.
    node.add (createProbabilityWeightNode (pWeight, pFixed));

    return node;
  }


  /**
   * Create a new segment node.
   *
   * @return The newly created segment node
   */
  public SegmentNode createSegmentNode () {
    // The defaults are the localized default name, no retention after stop, migration enabled, no
    // migrate-from list and priority 0.
    return createSegmentNode (mTask.getResourceString ("defaultSegmentName"),
                              false, true, null, 0);
  }

  /**
   * Create a new segment node.
   *
   * @param pName         The name
   * @param pRetain       The retain flag
   * @param pMigrate      The migrate flag
   * @param pMigrateFrom  The migrateFrom list
   * @param pPriority     The priority value
   * @return The newly created segment node
   */
  public SegmentNode createSegmentNode (String  pName,
                                        boolean pRetain,
                                        boolean pMigrate,
                                        List    pMigrateFrom,
                                        int     pPriority)
  {
    SegmentNode   node;

    node = new SegmentNode ();
    node.setSegmentName (pName);
    node.setRetainAfterStop (pRetain);
    node.setMigrateSubjects (pMigrate);
    // A null list skips the setter and leaves the node's own default in place.
    if (pMigrateFrom != null) {
      node.setMigrateFrom (pMigrateFrom);
    }
    node.setPriority (pPriority);

    return node;
  }


  /**
   * Create a new stop node.
   *
   * @return The new node
   */
  public StopNode createStopNode () {
    return new StopNode ();
  }

  /**
   * Create a new time node.
   *
   * @return The new node
   */
  public ProcessExpressionNode createTimeNode () {
    return createTimeNode (false);
  }

  /**
   * Create a new time node.
   *
   * @param pRecurring The recurring flag
   * @return The new node
   */
  public ProcessExpressionNode createTimeNode (boolean    pRecurring) {
    ProcessExpressionNode   node;

    node = createProcessExpressionNode
                      (mTask, "time",
                       mTask.getGrammar ().getConstruct ("time-element"));
    node.setRecurring (pRecurring);
    return node;
  }


  /**
   * Create the process expression node subclass for this factory.
   *
   * @param pTask        The task context
   * @param pElementType The element type
   * @param pConstruct   The expression construct
   */
  protected ProcessExpressionNode createProcessExpressionNode
                                      (ProcessTaskContext  pTask,
                                       String              pElementType,
                                       Construct           pConstruct)
  {
    // Every expression node this factory creates goes through this method, so a subclass can
    // override it to supply its own node type.
    return new ProcessExpressionNode (pTask, pElementType, pConstruct);
  }
}
