package atg.ui.scenario.task;

import atg.ui.process.task.ProcessBrowser;
import atg.ui.process.task.ProcessTask;

//------------------------------------------------------------------------------
/**
 * This class implements a process browser for the templates tool.
 *
 */
public class ScenarioTemplateBrowser extends ProcessBrowser {

    // -------------------------------------
    // Class members
    // -------------------------------------

    /**
     * Class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioTemplateBrowser.java#2 $$Change: 651448 $";

	// -------------------------------------
	// Constructors
	// -------------------------------------

    /**
     * Creates a <code>ScenarioTemplateBrowser</code> instance.
     */
    public ScenarioTemplateBrowser(String pRegistryName, ProcessTask pTask) {
        super(pRegistryName, pTask);
        // The bundle is inserted by name into the resources set up by ProcessBrowser.
        getResources().insertBundle("atg.ui.scenario.task.ScenarioTemplateBrowserResources");
    }
}
