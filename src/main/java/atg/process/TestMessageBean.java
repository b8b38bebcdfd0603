/*
 * Pairs a message type with a DynamicBeanInfo so that TestMessageBeanPropertyMapper can cast a
 * bean to this class, check property names against the bean info, and name the message type in its
 * error.
 */
package atg.process;

import atg.beans.DynamicBeanInfo;

/**
 * A test bean that passes on calls to a passed in the <code>DynamicBeanInfo</code> instance.
 */

class TestMessageBean {
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";
    
  //-------------------------------------
  // Properties
  //-------------------------------------
  String mMessageType;
  /**
   * The mapper's get and set calls throw PropertyNotFoundException for any name this bean info's
   * hasProperty rejects.
   */
  DynamicBeanInfo mBeanInfo;
  
  //-------------------------------------
  // Constructors
  //-------------------------------------
  public TestMessageBean(String pMessageType, DynamicBeanInfo pBeanInfo) { 
    mMessageType = pMessageType; 
    mBeanInfo = pBeanInfo;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------
  
  public String getMessageType() { 
    return mMessageType; 
  }

  public DynamicBeanInfo getBeanInfo() { 
    return mBeanInfo;
  }

  @Override
  public String toString() {
    // Only the type is shown, so a bean of type "order" prints as TestMessageBean[order].
    return "TestMessageBean[" + mMessageType + "]";
  }
    
}
