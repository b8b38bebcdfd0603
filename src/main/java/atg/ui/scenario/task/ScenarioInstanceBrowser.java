package atg.ui.scenario.task;

import atg.process.registry.ProcessTreeObject;
import atg.ui.common.registry.interim.RegistryPicker60;
import atg.ui.process.task.ProcessBrowser;
import atg.ui.scenario.wizard.ScenarioWizard;

/**
 * This browser supports scenario instance creation from a template
 */
public class ScenarioInstanceBrowser
extends ProcessBrowser
{
  
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioInstanceBrowser.java#2 $$Change: 651448 $";
  private ProcessTreeObject mTemplate;

  /**
   * Construct a browser attaching it to a task
   */
  public ScenarioInstanceBrowser( String pRegistryName,
                                  ScenarioInstanceTask pTask )
  {
    super( pRegistryName, pTask );
    getResources().insertBundle( "atg.ui.scenario.task.ScenarioInstanceBrowserResources" );
  }

  /**
   * Creates a scenario wizard for new scenarios, otherwise the default picker
   * with a scenario folder help id
   */
  protected RegistryPicker60 createPicker( boolean pFolder, 
                                           boolean pRename, 
                                           boolean pDuplicate )
  {
    // Creating, renaming or duplicating a folder uses the inherited picker. Only creating a
    // scenario opens the wizard. Renaming gets the rename help ID, and the other two get the
    // new-folder help ID.
    if( pFolder || pRename || pDuplicate ) {
      RegistryPicker60 picker = super.createPicker( pFolder, pRename, pDuplicate );
      picker.setHelpID( pRename ? 
                        "renameScenarioFolderPickerHelpID" :
                        "newScenarioFolderPickerHelpID" );
      return picker;
    }

    ScenarioWizard wizard = new ScenarioWizard( getDialogFrame(), getProjectModel() );
    // The wizard offers templates from the scenario client's template registry rather than this
    // browser's registry.
    wizard.setTemplateRegistryName( getScenarioInstanceTask().getScenarioClient().getProcessTemplateRegistryAbsoluteName() );
    return wizard;
  }

  /**
   * Remembers the template chosen in a scenario wizard
   */
  protected boolean acceptPickerInput( RegistryPicker60 pPicker, String pRegistryNodeName )
  {
    // Other pickers leave mTemplate unchanged, and input is always accepted.
    if( pPicker instanceof ScenarioWizard ) {
      // This is the case where a scenario is being created
      mTemplate = ((ScenarioWizard)pPicker).getTemplate();
    }
    return true;
  }
  
  /**
   * Can also be accomplished via <code>(ScenarioInstanceTask)getProcessTask()</code>
   * But that form requires an explicit cast
   */
  public final ScenarioInstanceTask getScenarioInstanceTask()
  {
    // The constructor takes a ScenarioInstanceTask and passes it up as the process task, which is
    // what this cast relies on.
    return (ScenarioInstanceTask)getProcessTask();
  }
  
  /**
   * This is null until a wizard has been accepted. After that it holds the template from the most
   * recent wizard.
   */
  public ProcessTreeObject getTemplate()
  {
    return mTemplate;
  }
}
