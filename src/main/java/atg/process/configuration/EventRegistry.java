/*
 * Holds the configured set of event descriptors as one serializable bean property, reached from
 * ProcessManagerConfiguration through its event registry.
 */
package atg.process.configuration;

import java.io.Serializable;

/**
 * Contains an array of EventDescriptor objects.<p>
 *
 **/

public class EventRegistry implements Serializable {

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/EventRegistry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  EventDescriptor[] mEvents;

  //---------------------------------------- properties ----------------------------------------

  //-------------------------------------
  // property: Events
  //-------------------------------------

  public EventDescriptor[] getEvents () { return mEvents; } // getEvents

  public void setEvents (EventDescriptor[] pEvents) {
    // The array is stored by reference with no copy or null check, so later changes to the
    // caller's array show through getEvents.
    mEvents = pEvents;
  } // setEvents

} // EventRegistry
