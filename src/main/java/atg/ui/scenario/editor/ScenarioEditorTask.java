package atg.ui.scenario.editor;

import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevUndoableCommand;
import atg.ui.common.UIUtilities;
import atg.ui.common.registry.RegistryTaskContext;
import atg.ui.process.editor.ProcessEditorPanel;
import atg.ui.process.editor.ProcessEditorTask;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.scenario.model.ScenarioNodeFactory;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Frame;

import javax.swing.undo.UndoableEdit;

//------------------------------------------------------------------------------

/**
 * The Scenario Editor task.
 */
public class ScenarioEditorTask extends ProcessEditorTask
{
  //-------------------------------------
  // Class version string
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/editor/ScenarioEditorTask.java#2 $$Change: 651448 $";

  // Constants 
  /** Resources used by this class. */
  public static DevResourceBundle RESOURCES =
    DevResourceBundle.getBundle("atg.ui.scenario.editor.ScenarioEditorTaskResources");

  // Class Members
  /** The menu template for this task */
  private static XclTemplate sMenuTemplate = null;

  //-------------------------------------
  // Constructors
  public ScenarioEditorTask(RegistryTaskContext pRegistryTaskContext, String pItemPath, ProcessClient pProcessClient, boolean pEdit)
  {
    super(pRegistryTaskContext, pItemPath, pProcessClient, pEdit);
    // Runs after super() so this task's strings are added to the resources the parent task already
    // set up.
    getResources().insertBundle(RESOURCES);
  }

  //-------------------------------------
  // Task methods

  /**
   * Builds the menu definition for this task
   * @param pContext the context that you are adding to
   */
  protected void buildMenuDefinition(XclContext pContext)
  {
    // The bundle is registered before any menu is built so labels in both the inherited and the
    // scenario menu templates can resolve.
    pContext.addBundle(RESOURCES.getBundle());

    // Build the basic ProcessEditorTask menu
    super.buildMenuDefinition(pContext);

    // Build the Scenario extensions to the menu
    if (sMenuTemplate == null)
      sMenuTemplate = Xuill.getTemplate("atg.ui.scenario.editor.ScenarioEditorTaskMenu");

    // The template is loaded once and shared by all instances. It is applied after the parent menu
    // so scenario entries extend it.
    sMenuTemplate.buildContext(pContext);
  }

  /** Returns a new process editor panel used by this task. */
  protected ProcessEditorPanel createProcessEditorPanel()
  {
    return new ScenarioEditorPanel(this);
  }

  //-------------------------------------
  // Action updating

  /**
   * Update enablement of task specific actions dependent on state.
   */
  public void updateActionStatus()
  {
    super.updateActionStatus();

    // People element is always permitted if the editor is editable
    boolean editable = isEditable();
    setActionEnabled("CreatePeopleElement", editable);

    // Segment priority is always editable on segments
    setActionEnabled("SetSegmentPriority", editable);
  }

  //-------------------------------------
  // Scenario Menu

  /**
   * Inserts a new people sequence element.
   */
  public void createPeopleElement()
  {
    ScenarioNodeFactory factory =
      (ScenarioNodeFactory) getProcessTaskContext().getNodeFactory();

    // The node factory must be a ScenarioNodeFactory, otherwise the cast above throws
    // ClassCastException. Inserting through the panel routes the change through its edit handling.
    getProcessEditorPanel().insertNode(factory.createPeopleNode(),
                                       getActionText("CreatePeopleElement"), true, true);
  }

  /**
   * Changes the priority of a selected segment.
   */
  public void setSegmentPriority()
  {
    SequenceableNode selection = getScenarioEditorPanel().getSelectedNode();

    // Does nothing when nothing is selected or the selection is not a segment.
    if (selection instanceof SegmentNode)
    {
      SegmentNode node = (SegmentNode) selection;
      int priority = node.getPriority();

      // Get frame ancestor
      Frame frame = UIUtilities.getFrameAncestor(getScenarioEditorPanel());

      // Ask the user for the new priority
      SegmentPriorityDialog dialog =
        new SegmentPriorityDialog(frame, getResourceString("setSegmentPriorityTitle"), priority);
      dialog.pack();
      UIUtilities.positionDialog(frame, dialog);
      // The dialog is modal, so show() blocks until ok() or cancel() disposes it.
      dialog.show();
      // No undo entry is recorded on cancel or when the value is unchanged.
      if (dialog.isOk() && (priority != dialog.getPriority()))
      {
        getScenarioEditorPanel().doEdit(editPriority(node, dialog.getPriority()));
      }
    }
  }

  //-------------------------------------
  /**
   * Typecast accessor to scenario panel.
   */
  public final ScenarioEditorPanel getScenarioEditorPanel()
  {
    return (ScenarioEditorPanel) getProcessEditorPanel();
  }

  /**
   * Captures the current priority for undo, applies the new one at once, and returns the edit. For
   * example, priority 3 set to 5 undoes back to 3.
   */
  public UndoableEdit editPriority(final SegmentNode pNode, final int pNewPriority)
  {
    final int priority = pNode.getPriority();

    Runnable redo = new Runnable()
    {
      public final static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/editor/ScenarioEditorTask.java#2 $$Change: 651448 $";
      
      public void run()
      {
        pNode.setPriority(pNewPriority);
        // Notifies the model so views refresh the changed segment.
        getScenarioEditorPanel().getModel().nodeChanged(pNode);
      }
    };

    Runnable undo = new Runnable()
    {
      public final static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/editor/ScenarioEditorTask.java#2 $$Change: 651448 $";
      
      public void run()
      {
        pNode.setPriority(priority);
        getScenarioEditorPanel().getModel().nodeChanged(pNode);
      }
    };

    // The change is applied here, before the command is built, so the caller receives an edit that
    // is already in effect.
    redo.run();

    return new DevUndoableCommand(getResourceString("setSegmentPriorityTitle"), redo, undo);
    
  }
} // end of class
