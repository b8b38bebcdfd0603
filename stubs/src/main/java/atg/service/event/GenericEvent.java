// Stand-in for the host's atg.service.event.GenericEvent: an event with a numeric type; concrete events add
// bean properties (e.g. profile).
package atg.service.event;

import java.util.EventObject;

public class GenericEvent extends EventObject {
  int mType;

  public GenericEvent(Object pSource, int pType) {
    super(pSource);
    mType = pType;
  }

  public int getType() { return mType; }

  public void setType(int pType) { mType = pType; }
}
