package atg.ui.workflow.expression;

import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TokenExpression;
import atg.ui.workflow.model.TaskAttributesNode;

/**
 * TokenExpression which represents a selection of a personalization
 * task to associate with a decision task.
 *
 *
 */

public class TaskTokenExpression extends TokenExpression {

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/TaskTokenExpression.java#2 $$Change: 651448 $";

  private TaskAttributesNode mTaskAttributesNode;


  /**
   * The construct's description is taken from getText once, here, so later label or name changes
   * do not update it.
   */
  public TaskTokenExpression (TaskAttributesNode pTaskAttributesNode) {
    // This must be assigned before getText below reads it.
    mTaskAttributesNode = pTaskAttributesNode;

    TokenConstruct construct = new TokenConstruct();
    construct.setDescription(getText());
    setConstruct(construct);
  }

  /**
   * Returns the value of this expression - the task id
   */
  public Object getValue () {
    return mTaskAttributesNode.getId();
  }


  /**
   * Returns the text of this expression - the task number followed by the name
   */
  public String getText () {
    // For example, label "2" and name "Review" give "2) Review".
    return mTaskAttributesNode.getLabelString() + ") " + mTaskAttributesNode.getDisplayName();
  }


  /**
   * Returns the task node represented by this expression
   */
  public TaskAttributesNode getTaskAttributesNode () {
    return mTaskAttributesNode;
  }
}
