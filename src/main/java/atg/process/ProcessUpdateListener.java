package atg.process;

import java.util.EventListener;

/**
 * An interface for listeners of process update events.
 *
 * @see ProcessUpdateEvent
 */
public interface ProcessUpdateListener extends EventListener
{
    /** Class version string */
    public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessUpdateListener.java#2 $$Change: 651448 $";

    /** Listens for process updates.
     * @param pUpdate an object of type ProcessUpdateEvent
     */
    public void processUpdate(ProcessUpdateEvent pUpdate);
}
