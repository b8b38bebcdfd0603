/*
 * Specializes the process registry browser for workflows: deleting an item first asks the owning
 * WorkflowTask whether that workflow may go, and the registry pickers get workflow-specific help
 * IDs. The constructor layers this package's resource bundle over the inherited resources so that
 * the deletion messages and titles used below resolve.
 */
package atg.ui.workflow.task;

import atg.process.ProcessException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevOptionPane;
import atg.ui.common.registry.interim.RegistryPicker60;
import atg.ui.process.task.ProcessBrowser;

import java.text.MessageFormat;

public class
WorkflowBrowser
  extends ProcessBrowser
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/task/WorkflowBrowser.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * Constructor
   */
  public
  WorkflowBrowser (String pRegistryName, WorkflowTask pTask)
  {
    super (pRegistryName, pTask);

    getResources().insertBundle ("atg.ui.workflow.task.WorkflowBrowserResources");
  }

  //-------------------------------------
  // Other methods
  //-------------------------------------
  @Override
  public void
  deleteItem (RegistryTreeObject pItem)
  {
    try {
      // The cast relies on the constructor having been given a WorkflowTask. canDeleteWorkflow
      // returns false while the workflow has any individual instances, so only a workflow with
      // none reaches the inherited delete.
      if (((WorkflowTask)getProcessTask()).canDeleteWorkflow(pItem.getPathname())) {
        super.deleteItem (pItem);
      }
      else {
        // The item's display name fills the message's placeholder; nothing is deleted on this
        // path, the user is only told why.
        String message = MessageFormat.
          format (getResourceString ("itemDeletionErrorActiveProjects"),
                  pItem.getDisplayName());
        DevOptionPane.showMessageDialog (getDialogFrame(),
                                           message,
                                           getResourceString ("itemDeletion"),
                                           0);
      }
    }
    catch (ProcessException exc) {
      // If checking for active instances fails, the item is kept, so a failed lookup never leads
      // to a deletion.
      String message = MessageFormat.
        format (getResourceString ("itemDeletionErrorActiveProjectDiscovery"),
                pItem.getDisplayName());
      DevOptionPane.showMessageDialog (getDialogFrame(),
                                         message,
                                         getResourceString ("itemDeletion"),
                                         0);
      exc.printStackTrace();
    }
  }
  
  protected RegistryPicker60
  createPicker (boolean pFolder,
                boolean pRename,
                boolean pDuplicate)
  {
    RegistryPicker60 picker =
      super.createPicker (pFolder, pRename, pDuplicate);

    String helpID = null;

    // The duplicate flag only goes to the superclass; a duplicate picker opened with pRename false
    // gets the same "new" help IDs as a plain new item.
    if (pRename) {
      helpID = (pFolder ? "renameWorkflowFolderPickerHelpID" :
                          "renameWorkflowPickerHelpID");
    }
    else {
      helpID = (pFolder ? "newWorkflowFolderPickerHelpID" :
                          "newWorkflowPickerHelpID");
    }
    picker.setHelpID (helpID);

    return picker;
  }
}
