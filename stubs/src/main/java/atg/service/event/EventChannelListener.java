// Stand-in for the host's atg.service.event.EventChannelListener: receives the events sent on a channel.
package atg.service.event;

public interface EventChannelListener {
  void sendEvent(Object pEvent);
}
