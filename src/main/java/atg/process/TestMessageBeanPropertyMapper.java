package atg.process;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class knows how to handle our TestMessageBean properties.  
 */
  
class TestMessageBeanPropertyMapper 
  implements DynamicPropertyMapper 
{
 
  //-------------------------------------    
  /** Resource bundle name */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";
  //-------------------------------------    
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                                           Locale.getDefault());

  //-------------------------------------    
  // Methods
  //-------------------------------------    
  /**
   * Returns the message type associated with this message.  
   * @param pBean message to get the type from.
   */
  static String getMessageType(Object pBean) {
    // pBean must be a TestMessageBean, or the cast throws ClassCastException. The same applies to
    // getBeanInfo.
    return ((TestMessageBean)pBean).getMessageType();
  }
  
  //-------------------------------------    
  /** 
   * Gets the value of a property on this bean.
   * @beaninfo description: Gets the value of a property on this bean.
   * @param pBean the DynamicBeans instance to apply the change to
   * @param pPropertyName the name of the property whose value to get.
   * @return always returns null
   * @exception PropertyNotFoundException if the property doesn't exist on this message.
   */
  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    DynamicBeanInfo beanInfo = getBeanInfo(pBean);
    // Only checks that the name exists; no stored values are read.
    if (!beanInfo.hasProperty(pPropertyName)) {
      // Property name first, then message type, as the arguments of the resource message.
      Object[] args = new Object[]{pPropertyName, getMessageType(pBean)};
      throw new PropertyNotFoundException(ResourceUtils.getMsgResource("processManagerServiceUnknownProperty", 
                                                                       MY_RESOURCE_NAME, sResourceBundle,
                                                                       args));
    }
    // The result is null even for a known property, so callers cannot tell a known property from a
    // null value.
    return null;
  }

  //-------------------------------------    
  /**
   * Sets the value of a property on this message.
   * @beaninfo description: Sets the value of a property on this bean.
   * @param pBean the DynamicBeans instance to apply the change to
   * @param pPropertyName the name of the property whose value to set.
   * @param pValue the value to set the property to.
   * @exception PropertyNotFoundException if the property doesn't exist on this message.
   */
  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException
  {
    DynamicBeanInfo beanInfo = getBeanInfo(pBean);
    // Validates the name exactly as getPropertyValue does. pValue is never stored.
    if (!beanInfo.hasProperty(pPropertyName)) {
      Object[] args = new Object[]{pPropertyName, getMessageType(pBean)};
      throw new PropertyNotFoundException(ResourceUtils.getMsgResource("processManagerServiceUnknownProperty", 
                                                                       MY_RESOURCE_NAME, sResourceBundle,
                                                                       args));
    }
  }

  //-------------------------------------    
  /**
   * Returns an instance of the dynamic bean info.
   * @beaninfo description: Returns an instance of the dynamic bean info.
   * @param pBean the DynamicBeans instance to apply the change to
   */
  public DynamicBeanInfo getBeanInfo(Object pBean) {
    return ((TestMessageBean)pBean).getBeanInfo();
  }
}
