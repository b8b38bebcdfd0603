// Stand-in for the host's atg.service.event.EventException: an event handler could not be registered.
package atg.service.event;

public class EventException extends Exception {
  public EventException(String pMessage) { super(pMessage); }
}
