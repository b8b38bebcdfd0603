package atg.ui.workflow.model;

import atg.ui.seqeditor.model.SequenceNode;

//----------------------------------------------------------------------------------------

/**
 *
 * A parent node of task nodes in the sequence model.
 *
 */
public class TaskNode extends SequenceNode {

  /**
   * Adds no behaviour. WDLBuilder expects child 0 to be the task's attributes node and the last
   * child its fork; children between them are the elements between the task's label and fork.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/TaskNode.java#2 $$Change: 651448 $";

  //----------------------------------------
}
