package atg.process.registry;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryTreeObject;

/**
 * Process version of a registry object.
 */

public class ProcessTreeObject extends RegistryTreeObject {
    //----------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/registry/ProcessTreeObject.java#2 $$Change: 651448 $";

    //----------------------------------
    // MEMBERS
    //----------------------------------

    /**
     * enabled status
     */
    private boolean mEnabled;

    /**
     * last-modified time as epoch time
     */
    private long mLastModified;

    /**
     * The creation time of the process
     */
    private long mCreationTime;

    /**
     * The author of the process
     */
    private String mAuthor;

    /**
     * The user who last modified the process
     */
    private String mLastModifiedBy;

    /**
     * Readonly field
     */
    private boolean mReadonly;

    //----------------------------------
    // CONSTRUCTOR
    //----------------------------------

    /**
     * Construct object with a descriptor.
     */
    public ProcessTreeObject(Descriptor pDescriptor) {
        // The superclass gets every descriptor, whatever its type. Only a ProcessDescriptor
        // supplies the process fields below.
        super(pDescriptor);

        if (pDescriptor instanceof ProcessDescriptor) {
            ProcessDescriptor desc = (ProcessDescriptor) pDescriptor;
            mEnabled = desc.isEnabled();
            mLastModified = desc.getProcessModificationTime();
            mCreationTime = desc.getProcessCreationTime();
            mAuthor = desc.getProcessAuthor();
            mLastModifiedBy = desc.getProcessLastModifiedBy();
            mReadonly = desc.isReadonly();
        } else {
            // Fallback values for any other descriptor type: times of -1 and empty author strings.
            // mReadonly is not set here and keeps its default of false. The translator also uses
            // -1 for an unparseable time, so -1 alone cannot tell the two cases apart.
            mEnabled = false;
            mLastModified = -1L;
            mCreationTime = -1L;
            mAuthor = "";
            mLastModifiedBy = "";
        }
    }

    //----------------------------------
    // PUBLIC METHODS
    //----------------------------------

    /**
     * Get the enabled status
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    //----------------------------------
    
    /**
     * Get the readonly attribute
     */
    public boolean isReadonly() {
        return mReadonly;
    }

    //----------------------------------

    /**
     * Get the last-modified time
     */
    public long getProcessModificationTime() {
        return mLastModified;
    }

    //----------------------------------

    /**
     * Get the creation time
     */
    public long getProcessCreationTime() {
        return mCreationTime;
    }

    //-------------------------------------

    /**
     * Get the user that created the process
     */
    public String getProcessAuthor() {
        return mAuthor;
    }

    //-------------------------------------

    /**
     * Get the user that last modified the process
     */
    public String getProcessLastModifiedBy() {
        return mLastModifiedBy;
    }
}
