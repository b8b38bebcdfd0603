package atg.ui.process.model;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.PlaceholderFinder;
import atg.ui.process.expression.EventInfoVisitor;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.expression.VariableDeclarationVisitor;
import atg.ui.process.task.ProcessTaskContext;
import atg.ui.seqeditor.model.TraversalInfo;
import atg.ui.seqeditor.model.expression.ExpressionNode;

import java.util.Collection;

/**
 * Representation of a single SOE expression in the process map.
 */
public class ProcessExpressionNode extends ExpressionNode {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/ProcessExpressionNode.java#2 $$Change: 651448 $";

  /** The default scope if none has been set. */
  private static ProcessScope DEFAULT_SCOPE = new ProcessScope ();


  /** Associated task */
  private ProcessTaskContext    mTask;

  /** Element type */
  private String                mElementType;

  /** Construct name */
  private String                mConstructName;

  /** First individual flag */
  private boolean               mFirstIndividual;

  /** Recurring flag */
  private boolean               mRecurring;


  /**
   * Constructor, initialized with a given construct.
   *
   * @param pTask        The task context
   * @param pElementType The element type
   * @param pConstruct   The construct
   */
  public ProcessExpressionNode (ProcessTaskContext  pTask,
                                String              pElementType,
                                Construct           pConstruct)
  {
    // Both fields are assigned before createExpressionContext runs, so an overriding context
    // factory can read them.
    mTask = pTask;
    mElementType = pElementType;
    setExpression (pConstruct.createExpression (createExpressionContext ()));
  }


  /**
   * Set user object.
   *
   * @param pObject The user object for this node
   */
  public void setUserObject (Object pObject) {
    Expression  expr;

    super.setUserObject (pObject);

    // The user object must be an Expression whose context is a ProcessExpressionContext, or the
    // casts throw. The context is pointed back at this node.
    expr = (Expression) pObject;
    ((ProcessExpressionContext) expr.getContext ()).
      setProcessExpressionNode (this);
  }


  /**
   * Perform validation of this node and collect information needed to validate
   * sub-tree.
   *
   * @param pTraversalInfo Traversal info for assembler
   */
  protected Collection doValidate (TraversalInfo  pTraversalInfo) {
    Collection                exceptions;
    ProcessScope              scope;
    EventInfoVisitor          eiv;
    EventScope                evtScope;
    VariableDeclarationVisitor
                              vdv;
    String                    constructName;

    exceptions = super.doValidate (pTraversalInfo);

    // Validation of this node requires the traversal info to be a ProcessScope.
    scope = (ProcessScope) pTraversalInfo;

    // Get the construct name
    constructName = getExpression ().getConstruct ().getName ();
    // A null construct name is treated as "", so the equals checks below cannot throw.
    if (constructName == null) {
      constructName = "";
    }

    // Special case - if an action is terminal, you can't add a step after it
    if (constructName.equals ("action-element")) {
      boolean     isTerminal = false;
      Expression  expr;

      // Terminal if this is a choice expression and the chosen expression is
      // terminal
      expr = getExpression ();
      // Only a choice expression can be terminal. The attribute is read from the currently chosen
      // construct, and a missing or non-Boolean value counts as false.
      if (expr instanceof ChoiceExpression) {
        Object      attrObj;

        expr = ((ChoiceExpression) expr).getCurrentChoice ();
        attrObj = expr.getConstruct ().getAttribute ("terminalAction");
        isTerminal = Boolean.TRUE.equals (attrObj);
      }

      // Set status accordingly
      if (isTerminal) {
        // The early return means a terminal action records no variables, event info or
        // placeholders in the scope.
        scope.setStatus (1);
        return exceptions;
      }
    }

    // Determine variable declarations and event references and record in scope
    // for action element statements
    if (constructName.equals ("action-element")) {
      vdv = new VariableDeclarationVisitor (scope);
      getExpression ().accept (vdv, null);
    }

    // Collect event information
    eiv = new EventInfoVisitor (scope.getEventScope ());
    // The visitor starts from the scope's current event scope, and its result is written back
    // before the status checks below read it.
    getExpression ().accept (eiv, null);
    evtScope = eiv.getEventScope ();
    scope.setEventScope (evtScope);

    // Determine whether this is the first individual activity using flag in
    // scope
    mFirstIndividual = ((scope.getStatus () == ProcessScope.EXECUTION_COLLECTIVE)
                        && evtScope.isIndividual ());

    // If recurring, clear the non-recurring individual wait flag in the
    // scope; if this is the first individual activity, set it
    if (isRecurring ()) {
      scope.setNonRecurringIndividualWait (false);
    }
    else if (mFirstIndividual) {
      scope.setNonRecurringIndividualWait (true);
    }

    // Update scope status
    if (evtScope.isIndividual ()) {
      scope.setStatus (ProcessScope.EXECUTION_INDIVIDUAL);
    }
    else if ((scope.getStatus () == ProcessScope.EXECUTION_COLLECTIVE) &&
             (constructName.equals ("condition-element") ||
              constructName.equals ("action-element")))
    {
      scope.setStatus (ProcessScope.EXECUTION_GLOBAL);
    }

    // Record each placeholder for further validation
    PlaceholderFinder.findPlaceholders (getExpression (),
                                        scope.getPlaceholders ());

    return exceptions;
  }


  /**
   * Create Process expression context to use for this node.
   */
  protected ProcessExpressionContext createExpressionContext () {
    return new ProcessExpressionContext (this);
  }


  /**
   * Get task associated with this node.
   *
   * @return The task
   */
  public ProcessTaskContext getTask () {
    return mTask;
  }

  /**
   * Get element type.
   *
   * @return The element type
   */
  public String getElementType () {
    return mElementType;
  }

  /**
   * Get construct name.
   *
   * @return The construct name
   */
  public String getConstructName () {
    return mConstructName;
  }

  /**
   * Set construct name.
   *
   * @param pConstructName The construct name
   */
  public void setConstructName (String pConstructName) {
    mConstructName = pConstructName;
  }

  /**
   * Get first individual flag.
   *
   * @return true if this is the first individual
   */
  public boolean isFirstIndividual () {
    return mFirstIndividual;
  }

  /**
   * Get recurring flag.
   *
   * @return true if this is recurring
   */
  public boolean isRecurring () {
    return mRecurring;
  }

  /**
   * Set recurring flag.
   *
   * @param pRecurring true if this is recurring
   */
  public void setRecurring (boolean pRecurring) {
    mRecurring = pRecurring;
  }

  /**
   * Get process scope.
   *
   * @return The scope
   */
  public ProcessScope getProcessScope () {
    TraversalInfo   info;

    info = getTraversalInfo ();
    // Outside a ProcessScope traversal, every node returns the same shared static default scope.
    return ((info instanceof ProcessScope) ? ((ProcessScope) info) :
            DEFAULT_SCOPE);
  }
}
