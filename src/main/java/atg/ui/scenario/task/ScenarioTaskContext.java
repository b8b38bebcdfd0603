package atg.ui.scenario.task;

import atg.reporting.dataset.DatasetDescriptor;
import atg.ui.process.task.ProcessTaskContext;

//------------------------------------------------------------------------------
/**
 * This interface defines methods that can be used to manipulate tasks that
 * implement scenario functionality.
 *
 */
public interface ScenarioTaskContext extends ProcessTaskContext {

    //----------------------------------
    // Class members
    //----------------------------------

    /**
     * Class version string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioTaskContext.java#2 $$Change: 651448 $";


    //----------------------------------
    // Methods
    //----------------------------------

    /**
     * Retrieves an array containing the descriptors of all datasets registered
     * on the current Component Registry.
     *
     * @return The array of descriptors that identify the datasets registered with
     * the Component Registry.
     */
    public DatasetDescriptor[] getDatasets();

    /**
     * Retrieves the indicated dataset descriptor.
     *
     * @param pDatasetName The name of the dataset to retrieve.
     * @return The requested dataset descriptor.
     */
    public DatasetDescriptor getDataset(String pDatasetName);

} // ScenarioTaskContext
