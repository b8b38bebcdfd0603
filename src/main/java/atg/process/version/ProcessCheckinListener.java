package atg.process.version;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.process.ProcessException;
import atg.process.ProcessManager;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.registry.SimpleRegistry;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionID;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;

import java.util.ResourceBundle;

/**
 * This class is a VersionListener that will call the associated
 * Process Manager's updateProcess method whenever a process
 * file is checked in.
 * <p>
 * Process files are assumed to be VirtualFiles whose pathnames
 * (relative to a containing process registry) end in a configurable
 * suffix such as ".pdl" or ".xml".
 * @beaninfo description: VersionListener for process files.
 */

public class ProcessCheckinListener
   extends GenericService
   implements VersionListener
{
    //-------------------------------------
    // class members
    //-------------------------------------

    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/version/ProcessCheckinListener.java#2 $$Change: 651448 $";

    /**
     * Resource bundle name
     */
    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

    /**
     * Loaded once when the class is initialized, using the licensed default locale.
     */
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
                   MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    //-------------------------------------
    // properties
    //-------------------------------------

    /** Process manager that manages the processes. */
    ProcessManager mProcessManager;

    /** Registry filesystem for process files. */
    SimpleRegistry mProcessRegistry;

    /** File extension allowed for process files. */
    String mProcessFileExtension;

    /** Version manager that triggers the event listeners. */
    VersionManager mVersionManager;

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * Cached process registry path prefix.
     */
    String mProcessPathPrefix;

    /**
     * Cached length of the process registry path prefix.
     */
    int mProcessPathPrefixLength;

    //-------------------------------------
    // property: ProcessManager
    //-------------------------------------

    /**
     * Returns the associated ProcessManager.
     * @return the ProcessManager
     * @beaninfo description: ProcessManager that manages the processes for
     * which this listener is relevant.
     */
    public ProcessManager getProcessManager()
    {
        return mProcessManager;
    }

    /**
     * Sets the associated ProcessManager.  This determines to
     * which ProcessManager updateProcess will be called for
     * each relevant versioned process file.
     * @param pProcessManager the ProcessManager
     */
    public void setProcessManager(ProcessManager pProcessManager)
    {
        mProcessManager = pProcessManager;
    }

    //-------------------------------------
    // property: ProcessRegistry
    //-------------------------------------

    /**
     * Returns the file registry containing process files
     * to which this listener is relevant.
     * @return file registry
     * @beaninfo description: The file registry containing process files
     * to which this listener is relevant.
     */
    public SimpleRegistry getProcessRegistry()
    {
        return mProcessRegistry;
    }

    /**
     * Sets the file registry containing process files
     * to which this listener is relevant.
     * @param pProcessRegistry file registry in which process files live
     */
    public void setProcessRegistry(SimpleRegistry pProcessRegistry)
    {
        mProcessRegistry = pProcessRegistry;
    }

    //-------------------------------------
    // property: ProcessFileExtension
    //-------------------------------------

    /**
     * Returns the file extension for relevant process files.
     * The extension should include the "." prefix.
     * @return file extension
     * @beaninfo description: The file extension for relevant process files.
     */
    public String getProcessFileExtension()
    {
        return mProcessFileExtension;
    }

    /**
     * Sets the file extension for relevant process files.
     * The extension should include the "." prefix.
     * @param pProcessFileExtension file extension for relevant process files
     */
    public void setProcessFileExtension(String pProcessFileExtension)
    {
        mProcessFileExtension = pProcessFileExtension;
    }

    //-------------------------------------
    // property: VersionManager
    //-------------------------------------

    /**
     * Returns the version manager managing changes to the
     * relevant process files.
     * @return version manager
     * @beaninfo description: The version manager managing changes to the
     * relevant process files.
     */
    public VersionManager getVersionManager()
    {
        return mVersionManager;
    }

    /**
     * Sets the version manager managing changes to the
     * relevant process files.
     * @param pVersionManager version manager managing changes to the
     * relevant process files.
     */
    public void setVersionManager(VersionManager pVersionManager)
    {
        mVersionManager = pVersionManager;
    }

    //-------------------------------------
    // GenericService implementation
    //-------------------------------------

    // documented in superclass
    public void doStartService()
      throws ServiceException
    {
        // check for required properties
        if (mProcessManager == null)
            throw new ServiceException(
                ResourceUtils.getMsgResource(
                    "processCheckinListenerNoProcessManager",
                    MY_RESOURCE_NAME,
                    sResourceBundle));

        // All four required properties are checked before anything is cached or registered. A
        // missing one stops startup before the listener is added to the version manager.
        if (mProcessRegistry == null)
            throw new ServiceException(
                ResourceUtils.getMsgResource(
                    "processCheckinListenerNoProcessRegistry",
                    MY_RESOURCE_NAME,
                    sResourceBundle));

        // The extension should include the leading ".". An empty string would match every file,
        // because endsWith("") is always true.
        if (mProcessFileExtension == null)
            throw new ServiceException(
                ResourceUtils.getMsgResource(
                    "processCheckinListenerNoProcessFileExtension",
                    MY_RESOURCE_NAME,
                    sResourceBundle));

        if (mVersionManager == null)
            throw new ServiceException(
                ResourceUtils.getMsgResource(
                    "processCheckinListenerNoVersionManager",
                    MY_RESOURCE_NAME,
                    sResourceBundle));

        // cache path prefix
        mProcessPathPrefix = mProcessRegistry.getLocalRootPath();
        // The prefix and its length are captured only at startup. A later change to the registry's
        // root path is not seen until the service restarts.
        mProcessPathPrefixLength = mProcessPathPrefix.length();
        
        if (isLoggingDebug()) {
            logDebug("process path prefix is " + mProcessPathPrefix);
        }

        // register for change notifications
        getVersionManager().addVersionListener(this);
    }

    // documented in superclass
    public void doStopService()
      throws ServiceException
    {
        // unregister for change notifications
        getVersionManager().removeVersionListener(this);
    }

    //-------------------------------------
    // VersionListener implementation
    //-------------------------------------

    // documented in superclass
    public void managedItemChanged(VersionEvent pEvent)
    {
        // Ignore anything but checkins
        if (!pEvent.wasCheckin()) return;

        // get the checked in entity
        AssetVersion assetVersion = null;
        // These are initialized to null so the checks after the try block can detect a checkin
        // that returned early.
        RepositoryItem repItem = null;
        VersionID versionID = null;
        try {
            assetVersion = pEvent.getAsset();
            if (assetVersion == null) return;

            // Only assets whose resource type is VirtualFile, or a subtype of it, can be process
            // files.
            if (!VirtualFile.class.isAssignableFrom(assetVersion.getResourceType()))
                return;

            // Ignore checkins that are not on the main branch.
            // A workspace is resolved to its parent branch first.
            Object developmentLine = pEvent.getDevelopmentLine();
            boolean isPossiblyTrunk;
    
            // A workspace is replaced by its parent branch, so a checkin from a workspace counts
            // as a checkin on that branch.
            if (null != developmentLine && developmentLine instanceof Workspace)
                developmentLine = ((DevelopmentLine) developmentLine).getParentBranch();

            // Only a Branch that is not the main branch is rejected. A null development line, or
            // one that is neither Workspace nor Branch, is still processed.
            if (null != developmentLine && developmentLine instanceof Branch) {
                isPossiblyTrunk = developmentLine.equals(
                        pEvent.getVersionManager().getMainBranch());
            } else {
                isPossiblyTrunk = true;
            }
            if (!isPossiblyTrunk) {
                if (isLoggingDebug()) {
                    logDebug("Development line is not 'main'. Ignoring.");
                }
                return;
            }
            
            // Both calls stay inside the try block, so a VersionException or RepositoryException
            // is logged and ends handling of this event.
            repItem = assetVersion.getRepositoryItem();
            versionID = assetVersion.getVersion();
            if (isLoggingDebug()) {
                logDebug("AssetVersion is "+assetVersion);
            }
        }
        catch (VersionException ve) {
            if (isLoggingError()) {
                logError("VersionException caught", ve);
            }
            return;
        }
        catch (RepositoryException re) {
            if (isLoggingError()) {
                logError("RepositoryException caught", re);
            }
            return;
        }

        // make sure we're able to get path and version of the file
        if (repItem == null || versionID == null) return;

        // check that it's a file in the registry
        if (!(repItem instanceof ContentRepositoryItem)) return;
        ContentRepositoryItem contentItem = (ContentRepositoryItem) repItem;

        // For example, a prefix "/processes/" and a path "/processes/orders/welcome.pdl" give the
        // process name "orders/welcome.pdl", which keeps its subdirectory and its extension.
        String path = contentItem.getItemPath();
        if (!path.startsWith(mProcessPathPrefix)) return;

        // allow the process to be more than one level deep
        String processName = path.substring(mProcessPathPrefixLength);

        // make sure processName ends with the expected suffix
        if (!processName.endsWith(mProcessFileExtension)) return;
        
        // update the process definition
        if (isLoggingDebug()) {
            logDebug("updating process " + processName + " to version "
                     + versionID.getVersionAsString());
        }
        try {
            // The name passed on is relative to the registry root and still ends with the
            // extension.
            mProcessManager.updateProcess(processName);
        }
        catch (ProcessException pe) {
            // A failed update is only logged. The exception is not rethrown, so the version
            // manager's checkin is unaffected and later events are still handled.
            if (isLoggingError()) {
                Object[] args = {processName};               
                logError(ResourceUtils.getMsgResource(
                    "processCheckinListenerCantUpdateProcess",
                      MY_RESOURCE_NAME, sResourceBundle, args), pe);               
            }
        }
    }
}
