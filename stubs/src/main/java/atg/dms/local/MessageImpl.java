// Stand-in for the host's local JMS message: header fields and typed properties kept in memory.
package atg.dms.local;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class MessageImpl implements Message, java.io.Serializable {
  static final AtomicLong sIds = new AtomicLong();
  String mMessageId = "ID:local-" + sIds.incrementAndGet();
  String mType, mCorrelationId;
  long mTimestamp = System.currentTimeMillis(), mExpiration, mDeliveryTime;
  int mDeliveryMode = 2, mPriority = 4;
  boolean mRedelivered;
  Destination mDestination, mReplyTo;
  final Map<String, Object> mProperties = new HashMap<>();

  public String getJMSMessageID() { return mMessageId; }
  public void setJMSMessageID(String p) { mMessageId = p; }
  public long getJMSTimestamp() { return mTimestamp; }
  public void setJMSTimestamp(long p) { mTimestamp = p; }
  public byte[] getJMSCorrelationIDAsBytes() { return mCorrelationId == null ? null : mCorrelationId.getBytes(); }
  public void setJMSCorrelationIDAsBytes(byte[] p) { mCorrelationId = p == null ? null : new String(p); }
  public void setJMSCorrelationID(String p) { mCorrelationId = p; }
  public String getJMSCorrelationID() { return mCorrelationId; }
  public Destination getJMSReplyTo() { return mReplyTo; }
  public void setJMSReplyTo(Destination p) { mReplyTo = p; }
  public Destination getJMSDestination() { return mDestination; }
  public void setJMSDestination(Destination p) { mDestination = p; }
  public int getJMSDeliveryMode() { return mDeliveryMode; }
  public void setJMSDeliveryMode(int p) { mDeliveryMode = p; }
  public boolean getJMSRedelivered() { return mRedelivered; }
  public void setJMSRedelivered(boolean p) { mRedelivered = p; }
  public String getJMSType() { return mType; }
  public void setJMSType(String p) { mType = p; }
  public long getJMSExpiration() { return mExpiration; }
  public void setJMSExpiration(long p) { mExpiration = p; }
  public long getJMSDeliveryTime() { return mDeliveryTime; }
  public void setJMSDeliveryTime(long p) { mDeliveryTime = p; }
  public int getJMSPriority() { return mPriority; }
  public void setJMSPriority(int p) { mPriority = p; }
  public void clearProperties() { mProperties.clear(); }
  public boolean propertyExists(String n) { return mProperties.containsKey(n); }
  public Object getObjectProperty(String n) { return mProperties.get(n); }
  /**
   * Stores any object under any name, while JMS rejects values other than boxed primitives and
   * strings with MessageFormatException.
   */
  public void setObjectProperty(String n, Object v) { mProperties.put(n, v); }
  public Enumeration getPropertyNames() { return Collections.enumeration(mProperties.keySet()); }
  public boolean getBooleanProperty(String n) { Object v = mProperties.get(n); return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v)); }
  public byte getByteProperty(String n) throws JMSException { return (byte) number(n).longValue(); }
  public short getShortProperty(String n) throws JMSException { return (short) number(n).longValue(); }
  public int getIntProperty(String n) throws JMSException { return (int) number(n).longValue(); }
  public long getLongProperty(String n) throws JMSException { return number(n).longValue(); }
  public float getFloatProperty(String n) throws JMSException { return (float) number(n).doubleValue(); }
  public double getDoubleProperty(String n) throws JMSException { return number(n).doubleValue(); }
  public String getStringProperty(String n) { Object v = mProperties.get(n); return v == null ? null : v.toString(); }
  public void setBooleanProperty(String n, boolean v) { mProperties.put(n, v); }
  public void setByteProperty(String n, byte v) { mProperties.put(n, v); }
  public void setShortProperty(String n, short v) { mProperties.put(n, v); }
  public void setIntProperty(String n, int v) { mProperties.put(n, v); }
  public void setLongProperty(String n, long v) { mProperties.put(n, v); }
  public void setFloatProperty(String n, float v) { mProperties.put(n, v); }
  public void setDoubleProperty(String n, double v) { mProperties.put(n, v); }
  public void setStringProperty(String n, String v) { mProperties.put(n, v); }
  /**
   * Does nothing, while in JMS this acknowledges the session's consumed messages.
   */
  public void acknowledge() {}
  public void clearBody() throws JMSException {}
  public <T> T getBody(Class<T> c) throws JMSException { return null; }
  public boolean isBodyAssignableTo(Class c) { return true; }

  /**
   * Any number or numeric string reads as any numeric type, so a float or "3.7" read as int gives
   * 3; JMS allows only widening reads and parses strings with the type's valueOf, so there "3.7"
   * throws NumberFormatException, and a missing property, which also throws NumberFormatException
   * in JMS, gives JMSException here.
   */
  Number number(String pName) throws JMSException {
    Object v = mProperties.get(pName);
    if (v instanceof Number) return (Number) v;
    try { return Double.valueOf(String.valueOf(v)); }
    catch (NumberFormatException e) { throw new JMSException("property " + pName + " is not a number: " + v); }
  }
}
