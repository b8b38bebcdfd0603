// Stand-in for the host's registered message type: a JMS type, its message bean class and the bean's info.
package atg.dms.registry;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.nucleus.Nucleus;

public class MessageType implements java.io.Serializable {
  String mJMSType, mMessageClassName, mDisplayName, mMessageContext;
  boolean mExpert, mHidden;
  transient DynamicBeanInfo mBeanInfo;

  public MessageType(String pJMSType, String pMessageClassName) {
    mJMSType = pJMSType;
    mMessageClassName = pMessageClassName;
  }
  public String getJMSType() { return mJMSType; }
  public String getMessageClassName() { return mMessageClassName; }
  public String getDisplayName() { return mDisplayName != null ? mDisplayName : mJMSType; }
  public void setDisplayName(String pName) { mDisplayName = pName; }
  /** "request", "session" or null (global). */
  public String getMessageContext() { return mMessageContext; }
  public void setMessageContext(String p) { mMessageContext = p; }
  public boolean isExpert() { return mExpert; }
  public void setExpert(boolean p) { mExpert = p; }
  public boolean isHidden() { return mHidden; }
  public void setHidden(boolean p) { mHidden = p; }

  /** The bean info of the message class (null if the class cannot be loaded or introspected). */
  public synchronized DynamicBeanInfo getBeanInfo() {
    if (mBeanInfo == null) {
      try { mBeanInfo = DynamicBeans.getBeanInfoFromType(Nucleus.loadClass(mMessageClassName)); }
      catch (Exception e) { return null; }
    }
    return mBeanInfo;
  }
  public String toString() { return mJMSType + "=" + mMessageClassName; }
}
