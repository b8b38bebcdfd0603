// Stands in for the host's sensor event: one thing a sensor saw, with its descriptions.
package atg.service.fluoroscope;

import java.util.EventObject;

public abstract class SensorEvent extends EventObject
{
  protected SensorEvent(Object pSource) { super(pSource); }

  public abstract String getShortDescription();
  public abstract String getLongDescription();
}
