// Stand-in for the host's atg.service.event.EventHandlerRegistry: channel name -> registered listeners;
// sendEvent delivers an event to every listener of its channel on the caller's thread.
package atg.service.event;

import atg.nucleus.GenericService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventHandlerRegistry extends GenericService {
  final Map<String, List<EventChannelListener>> mHandlers = new LinkedHashMap<>();

  public synchronized void registerHandler(String pChannel, EventChannelListener pListener) throws EventException {
    if (pChannel == null || pListener == null) throw new EventException("no channel or handler given");
    List<EventChannelListener> l = mHandlers.computeIfAbsent(pChannel, k -> new ArrayList<>());
    if (!l.contains(pListener)) l.add(pListener);
  }

  public synchronized void unregisterHandler(String pChannel, EventChannelListener pListener) {
    List<EventChannelListener> l = mHandlers.get(pChannel);
    if (l != null && l.remove(pListener) && l.isEmpty()) mHandlers.remove(pChannel);
  }

  public synchronized List<EventChannelListener> getHandlers(String pChannel) {
    List<EventChannelListener> l = mHandlers.get(pChannel);
    return l == null ? new ArrayList<>() : new ArrayList<>(l);
  }

  /** Delivers pEvent to the listeners of pChannel; returns how many got it. */
  public int sendEvent(String pChannel, Object pEvent) {
    List<EventChannelListener> l = getHandlers(pChannel);
    for (EventChannelListener h : l) h.sendEvent(pEvent);
    return l.size();
  }
}
