package atg.process;

import java.util.Map;

/**
 * This is an object with an integer enumeration and a string, describing
 * a change in a process template which is published to ProcessUpdateListeners.
 *
 * @see ProcessUpdateListener
 * @see ProcessManagerService
 */
public class ProcessUpdateEvent
{
    /** Class identification. */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessUpdateEvent.java#2 $$Change: 651448 $";

    //-----------------------------------------------------------------
    // Constant Definitions
    //-----------------------------------------------------------------

    /** Add template update type. */
    public static final int ADD = 1;

    /** Remove template update type. */
    public static final int REMOVE = 2;
    
    /** Enable process template update type. */
    public static final int ENABLE = 5;

    /** Disable process template update type. */
    public static final int DISABLE = 6;

    /** Self-disable process template update type. */
    public static final int DISABLE_SELF = 7;

    /** Modify template update type. */
    public static final int MODIFY = 3;

    /** Initialize process update type. */
    public static final int INITIALIZE = 4;


    //-----------------------------------------------------------------
    // Member variable definitions
    //-----------------------------------------------------------------

    String mProcessName;
    /**
     * Holds one of the update type constants, 1 to 7; the value is not checked, and the constants
     * are not declared in numeric order.
     */
    int mUpdateType;

    /**
     * Stays null when the two-argument constructor is used; the map passed in is stored and
     * returned as is, not copied.
     */
    Map mProcessAttributes;

    //-----------------------------------------------------------------
    // Method definitions
    //-----------------------------------------------------------------

    /**
     * Constructor.
     */
    public ProcessUpdateEvent(String pProcessName, int pUpdateType)
    {
        mProcessName = pProcessName;
        mUpdateType = pUpdateType;
    }

    /** Constructor. */
    public ProcessUpdateEvent(String pProcessName, int pUpdateType, Map pProcessAttributes)
    {
        mProcessName = pProcessName;
        mUpdateType = pUpdateType;
        mProcessAttributes = pProcessAttributes;
    }

    /** Gets all the process attributes. */
    public Map getProcessAttributes()
    {
        return mProcessAttributes;
    }

    /** Returns the process name.
     * @return a String containing the name of the process
     **/
    public String getProcessName()
    {
        return mProcessName;
    }

    /** Returns the update type.
     * @return an int containing the update type
     **/
    public int getUpdateType()
    {
        return mUpdateType;
    }

    /** Returns true if it is an end update. */
    public boolean isEndType()
    {
        int type = getUpdateType();
        // Only REMOVE, DISABLE and DISABLE_SELF count as end updates; ADD, MODIFY, ENABLE and
        // INITIALIZE do not. ProcessUpdateTrigger maps the same three types to end messages.
        if (type == ProcessUpdateEvent.REMOVE ||
            type == ProcessUpdateEvent.DISABLE ||
            type == ProcessUpdateEvent.DISABLE_SELF)
        {
            return true;
        }

        return false;
    }
}
