/*
 * Builds JavaBeans descriptors for RedirectRequestConfiguration and caches them in static fields,
 * so all instances share one set. Each public getter builds its descriptors on the first call, or
 * whenever the cache is null, through a matching generate method. Each generate method first
 * fetches the shared instance, which loads the resource bundle, then builds local descriptors and
 * merges them with those inherited through the GeneratedBeanInfo helpers. Short descriptions come
 * from ActionBeanInfoResources. The public setters overwrite the caches directly.
 */
package atg.scenario.action;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BeanInfo class for RedirectRequestConfiguration.
 **/
public class RedirectRequestConfigurationBeanInfo extends GeneratedBeanInfo {

  public static String beanInfoGeneratorVersion = "$Id$";

  /**
   * Shared instance passed to every superclass merge helper; created lazily by
   * getRedirectRequestConfigurationBeanInfo, not by the constructor.
   */
  static RedirectRequestConfigurationBeanInfo mBeanInfo;

  /**
   * The four descriptor caches are static; null means not yet generated, and the matching getter
   * then builds it.
   */
  static BeanDescriptor beanDescriptor;

  static EventSetDescriptor[] eventSetDescriptors;

  static MethodDescriptor[] methodDescriptors;

  static PropertyDescriptor[] propertyDescriptors;

  static ResourceBundle mResourceBundle;

  /**
   * Loads the bundle at most once under the class lock; the generate methods call
   * mResourceBundle.getString directly, so this must run before them.
   */
  private static synchronized ResourceBundle _initResourceBundle() {
    if (mResourceBundle == null) {
      mResourceBundle = ResourceBundle
          .getBundle("atg.scenario.action.ActionBeanInfoResources");
    }

    return mResourceBundle;
  }

  /**
   * Every generate method calls this first, because it loads the resource bundle that their
   * getString calls depend on; it returns the shared instance rather than this.
   */
  private RedirectRequestConfigurationBeanInfo getRedirectRequestConfigurationBeanInfo() {
    _initResourceBundle();

    if (mBeanInfo == null) {
      mBeanInfo = new RedirectRequestConfigurationBeanInfo();
    }

    return mBeanInfo;
  }

  private void generateBeanDescriptorData() {
    RedirectRequestConfigurationBeanInfo _beanInfo = getRedirectRequestConfigurationBeanInfo();
    beanDescriptor = new BeanDescriptor(RedirectRequestConfiguration.class);

    _beanInfo.setBeanDescriptor(beanDescriptor);
    // Adds attributes inherited from superclasses to the shared instance's bean descriptor.
    mergeSuperclassAttributeBeanInfos(RedirectRequestConfiguration.class, _beanInfo);
  }

  private void generateEventSetDescriptorData() {
    RedirectRequestConfigurationBeanInfo _beanInfo = getRedirectRequestConfigurationBeanInfo();
    // No event sets are added to this map, so the result holds only what the merge brings in from
    // superclasses.
    ConcurrentHashMap _eventSetDescriptors = new ConcurrentHashMap();

    eventSetDescriptors = mergeSuperclassEventSetBeanInfos(RedirectRequestConfiguration.class,
        _beanInfo, _eventSetDescriptors);
  }

  private void generateMethodDescriptorData() {
    RedirectRequestConfigurationBeanInfo _beanInfo = getRedirectRequestConfigurationBeanInfo();
    ConcurrentHashMap _methodDescriptors = new ConcurrentHashMap();

    // Each descriptor has its own try block, so a failure such as a missing resource key prints a
    // trace and drops only that descriptor while the others are still merged.
    try {
      ParameterDescriptor _parameterDescriptors1 = new ParameterDescriptor();
      _parameterDescriptors1.setName("pWebAppRegistry");
      _parameterDescriptors1
          .setShortDescription(mResourceBundle
              .getString("RedirectRequestConfiguration.setWebAppRegistry.param0.shortDescription"));

      ParameterDescriptor[] _setWebAppRegistryParameters = new ParameterDescriptor[] { _parameterDescriptors1 };
      MethodDescriptor _setWebAppRegistryMethodDescriptor = new MethodDescriptor(
          methodReferenceFor(RedirectRequestConfiguration.class, "setWebAppRegistry",
              new String[] { "atg.service.webappregistry.WebAppRegistry" }, null),
          _setWebAppRegistryParameters);

      _setWebAppRegistryMethodDescriptor.setExpert(false);
      // Hidden, so tools listing methods omit the setter, though the webAppRegistry property below
      // still uses it as its write method.
      _setWebAppRegistryMethodDescriptor.setHidden(true);
      _methodDescriptors.put(methodSignature(_setWebAppRegistryMethodDescriptor.getMethod()),
          _setWebAppRegistryMethodDescriptor);
    }
    catch (Throwable t) {
      System.err
          .println("Error adding method descriptor atg.scenario.action.RedirectRequestConfiguration.setWebAppRegistry:");
      t.printStackTrace();
    }

    try {
      MethodDescriptor _getWebAppRegistryMethodDescriptor = new MethodDescriptor(
          methodReferenceFor(RedirectRequestConfiguration.class, "getWebAppRegistry", null, null));

      _getWebAppRegistryMethodDescriptor.setExpert(false);
      _getWebAppRegistryMethodDescriptor.setHidden(false);
      _getWebAppRegistryMethodDescriptor
          .setShortDescription(mResourceBundle
              .getString("RedirectRequestConfiguration.getWebAppRegistry.shortDescription"));
      _methodDescriptors.put(methodSignature(_getWebAppRegistryMethodDescriptor.getMethod()),
          _getWebAppRegistryMethodDescriptor);
    }
    catch (Throwable t) {
      System.err
          .println("Error adding method descriptor atg.scenario.action.RedirectRequestConfiguration.getWebAppRegistry:");
      t.printStackTrace();
    }

    // If both try blocks failed, the map is empty and only inherited method descriptors are
    // returned.
    methodDescriptors = mergeSuperclassMethodBeanInfos(RedirectRequestConfiguration.class,
        _beanInfo, _methodDescriptors);
  }

  private void generatePropertyDescriptorData() {
    RedirectRequestConfigurationBeanInfo _beanInfo = getRedirectRequestConfigurationBeanInfo();
    ConcurrentHashMap _propertyDescriptors = new ConcurrentHashMap();

    try {
      // Pairs getWebAppRegistry and setWebAppRegistry as the read and write methods of the
      // webAppRegistry property.
      PropertyDescriptor _webAppRegistryPropertyDescriptor = new PropertyDescriptor("webAppRegistry",
          methodReferenceFor(RedirectRequestConfiguration.class, "getWebAppRegistry", null,
              "atg.service.webappregistry.WebAppRegistry"), methodReferenceFor(
              RedirectRequestConfiguration.class, "setWebAppRegistry",
              new String[] { "atg.service.webappregistry.WebAppRegistry" }, "void"));

      // The setter only assigns the field and fires no change events, so the property is marked
      // neither bound nor constrained.
      _webAppRegistryPropertyDescriptor.setBound(false);
      _webAppRegistryPropertyDescriptor.setConstrained(false);
      _webAppRegistryPropertyDescriptor.setPropertyEditorClass(null);
      _webAppRegistryPropertyDescriptor.setExpert(false);
      _webAppRegistryPropertyDescriptor.setHidden(false);
      _webAppRegistryPropertyDescriptor
          .setShortDescription(mResourceBundle
              .getString("RedirectRequestConfiguration.webAppRegistry.shortDescription"));
      _propertyDescriptors.put(_webAppRegistryPropertyDescriptor.getName(),
          _webAppRegistryPropertyDescriptor);
    }
    catch (Throwable t) {
      System.err
          .println("Error adding property descriptor atg.scenario.action.RedirectRequestConfiguration.webAppRegistry:");
      t.printStackTrace();
    }

    propertyDescriptors = mergeSuperclassPropertyBeanInfos(RedirectRequestConfiguration.class,
        _beanInfo, _propertyDescriptors);
  }

  /**
   * Returns the cached descriptor once built, including one stored through setBeanDescriptor.
   */
  public BeanDescriptor getBeanDescriptor() {
    if (beanDescriptor == null) {
      generateBeanDescriptorData();
    }

    return beanDescriptor;
  }

  /**
   * Replaces the static cache for every instance; storing null makes the next getBeanDescriptor
   * call rebuild it.
   */
  public void setBeanDescriptor(BeanDescriptor beanDescr) {
    beanDescriptor = beanDescr;
  }

  /**
   * An empty array from generation is cached too, because only null triggers a rebuild.
   */
  public EventSetDescriptor[] getEventSetDescriptors() {
    if (eventSetDescriptors == null) {
      generateEventSetDescriptorData();
    }

    return eventSetDescriptors;
  }

  public void setEventSetDescriptors(EventSetDescriptor[] eventSets) {
    eventSetDescriptors = eventSets;
  }

  /**
   * Generates and merges the method descriptors on the first call, then returns the cache.
   */
  public MethodDescriptor[] getMethodDescriptors() {
    if (methodDescriptors == null) {
      generateMethodDescriptorData();
    }

    return methodDescriptors;
  }

  /**
   * Overwrites the shared cache; storing null forces regeneration on the next getMethodDescriptors
   * call.
   */
  public void setMethodDescriptors(MethodDescriptor[] methodDescr) {
    methodDescriptors = methodDescr;
  }

  /**
   * Generates the property descriptors on the first call, then returns the cache.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    if (propertyDescriptors == null) {
      generatePropertyDescriptorData();
    }

    return propertyDescriptors;
  }

  /**
   * Overwrites the shared cache; storing null forces regeneration on the next
   * getPropertyDescriptors call.
   */
  public void setPropertyDescriptors(PropertyDescriptor[] propDesc) {
    propertyDescriptors = propDesc;
  }
}
