// Stands in for the host's sensor manager: records the events sensors fire, unless suspended.
package atg.service.fluoroscope;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.List;

public class SensorManager extends GenericService
{
  boolean mSuspendSensorEvents;
  List<SensorEvent> mEvents = new ArrayList<SensorEvent>();

  /** Sets the suspend flag; returns the flag's earlier value. */
  public synchronized boolean setSuspendSensorEvents(boolean pSuspend) {
    boolean old = mSuspendSensorEvents;
    mSuspendSensorEvents = pSuspend;
    return old;
  }

  public synchronized void sensorEvent(SensorEvent pEvent) {
    if (mSuspendSensorEvents) return;
    mEvents.add(pEvent);
    if (isLoggingDebug()) logDebug(pEvent.getShortDescription());
  }

  public synchronized List<SensorEvent> getEvents() { return new ArrayList<SensorEvent>(mEvents); }
}
