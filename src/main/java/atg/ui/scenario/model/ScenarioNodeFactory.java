package atg.ui.scenario.model;

import atg.ui.expreditor.Construct;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.ProcessNodeFactory;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.task.ProcessTaskContext;

import java.util.List;

/**
 * Factory for creating nodes of a scenario description language tree.
 * Regular SegmentNodes and ExpressionNodes can be created.
 * These nodes will be scenario specific, but the knowledge of how they
 * need to be initialized has been factored into this factory so the
 * parser need not deal with this itself.
 */
public class ScenarioNodeFactory extends ProcessNodeFactory {

  ///////////////////////////////////////
  // constants
  ///////////////////////////////////////

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/model/ScenarioNodeFactory.java#2 $$Change: 651448 $";

  ///////////////////////////////////////
  // methods
  ///////////////////////////////////////

  //-------------------------------------
  /**
   * Creates a new NodeFactory object.
   * @param   pTask  context that node should use to get scenario definition
   */
  public ScenarioNodeFactory(ProcessTaskContext pTask) {
    super(pTask);
  }

  //-------------------------------------
  /**
   * Create SegmentNode for GUI display.  Override base class to
   * get a ScenarioSegmentNode.
   */
  public SegmentNode createSegmentNode(String pSegmentName,
				       boolean pRetainAfterStop,
				       boolean pMigrateSubjects,
				       List pMigrateFrom,
				       int pPriority) {

    // Always a ScenarioSegmentNode, so ScenarioExpressionNode.doValidate can record the
    // profile-type node on the parent segment.
    ScenarioSegmentNode segmentNode = new ScenarioSegmentNode();

    segmentNode.setSegmentName(pSegmentName);

    segmentNode.setRetainAfterStop(pRetainAfterStop);

    segmentNode.setMigrateSubjects(pMigrateSubjects);

    // Segments to migrate from, if any were given
    if (pMigrateFrom != null) {
      // A null list leaves the node's default migrate-from value untouched instead of setting
      // null.
      segmentNode.setMigrateFrom(pMigrateFrom);
    }

    segmentNode.setPriority(pPriority);
    return segmentNode;

  }

  //-------------------------------------
  /**
   * Create a scenario specific ExpressionNode.
   * @param pTask task context for the node
   * @param pElementType element type of the expression
   * @param pConstruct construct expression should contain
   */
  protected ProcessExpressionNode createProcessExpressionNode(ProcessTaskContext pTask,
							      String pElementType,
							      Construct pConstruct) {
  
    // Every expression node from this factory is a ScenarioExpressionNode, which supplies the
    // scenario context and the people-element validation.
    return (new ScenarioExpressionNode(pTask, pElementType, pConstruct));
  }

  //-------------------------------------
  /**
   * Creates a people-element node.
   */
  public ProcessExpressionNode createPeopleNode() {

    // Built as a "condition" element whose construct comes from the task grammar under the name
    // "people-element".
    ProcessExpressionNode node =
      createProcessExpressionNode(getTask(), "condition",
				  getTask().getGrammar().getConstruct("people-element"));
    // The construct name is also set on the node itself, matching the grammar construct looked up
    // above.
    node.setConstructName("people-element");
    return node;
  }

}
