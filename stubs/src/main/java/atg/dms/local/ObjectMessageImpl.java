// Stand-in for the host's local JMS object message.
package atg.dms.local;

import java.io.Serializable;
import javax.jms.ObjectMessage;

public class ObjectMessageImpl extends MessageImpl implements ObjectMessage {
  Serializable mObject;
  public ObjectMessageImpl() {}
  public ObjectMessageImpl(Serializable pObject) { mObject = pObject; }
  /**
   * Keeps the reference, while JMS takes a serialized snapshot here.
   */
  public void setObject(Serializable pObject) { mObject = pObject; }
  public Serializable getObject() { return mObject; }
  public void clearBody() { mObject = null; }
  public <T> T getBody(Class<T> c) { return c.cast(mObject); }
  public String toString() { return "ObjectMessage[" + mType + ", " + mObject + "]"; }
}
