// Stands in for the host's sensor base class: a component that, while enabled, fires the events it
// sees to its sensor manager. enable() and disable() are the subclass hooks, called on start and stop.
package atg.service.fluoroscope;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

public abstract class SensorImpl extends GenericService
{
  SensorManager mSensorManager;
  public SensorManager getSensorManager() { return mSensorManager; }
  public void setSensorManager(SensorManager pSensorManager) { mSensorManager = pSensorManager; }

  boolean mEnabled = true;
  boolean mActive;
  public boolean isEnabled() { return mEnabled; }
  public synchronized void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
    if (mActive && !pEnabled) { disable(); mActive = false; }
  }

  protected abstract void enable();
  protected abstract void disable();

  public void doStartService() throws ServiceException {
    if (mEnabled && !mActive) { enable(); mActive = true; }
  }

  public void doStopService() throws ServiceException {
    if (mActive) { disable(); mActive = false; }
  }

  protected void fireSensorEvent(SensorEvent pEvent) {
    if (mSensorManager != null) mSensorManager.sensorEvent(pEvent);
  }
}
