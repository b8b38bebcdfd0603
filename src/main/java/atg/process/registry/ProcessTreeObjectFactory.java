/*
 * Supplies the registry with a ProcessTreeObject for each descriptor it receives, and carries a
 * process manager reference that is only set and read through its accessors, never used by
 * createObject.
 */
package atg.process.registry;

import atg.process.ProcessConstants;
import atg.process.ProcessManagerService;
import atg.service.registry.Descriptor;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.RegistryTreeObjectFactory;

//--------------------------------------------------------------------------------------------
/**
 * This class creates process specific implementations of RegistryTreeObject
 * 
 * @see atg.process.registry.ProcessTreeObject
 */

public class ProcessTreeObjectFactory implements RegistryTreeObjectFactory, ProcessConstants {

    //----------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/registry/ProcessTreeObjectFactory.java#2 $$Change: 651448 $";

    //-------------------------------------
    ProcessManagerService mProcessManager;

    //----------------------------------
    public ProcessTreeObjectFactory() {
    }

    //----------------------------------

    public RegistryTreeObject createObject(Descriptor pDescriptor) {
        // Any Descriptor is accepted; one that is not a ProcessDescriptor yields an object that is
        // disabled, has times of -1 and has empty author fields.
        return new ProcessTreeObject(pDescriptor);
    }

    //-------------------------------------

    /**
     * Set a reference to the process manager
     */
    public void setProcessManager(ProcessManagerService pProcessManager) {
        // The reference is stored exactly as given, null included; within this class only
        // getProcessManager reads it.
        mProcessManager = pProcessManager;
    }

    //-------------------------------------

    /**
     * Get a reference to the process manager
     */
    public ProcessManagerService getProcessManager() {
        return mProcessManager;
    }

}
