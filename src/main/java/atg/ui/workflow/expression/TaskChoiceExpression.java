package atg.ui.workflow.expression;

import atg.core.util.ArraySorter;
import atg.core.util.SortOrder;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionChangeEvent;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.RefreshableExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.process.common.ProcessUtilities;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.SegmentNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.workflow.common.WorkflowResources;
import atg.ui.workflow.model.TaskAttributesNode;

import java.util.Vector;

/**
 * ChoiceExpression which allows a user to select from a list of tasks to
 * associate with the decision task represented by this expression.
 *
 *
 */

public class TaskChoiceExpression extends ChoiceExpression 
                                  implements RefreshableExpression,
                                             ValidateableExpression {

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/TaskChoiceExpression.java#2 $$Change: 651448 $";

  // shared instance of an invalid token
  private static TokenConstruct INVALID_TOKEN = new TokenConstruct();

  // initialize the shared invalid token
  static {
    // validate() spots this token by identity, so this single shared instance must be the one
    // every refresh reuses.
    INVALID_TOKEN.setDescription(WorkflowResources.getString("noTasksDefined"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);
  }


  /**
   * Called when the token should be refreshed.  Re-populates the list
   * of tasks
   */
  public void refresh () {
    // find the segment node parent
    SegmentNode segment = getSegmentNode();

    // now find all of the tasks in the WorkflowNode
    Vector foundTasks = new Vector ();
    
    // With no enclosing segment the list stays empty and the invalid token is offered instead.
    if(segment!=null)
      findTasks(segment, foundTasks);

    // create token expressions for the tasks if any were found
    Expression[] tokens = null;

    if (foundTasks.isEmpty()) {
      // no tasks found, create an invalid token
      tokens = new Expression[] { INVALID_TOKEN.createExpression(getContext()) };
	} else {
	int size = foundTasks.size();
      // found some tasks, copy the vector to an array
	TaskAttributesNode tasks[] = new TaskAttributesNode [size];
      // copyInto needs the array to be at least as long as the vector, which size guarantees.
      foundTasks.copyInto(tasks);
      
      // sort the task nodes by label
      ArraySorter.sort(tasks, new SortOrder () {
		public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/TaskChoiceExpression.java#2 $$Change: 651448 $";

          // Labels are compared as integers, so "3" sorts before "10"; a label that does not parse
          // counts as 0 and sorts with label 0.
          public int order (Object pObject1, Object pObject2) {
            int label1 = 0;
            int label2 = 0;

            try {
              label1 = Integer.parseInt(((TaskAttributesNode) pObject1).getLabelString());
            } catch (NumberFormatException ex) {}

            try {
              label2 = Integer.parseInt(((TaskAttributesNode) pObject2).getLabelString());
            } catch (NumberFormatException ex) {}
            
            return label1 - label2;
          } // end of method order
        });

      // re-initialize the array to the appropriate size
      tokens = new Expression[tasks.length];
      
      // loop over the tasks
      for (int i = 0; i < tasks.length; i++) {
        // Choices follow the sorted label order.
        tokens[i] = new TaskTokenExpression(tasks[i]);
      } // end of tasks loop
    } // end of if-else
    
    // This replaces every previous choice, so a stale selection must be caught by validate().
    setElements(tokens);
    // Notify listener of change
    fireExpressionChanged(new ExpressionChangeEvent(this, this, 0));
  }


  /**
   * Called to make sure that this expression is in a valid state
   */
  public void validate () throws ExpressionValidationException {
    // Make sure we have a current choice
    if (getCurrentChoice() == null || getCurrentChoice().getConstruct() == INVALID_TOKEN)
      throw new ExpressionValidationException(WorkflowResources.getString("invalidTaskChoice"));
    
    // get the segment node where this token is located
    SegmentNode segment = getSegmentNode();

    // get the task node that is stored in the choice
    TaskTokenExpression choice = (TaskTokenExpression) getCurrentChoice();
    // The cast above is reached only after the invalid token is ruled out; the chosen node must
    // still be found under the current segment.
    TaskAttributesNode task = choice.getTaskAttributesNode();

    // make sure that the task node exists
    if (segment != null && task != null && findTask(segment, task))
      return;
    
    // throw an exception to indicate that the selected task is no longer
    // valid
    throw new ExpressionValidationException(WorkflowResources.getString("taskDoesNotExist"));
  }


  /**
   * Called when the token is being first setup.  Just calls refresh
   */
  public void initialize () {
    // The first population of choices is the same as any later refresh.
    refresh();
  }


  /**
   * Private function which recursively searches a sequence node tree
   * for task attributes nodes and adds the task nodes found to the
   * vector passed into this method
   */
  private void findTasks(SequenceableNode pParent, Vector pTasks) {
	// Depth-first and pre-order: a task is added before any tasks nested beneath it, and pParent
	// itself is never added.
	int numChildren = pParent.getChildCount();

    for (int i = 0; i < numChildren; i++) {
      // get the current child node
      SequenceableNode child = (SequenceableNode) pParent.getChildAt(i);

      // if this is a task node, add it to the vector
      if (child instanceof TaskAttributesNode)
        pTasks.addElement(child);

      // recurse on the node
      findTasks(child, pTasks);
    } // end of child loop
  } // end of method findTasks


  /**
   * Private function which searches a sequencing node tree recursively
   * for a given task node.  Returns true if the task was found
   */

  private boolean findTask (SequenceableNode pParent, TaskAttributesNode pTask) {
    // loop over all children of the current node
	int numChildren = pParent.getChildCount();
    // Matching uses equals, and pParent itself is never compared, only its descendants.
    for (int i = 0; i < numChildren; i++) {
      // get the current child node
      SequenceableNode child = (SequenceableNode) pParent.getChildAt(i);

      // check to see if the child node is the same as the task node
      if (child.equals(pTask))
        return true;

      // check to see if the task node is a descendant of the child node
      if (findTask(child, pTask))
        return true;
    } // end of child loop
    
    // the task was not found in this branch of the nodes tree
    return false;
  } // end of method findTask


  /**
   * Returns the segment node which contains this expression
   */
  private SegmentNode getSegmentNode () {
    // get the process expression node where this expression is located
    ProcessExpressionContext context = (ProcessExpressionContext) getContext();
    // May return null; callers treat that as having no enclosing segment.
    ProcessExpressionNode node = context.getProcessExpressionNode();

    // find the segment node where this expression is located
    return ProcessUtilities.getSegmentNode(node);
  }
}
