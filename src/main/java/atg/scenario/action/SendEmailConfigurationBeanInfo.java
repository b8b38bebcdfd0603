/*
 * Lazily builds and caches the JavaBeans introspection data (bean, event set, method and property
 * descriptors) for SendEmailConfiguration. Each public getter checks its static cache and, on
 * first use, runs a matching generate method that builds descriptors one at a time, each in its
 * own try block, and then hands the result to a superclass merge helper. The generators all go
 * through getSendEmailConfigurationBeanInfo, which loads the shared resource bundle before
 * creating one shared instance. Descriptor caches are static, so every instance of this class
 * returns the same arrays.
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
 * All state below is static, so the instance made by getSendEmailConfigurationBeanInfo and any
 * instance the introspector creates read and write the same caches.
 */
public class SendEmailConfigurationBeanInfo extends GeneratedBeanInfo {
  /** Bean Info generator version */
  public static String beanInfoGeneratorVersion = "$Id$";


  /** BeanInfo instance */
  static SendEmailConfigurationBeanInfo mBeanInfo;

  /**
   * Null until getBeanDescriptor first runs, or after setBeanDescriptor(null), which makes the
   * next getter call rebuild it.
   */
  static BeanDescriptor beanDescriptor;
  static EventSetDescriptor[] eventSetDescriptors;
  /**
   * Holds the merged result of generateMethodDescriptorData, not just the ten descriptors that
   * method builds.
   */
  static MethodDescriptor[] methodDescriptors;
  /**
   * Holds the merged result of generatePropertyDescriptorData, keyed during building by property
   * name.
   */
  static PropertyDescriptor[] propertyDescriptors;

  /**
   * Read directly by the method and property generators for short descriptions, so it must be
   * loaded before either runs.
   */
  static ResourceBundle mResourceBundle;


  // -------------------------------------

  private static synchronized ResourceBundle _initResourceBundle(
  ) {
    // The method is synchronized, so concurrent first calls load the bundle only once; if the
    // bundle is missing, getBundle throws and nothing is cached.
    if(mResourceBundle == null) {
      mResourceBundle = ResourceBundle.getBundle("atg.scenario.action.ActionBeanInfoResources");
    }
    return mResourceBundle;
  }

  private SendEmailConfigurationBeanInfo getSendEmailConfigurationBeanInfo(
  ) {
    // Loading the bundle here, before any generator body runs, is what makes the later direct
    // reads of mResourceBundle non-null.
    _initResourceBundle();
    // Created once and reused, so every generator sets data on the same shared instance.
    if(mBeanInfo == null) {
      mBeanInfo = new SendEmailConfigurationBeanInfo();
    }
    return mBeanInfo;
  }

  // -------------------------------------
  private void generateBeanDescriptorData(
  ) {
    SendEmailConfigurationBeanInfo _bi = getSendEmailConfigurationBeanInfo();
    // Storing through _bi.setBeanDescriptor writes the same static field as this assignment,
    // because the setter is static-backed.
    beanDescriptor = new BeanDescriptor(SendEmailConfiguration.class);
    _bi.setBeanDescriptor(beanDescriptor);
    // Runs only after the descriptor has been stored on _bi.
    mergeSuperclassAttributeBeanInfos(SendEmailConfiguration.class, _bi);
  }
  // -------------------------------------
  private void generateEventSetDescriptorData(
  ) {
    SendEmailConfigurationBeanInfo _bi = getSendEmailConfigurationBeanInfo();
    // No event sets are declared here, so the map reaches the merge helper empty and the cached
    // array comes only from the merge.
    ConcurrentHashMap<String, EventSetDescriptor> _descriptors = new ConcurrentHashMap<String, EventSetDescriptor>();

    // The merge result becomes the cache; getEventSetDescriptors skips regeneration only if that
    // result is non-null.
    eventSetDescriptors = mergeSuperclassEventSetBeanInfos(SendEmailConfiguration.class, _bi, _descriptors);
  }
  // -------------------------------------
  private void generateMethodDescriptorData(
  ) {
    SendEmailConfigurationBeanInfo _bi = getSendEmailConfigurationBeanInfo();
    MethodDescriptor _md;
    ParameterDescriptor _pd;
    ConcurrentHashMap<String, MethodDescriptor> _descriptors = new ConcurrentHashMap<String, MethodDescriptor>();

    try {
      // Each parameter descriptor is new because it is bound to a single method descriptor; _pd is
      // reused only as a variable.
      _pd = new ParameterDescriptor();
      _pd.setName("pIndividualInstancesPropertyName");
      // The method is looked up by name plus parameter type names as strings, with null passed
      // where the property generator passes a return type name.
      _md = new MethodDescriptor(methodReferenceFor(SendEmailConfiguration.class, "setIndividualInstancesPropertyName", new String[] { "java.lang.String" },  null), new ParameterDescriptor[] { _pd });

      _md.setExpert(false);
      // All accessors except getWebAppRegistry are marked hidden, so tools that honour the flag
      // show only that one.
      _md.setHidden(true);
      // Keyed by the reflected method's signature, so a second put for the same method replaces
      // the first.
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".setIndividualInstancesPropertyName" + ":");t.printStackTrace(); }


    try {
      _md = new MethodDescriptor((methodReferenceFor(SendEmailConfiguration.class, "getIndividualInstancesPropertyName", null,  null)));
      _md.setExpert(false);
      _md.setHidden(true);
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".getIndividualInstancesPropertyName" + ":");t.printStackTrace(); }


    try {
      _md = new MethodDescriptor((methodReferenceFor(SendEmailConfiguration.class, "getDefaultEmailInfo", null,  null)));
      _md.setExpert(false);
      _md.setHidden(true);
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".getDefaultEmailInfo" + ":");t.printStackTrace(); }


    try {
      _pd = new ParameterDescriptor();
      _pd.setName("pEmailInfo");
      _md = new MethodDescriptor(methodReferenceFor(SendEmailConfiguration.class, "setDefaultEmailInfo", new String[] { "atg.userprofiling.email.TemplateEmailInfo" },  null), new ParameterDescriptor[] { _pd });

      _md.setExpert(false);
      _md.setHidden(true);
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".setDefaultEmailInfo" + ":");t.printStackTrace(); }


    try {
      _md = new MethodDescriptor((methodReferenceFor(SendEmailConfiguration.class, "getIndividualEmailSender", null,  null)));
      _md.setExpert(false);
      _md.setHidden(true);
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".getIndividualEmailSender" + ":");t.printStackTrace(); }


    try {
      _pd = new ParameterDescriptor();
      _pd.setName("pEmailSender");
      _md = new MethodDescriptor(methodReferenceFor(SendEmailConfiguration.class, "setIndividualEmailSender", new String[] { "atg.userprofiling.email.TemplateEmailSender" },  null), new ParameterDescriptor[] { _pd });

      _md.setExpert(false);
      _md.setHidden(true);
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".setIndividualEmailSender" + ":");t.printStackTrace(); }


    try {
      _md = new MethodDescriptor((methodReferenceFor(SendEmailConfiguration.class, "getCollectiveEmailSender", null,  null)));
      _md.setExpert(false);
      _md.setHidden(true);
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".getCollectiveEmailSender" + ":");t.printStackTrace(); }


    try {
      _pd = new ParameterDescriptor();
      _pd.setName("pEmailSender");
      _md = new MethodDescriptor(methodReferenceFor(SendEmailConfiguration.class, "setCollectiveEmailSender", new String[] { "atg.userprofiling.email.TemplateEmailSender" },  null), new ParameterDescriptor[] { _pd });

      _md.setExpert(false);
      _md.setHidden(true);
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".setCollectiveEmailSender" + ":");t.printStackTrace(); }


    try {
      _pd = new ParameterDescriptor();
      _pd.setName("pWebAppRegistry");
      // Only this parameter gets a description; a missing key makes getString throw, which drops
      // the whole setWebAppRegistry descriptor through the catch below.
      _pd.setShortDescription(mResourceBundle.getString("SendEmailConfiguration.setWebAppRegistry.param0.shortDescription"));
      _md = new MethodDescriptor(methodReferenceFor(SendEmailConfiguration.class, "setWebAppRegistry", new String[] { "atg.service.webappregistry.WebAppRegistry" },  null), new ParameterDescriptor[] { _pd });

      _md.setExpert(false);
      _md.setHidden(true);
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".setWebAppRegistry" + ":");t.printStackTrace(); }


    try {
      _md = new MethodDescriptor((methodReferenceFor(SendEmailConfiguration.class, "getWebAppRegistry", null,  null)));
      _md.setExpert(false);
      // The one visible method; its description comes from the bundle, and a missing key drops it
      // the same way.
      _md.setHidden(false);
      _md.setShortDescription(mResourceBundle.getString("SendEmailConfiguration.getWebAppRegistry.shortDescription"));
      _descriptors.put(methodSignature(_md.getMethod()), _md);
    } catch (Throwable t) { System.err.println("Error adding method descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".getWebAppRegistry" + ":");t.printStackTrace(); }


    // If every try block failed, the merge helper still receives an empty map, so the cache then
    // holds only what the merge supplies.
    methodDescriptors = mergeSuperclassMethodBeanInfos(SendEmailConfiguration.class, _bi, _descriptors);
  }
  // -------------------------------------
  private void generatePropertyDescriptorData(
  ) {
    SendEmailConfigurationBeanInfo _bi = getSendEmailConfigurationBeanInfo();
    PropertyDescriptor _pd;
    // Keyed by property name, so later puts under the same name overwrite earlier ones.
    ConcurrentHashMap<String, PropertyDescriptor> _descriptors = new ConcurrentHashMap<String, PropertyDescriptor>();

    try {
      // Both getter and setter are resolved here; if either lookup fails, the property is omitted
      // entirely rather than becoming read-only or write-only.
      _pd = new PropertyDescriptor("defaultEmailInfo", methodReferenceFor(SendEmailConfiguration.class, "getDefaultEmailInfo", null,  "atg.userprofiling.email.TemplateEmailInfo"), methodReferenceFor(SendEmailConfiguration.class, "setDefaultEmailInfo", new String[] { "atg.userprofiling.email.TemplateEmailInfo" },  "void"));
      _pd.setBound(false);
      _pd.setConstrained(false);
      // No custom editor is set, so tools fall back to their default editor lookup for the
      // property type.
      _pd.setPropertyEditorClass(null);
      _pd.setExpert(false);
      _pd.setHidden(true);
      _descriptors.put(_pd.getName(), _pd);
    } catch (Throwable t) { System.err.println("Error adding property descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".defaultEmailInfo" + ":");t.printStackTrace(); }


    try {
      _pd = new PropertyDescriptor("webAppRegistry", methodReferenceFor(SendEmailConfiguration.class, "getWebAppRegistry", null,  "atg.service.webappregistry.WebAppRegistry"), methodReferenceFor(SendEmailConfiguration.class, "setWebAppRegistry", new String[] { "atg.service.webappregistry.WebAppRegistry" },  "void"));
      _pd.setBound(false);
      _pd.setConstrained(false);
      _pd.setPropertyEditorClass(null);
      _pd.setExpert(false);
      // webAppRegistry is the only visible property, matching the visible getWebAppRegistry method
      // descriptor.
      _pd.setHidden(false);
      _pd.setShortDescription(mResourceBundle.getString("SendEmailConfiguration.webAppRegistry.shortDescription"));
      _descriptors.put(_pd.getName(), _pd);
    } catch (Throwable t) { System.err.println("Error adding property descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".webAppRegistry" + ":");t.printStackTrace(); }


    try {
      _pd = new PropertyDescriptor("individualEmailSender", methodReferenceFor(SendEmailConfiguration.class, "getIndividualEmailSender", null,  "atg.userprofiling.email.TemplateEmailSender"), methodReferenceFor(SendEmailConfiguration.class, "setIndividualEmailSender", new String[] { "atg.userprofiling.email.TemplateEmailSender" },  "void"));
      _pd.setBound(false);
      _pd.setConstrained(false);
      _pd.setPropertyEditorClass(null);
      _pd.setExpert(false);
      _pd.setHidden(true);
      _descriptors.put(_pd.getName(), _pd);
    } catch (Throwable t) { System.err.println("Error adding property descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".individualEmailSender" + ":");t.printStackTrace(); }


    try {
      _pd = new PropertyDescriptor("individualInstancesPropertyName", methodReferenceFor(SendEmailConfiguration.class, "getIndividualInstancesPropertyName", null,  "java.lang.String"), methodReferenceFor(SendEmailConfiguration.class, "setIndividualInstancesPropertyName", new String[] { "java.lang.String" },  "void"));
      _pd.setBound(false);
      _pd.setConstrained(false);
      _pd.setPropertyEditorClass(null);
      _pd.setExpert(false);
      _pd.setHidden(true);
      _descriptors.put(_pd.getName(), _pd);
    } catch (Throwable t) { System.err.println("Error adding property descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".individualInstancesPropertyName" + ":");t.printStackTrace(); }


    try {
      _pd = new PropertyDescriptor("collectiveEmailSender", methodReferenceFor(SendEmailConfiguration.class, "getCollectiveEmailSender", null,  "atg.userprofiling.email.TemplateEmailSender"), methodReferenceFor(SendEmailConfiguration.class, "setCollectiveEmailSender", new String[] { "atg.userprofiling.email.TemplateEmailSender" },  "void"));
      _pd.setBound(false);
      _pd.setConstrained(false);
      _pd.setPropertyEditorClass(null);
      _pd.setExpert(false);
      _pd.setHidden(true);
      _descriptors.put(_pd.getName(), _pd);
    } catch (Throwable t) { System.err.println("Error adding property descriptor " + "atg.scenario.action.SendEmailConfiguration" + ".collectiveEmailSender" + ":");t.printStackTrace(); }


    // The merged array replaces the static cache that getPropertyDescriptors returns from then on.
    propertyDescriptors = mergeSuperclassPropertyBeanInfos(SendEmailConfiguration.class, _bi, _descriptors);
  }

  // -------------------------------------
  /** getBeanDescriptor */
  public BeanDescriptor getBeanDescriptor(
  ) {
    // Lazy check with no lock: the first call pays the build cost, and later calls return the
    // cached static descriptor.
    if(beanDescriptor == null) { generateBeanDescriptorData(); }
    return beanDescriptor;
  }

  /** setBeanDescriptor */
  public void setBeanDescriptor(java.beans.BeanDescriptor beanDescriptor) {
    // Writes the static field, so the value is seen by every instance; passing null forces
    // regeneration on the next getBeanDescriptor call.
    SendEmailConfigurationBeanInfo.beanDescriptor = beanDescriptor;
  }


  /** getEventSetDescriptors */
  public EventSetDescriptor[] getEventSetDescriptors(
  ) {
    // Regenerates whenever the cache is null, so a merge that returned null would rebuild on every
    // call.
    if(eventSetDescriptors == null) { generateEventSetDescriptorData(); }
    return eventSetDescriptors;
  }

  /** setEventSetDescriptors */
  public void setEventSetDescriptors(java.beans.EventSetDescriptor[] eventSetDescriptors) {
    SendEmailConfigurationBeanInfo.eventSetDescriptors = eventSetDescriptors;
  }


  /** getMethodDescriptors */
  public MethodDescriptor[] getMethodDescriptors(
  ) {
    // The first call here triggers the ten reflective lookups; later calls return the same array.
    if(methodDescriptors == null) { generateMethodDescriptorData(); }
    return methodDescriptors;
  }

  /** setMethodDescriptors */
  public void setMethodDescriptors(java.beans.MethodDescriptor[] methodDescriptors) {
    // Replacing the array overrides the generated descriptors for all instances until it is set to
    // null again.
    SendEmailConfigurationBeanInfo.methodDescriptors = methodDescriptors;
  }


  /** getPropertyDescriptors */
  public PropertyDescriptor[] getPropertyDescriptors(
  ) {
    // Same lazy pattern: the generator runs only while the static cache is null.
    if(propertyDescriptors == null) { generatePropertyDescriptorData(); }
    return propertyDescriptors;
  }

  /** setPropertyDescriptors */
  public void setPropertyDescriptors(java.beans.PropertyDescriptor[] propertyDescriptors) {
    // Static write, shared with every instance; null makes the next getPropertyDescriptors call
    // rebuild through generatePropertyDescriptorData.
    SendEmailConfigurationBeanInfo.propertyDescriptors = propertyDescriptors;
  }


}
