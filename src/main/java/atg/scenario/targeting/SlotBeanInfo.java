/*
 * Supplies JavaBeans introspection metadata for atg.scenario.targeting.Slot: a bean descriptor,
 * event sets, method descriptors and property descriptors, with display text read from a resource
 * bundle. Each public getter checks its static cache field and, when it is null, runs the matching
 * generate method. That method fills a map with descriptors for Slot's listed members and passes
 * it to an inherited merge call whose result becomes the cached array. The arrays, the bundle and
 * the helper instance are all static, so every SlotBeanInfo instance reads and writes the same
 * data. Each method and property descriptor is built in its own try block, so one failing member
 * is reported on standard error and left out while the others are still built.
 */
package atg.scenario.targeting;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relies on the inherited helpers methodReferenceFor, methodSignature and the mergeSuperclass
 * calls to resolve Slot's methods and to produce the arrays it caches.
 */
public class SlotBeanInfo extends GeneratedBeanInfo {

  /**
   * Does nothing, because all state lives in static fields; a new instance sees whatever
   * descriptors earlier instances generated or were given through the setters.
   */
  public SlotBeanInfo () {
  } // end of SlotBeanInfo()

  //---------------------------------------------------------------------
  static SlotBeanInfo mBeanInfo;

  //---------------------------------------------------------------------
  static BeanDescriptor beanDescriptor;
  
  //---------------------------------------------------------------------
  static EventSetDescriptor[] eventSetDescriptors;
  
  //---------------------------------------------------------------------
  static MethodDescriptor[] methodDescriptors;
  
  //---------------------------------------------------------------------
  static PropertyDescriptor[] propertyDescriptors;
    
  //---------------------------------------------------------------------
  static ResourceBundle mResourceBundle;
  
  //---------------------------------------------------------------------
  public static String beanInfoGeneratorVersion = "$Id$";
    
  //---------------------------------------------------------------------
  private static synchronized ResourceBundle _initResourceBundle () {
    // Loads the bundle once and keeps it. Because the method is synchronized, two threads arriving
    // together do not both load it; the second sees the field the first one set.
    if (mResourceBundle == null) {
      // ResourceBundle.getBundle throws MissingResourceException when no bundle of this base name
      // is found for the default locale or its fallbacks. The field then stays null, the exception
      // reaches the calling getter, and the next call tries the load again.
      mResourceBundle = ResourceBundle.getBundle
        ("atg.scenario.targeting.TargetingBeanInfoResources");
    } // end of if()
    return mResourceBundle;
  } // end of _initResourceBundle()
  
  //---------------------------------------------------------------------
  private SlotBeanInfo getSlotBeanInfo () {
    // Called for its side effect. The bean, method and property generators read mResourceBundle
    // directly right after calling this method, so the bundle must be loaded here before any
    // getString call.
    _initResourceBundle();
    // Creates the shared helper instance on first use and returns that same object afterwards. On
    // the first call it is a different object from the caller, but because the descriptor fields
    // are static, writes made through it land in the same place.
    if (mBeanInfo == null) {
      mBeanInfo =  new SlotBeanInfo ();
      
    } // end of if ()
      return mBeanInfo;
  } // end of getSlotBeanInfo()


  //---------------------------------------------------------------------
  private void generateBeanDescriptorData () {

    // Fetched both for the bundle load and as the target passed to setBeanDescriptor and to the
    // merge call below.
    SlotBeanInfo beanInfo = getSlotBeanInfo();
    // No try block guards this method, so a missing Slot.shortDescription or Slot.icon key throws
    // MissingResourceException out through getBeanDescriptor instead of being logged and skipped.
    beanDescriptor = new BeanDescriptor
      (atg.scenario.targeting.Slot.class);
    beanDescriptor.setExpert (false);
    beanDescriptor.setHidden (false);
    beanDescriptor.setShortDescription 
      (mResourceBundle.getString("Slot.shortDescription"));
    // Values set with setValue are named attributes on the descriptor that tools read by key; the
    // icon attribute holds whatever text the bundle stores under Slot.icon.
    beanDescriptor.setValue("icon",
      mResourceBundle.getString("Slot.icon"));
    // Places the bean in the Slots functional category; the feature category attribute is set to
    // an empty value.
    beanDescriptor.setValue 
      ("functionalComponentCategory", "Slots");
    beanDescriptor.setValue 
      ("featureComponentCategory", "");

    // Writes the same static field that was assigned just above, so this repeats that assignment
    // rather than adding a second descriptor.
    beanInfo.setBeanDescriptor (beanDescriptor);

    // Nothing from this call is stored here, so any effect it has must come through the beanInfo
    // argument or through the call's own state.
    mergeSuperclassAttributeBeanInfos 
      (atg.scenario.targeting.Slot.class, beanInfo);

  } // end of generateBeanDescriptorData()

  //---------------------------------------------------------------------
  private void generateEventSetDescriptorData () {

    SlotBeanInfo beanInfo = getSlotBeanInfo();

    // Left empty because no event sets are added for Slot itself; the cached array holds only what
    // the inherited merge call returns for Slot.
    ConcurrentHashMap events = new ConcurrentHashMap<>();
 
    // The result is cached. If it is null, the next getEventSetDescriptors call runs this method
    // again.
    eventSetDescriptors = mergeSuperclassEventSetBeanInfos 
      (atg.scenario.targeting.Slot.class, beanInfo, events);

  } // end of generateEventSetDescriptorData()

  //---------------------------------------------------------------------
  private void generateMethodDescriptorData () {

    SlotBeanInfo beanInfo = getSlotBeanInfo();

    // Keyed by methodSignature of the reflected Method, so each overload needs a distinct key.
    // ConcurrentHashMap.put replaces the entry on a duplicate key, and throws NullPointerException
    // on a null key or value, which the surrounding catch would report.
    ConcurrentHashMap methods = new ConcurrentHashMap<>();

    // Add method descriptor for Slot.setGeneration..
    try {
      ParameterDescriptor pd = null;
      
      // Setter parameters get a name but no short description, unlike the parameters of the
      // collection and target methods further down.
      pd = new ParameterDescriptor();
      pd.setName ("pGeneration");
      // The string array lists parameter type names, here the primitive name int, for
      // methodReferenceFor to resolve on Slot. The final null sits where the property descriptors
      // below pass a return type name.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "setGeneration", 
          new String[] {"int"}, null), new ParameterDescriptor [] { pd });
      // Each setter is left visible and given a bundle description, while its matching getter is
      // hidden and given none.
      md.setExpert (false);
      md.setHidden (false);
      md.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.setGeneration.shortDescription"));
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      // Because the catch takes any Throwable, a missing method, a missing bundle key or any other
      // failure drops only this one descriptor. The message names the method, the trace goes to
      // standard error, and the remaining descriptors are still built.
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.setGeneration:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getGeneration..
    try {
      
      // A null parameter type list selects the no-argument getter. It is hidden and has no short
      // description, so no bundle key is read and a missing key cannot drop it.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getGeneration", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getGeneration:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.setRetrieval..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pRetrieval");
      // Same pattern as setGeneration with its own key; if Slot.setRetrieval.shortDescription is
      // absent, getString throws, only this entry is lost, and getRetrieval is still added.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "setRetrieval", 
          new String[] {"int"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (false);
      md.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.setRetrieval.shortDescription"));
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.setRetrieval:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getRetrieval..
    try {
      
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getRetrieval", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getRetrieval:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.setOrdering..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pOrdering");
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "setOrdering", 
          new String[] {"int"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (false);
      md.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.setOrdering.shortDescription"));
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.setOrdering:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getOrdering..
    try {
      
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getOrdering", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getOrdering:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.setAllowDuplicates..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pAllowDuplicates");
      // The parameter type is the primitive name boolean, which matches the boolean type named for
      // the allowDuplicates property below.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "setAllowDuplicates", 
          new String[] {"boolean"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (false);
      md.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.setAllowDuplicates.shortDescription"));
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.setAllowDuplicates:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getAllowDuplicates..
    try {
      
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getAllowDuplicates", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getAllowDuplicates:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.setMaxRenderSize..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pMaxRenderSize");
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "setMaxRenderSize", 
          new String[] {"int"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (false);
      md.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.setMaxRenderSize.shortDescription"));
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.setMaxRenderSize:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getMaxRenderSize..
    try {
      
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getMaxRenderSize", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getMaxRenderSize:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getValueType..
    try {
      
      // Hidden like the other getters. It is also the read method of the valueType property, whose
      // Class type must agree with the setter parameter.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getValueType", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getValueType:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.setValueType..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pValueType");
      // Non-primitive parameter types are given by fully qualified class name, as java.lang.Class
      // is here.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "setValueType", 
          new String[] {"java.lang.Class"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (false);
      md.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.setValueType.shortDescription"));
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.setValueType:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getMessageSourcePath..
    try {
      
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getMessageSourcePath", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getMessageSourcePath:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.setMessageSourcePath..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pMessageSourcePath");
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "setMessageSourcePath", 
          new String[] {"java.lang.String"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (false);
      md.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.setMessageSourcePath.shortDescription"));
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.setMessageSourcePath:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.add..
    try {
      ParameterDescriptor pd = null;
      
      // The parameter description keys for these overloads include the parameter list, so
      // add(pItem) and add(pItem,pPriority) read separate texts from the bundle.
      pd = new ParameterDescriptor();
      pd.setName ("pItem");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.add(pItem).param0.shortDescription"));
      // Hidden, as are all the collection, count, clear, target, toString and current-items
      // methods from here to the end of the list.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "add", 
          new String[] {"java.lang.Object"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.add:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.add..
    try {
      ParameterDescriptor pd = null;
      // Array positions follow parameter order: index 0 describes the Object argument and index 1
      // the int, matching the type name array passed to methodReferenceFor.
      ParameterDescriptor[] pds = new ParameterDescriptor[2];
      
      pd = new ParameterDescriptor();
      pd.setName ("pItem");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.add(pItem,pPriority).param0.shortDescription"));
      pds[0] = pd;
      pd = new ParameterDescriptor();
      pd.setName ("pPriority");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.add(pItem,pPriority).param1.shortDescription"));
      pds[1] = pd;
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "add", 
          new String[] {"java.lang.Object", "int"}, null), pds);
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.add:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.addAll..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pItems");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.addAll(pItems).param0.shortDescription"));
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "addAll", 
          new String[] {"java.util.Collection"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.addAll:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.addAll..
    try {
      ParameterDescriptor pd = null;
      // Built the same way as the two-argument add, with the Collection type in place of Object
      // and keys naming pItems.
      ParameterDescriptor[] pds = new ParameterDescriptor[2];
      
      pd = new ParameterDescriptor();
      pd.setName ("pItems");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.addAll(pItems,pPriority).param0.shortDescription"));
      pds[0] = pd;
      pd = new ParameterDescriptor();
      pd.setName ("pPriority");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.addAll(pItems,pPriority).param1.shortDescription"));
      pds[1] = pd;
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "addAll", 
          new String[] {"java.util.Collection", "int"}, null), pds);
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.addAll:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.remove..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pItem");
      // This key omits the parameter list because remove appears in only one form here; removeAll
      // below is keyed the same way.
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.remove.param0.shortDescription"));
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "remove", 
          new String[] {"java.lang.Object"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.remove:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.removeAll..
    try {
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pItems");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.removeAll.param0.shortDescription"));
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "removeAll", 
          new String[] {"java.util.Collection"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.removeAll:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getEntryCount..
    try {
      
      // getEntryCount also serves as the read method of the read-only entryCount property defined
      // further down.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getEntryCount", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getEntryCount:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.clear..
    try {
      
      // A no-argument method that is not a getter; it is resolved by name with a null type list
      // and hidden like its neighbours.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "clear", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.clear:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.target..
    try {
      // This is the first of three target overloads, taking one, two and three arguments. Each
      // overload reads its own keys built from its parameter list.
      ParameterDescriptor pd = null;
      
      pd = new ParameterDescriptor();
      pd.setName ("pNameResolver");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.target(pNameResolver).param0.shortDescription"));
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "target", 
          new String[] {"atg.naming.NameResolver"}, null), new ParameterDescriptor [] { pd });
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.target:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.target..
    try {
      ParameterDescriptor pd = null;
      ParameterDescriptor[] pds = new ParameterDescriptor[2];
      
      pd = new ParameterDescriptor();
      pd.setName ("pNameResolver");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.target(pNameResolver,pMaxNumber).param0.shortDescription"));
      pds[0] = pd;
      pd = new ParameterDescriptor();
      pd.setName ("pMaxNumber");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.target(pNameResolver,pMaxNumber).param1.shortDescription"));
      pds[1] = pd;
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "target", 
          new String[] {"atg.naming.NameResolver", "int"}, null), pds);
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.target:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.target..
    try {
      ParameterDescriptor pd = null;
      // Three parameters, so the array has length 3. Positions 0, 1 and 2 line up with the
      // NameResolver, int, int type names, and the keys param0 to param2 follow the same order.
      ParameterDescriptor[] pds = new ParameterDescriptor[3];
      
      pd = new ParameterDescriptor();
      pd.setName ("pNameResolver");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.target(pNameResolver,pStartIndex,pMaxNumber).param0.shortDescription"));
      pds[0] = pd;
      pd = new ParameterDescriptor();
      pd.setName ("pStartIndex");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.target(pNameResolver,pStartIndex,pMaxNumber).param1.shortDescription"));
      pds[1] = pd;
      pd = new ParameterDescriptor();
      pd.setName ("pMaxNumber");
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.target(pNameResolver,pStartIndex,pMaxNumber).param2.shortDescription"));
      pds[2] = pd;
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "target", 
          new String[] {"atg.naming.NameResolver", "int", "int"}, null), pds);
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.target:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.toString..
    try {
      
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "toString", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.toString:");
      methodEx.printStackTrace();
    } // end of try-catch


    // Add method descriptor for Slot.getCurrentItems..
    try {
      
      // getCurrentItems is also the read method of the read-only currentItems property.
      MethodDescriptor md = 
        new MethodDescriptor (methodReferenceFor(atg.scenario.targeting.Slot.class, "getCurrentItems", 
          null, null));
      md.setExpert (false);
      md.setHidden (true);
      methods.put (methodSignature (md.getMethod()), md);
    } catch (Throwable methodEx) {
      System.err.println ("Error adding method descriptor atg.scenario.targeting.Slot.getCurrentItems:");
      methodEx.printStackTrace();
    } // end of try-catch


    // The map holds each descriptor that was built without error, in no set order. The merged
    // array is cached and returned by getMethodDescriptors from then on.
    methodDescriptors = mergeSuperclassMethodBeanInfos 
      (atg.scenario.targeting.Slot.class, beanInfo, methods);

  } // end of generateMethodDescriptorData()

  //---------------------------------------------------------------------
  private void generatePropertyDescriptorData () {
    SlotBeanInfo beanInfo = getSlotBeanInfo();

    // Keyed by property name, so a second put under the same name would replace the first entry.
    ConcurrentHashMap props = new ConcurrentHashMap<>();    
    // Reused for every property. In each block the put is the last step, so a failure partway
    // through leaves no half-built descriptor in the map.
    PropertyDescriptor pd;
    
    try {
      // The PropertyDescriptor constructor throws IntrospectionException when the read method's
      // return type and the write method's parameter type disagree. Here both are int;
      // methodReferenceFor receives the expected return type name as its fourth argument.
      pd = new PropertyDescriptor
        ("ordering", methodReferenceFor(atg.scenario.targeting.Slot.class, "getOrdering", null, "int"), 
        methodReferenceFor(atg.scenario.targeting.Slot.class, "setOrdering", new String [] {"int"}, "void"));
    
      // Not bound and not constrained, so tools should expect no property change events or vetoes
      // for ordering.
      pd.setBound (false);
      pd.setConstrained (false);
      // Ordering, retrieval and generation each get a dedicated editor class; the other properties
      // pass null.
      pd.setPropertyEditorClass
        (atg.scenario.targeting.SlotOrderingPropertyEditor.class);
      pd.setExpert (false);
      pd.setHidden (false);
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.ordering.shortDescription"));
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.ordering:");
      propEx.printStackTrace();
    } // end of try-catch


    try {
      pd = new PropertyDescriptor
        ("maxRenderSize", methodReferenceFor(atg.scenario.targeting.Slot.class, "getMaxRenderSize", null, "int"), 
        methodReferenceFor(atg.scenario.targeting.Slot.class, "setMaxRenderSize", new String [] {"int"}, "void"));
    
      pd.setBound (false);
      pd.setConstrained (false);
      // A null editor class leaves the choice of editor to the tool's default lookup for the
      // property type.
      pd.setPropertyEditorClass
        (null);
      pd.setExpert (false);
      pd.setHidden (false);
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.maxRenderSize.shortDescription"));
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.maxRenderSize:");
      propEx.printStackTrace();
    } // end of try-catch


    try {
      // A Class-typed property: the getter return name and the setter parameter name are both
      // java.lang.Class, which the constructor requires to agree.
      pd = new PropertyDescriptor
        ("valueType", methodReferenceFor(atg.scenario.targeting.Slot.class, "getValueType", null, "java.lang.Class"), 
        methodReferenceFor(atg.scenario.targeting.Slot.class, "setValueType", new String [] {"java.lang.Class"}, "void"));
    
      pd.setBound (false);
      pd.setConstrained (false);
      pd.setPropertyEditorClass
        (null);
      pd.setExpert (false);
      pd.setHidden (false);
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.valueType.shortDescription"));
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.valueType:");
      propEx.printStackTrace();
    } // end of try-catch


    try {
      // A null write method makes currentItems read-only. It is hidden and has no short
      // description, so no bundle key is read for it.
      pd = new PropertyDescriptor
        ("currentItems", methodReferenceFor(atg.scenario.targeting.Slot.class, "getCurrentItems", null, "java.util.Collection"), 
        null);
    
      pd.setBound (false);
      pd.setConstrained (false);
      pd.setPropertyEditorClass
        (null);
      pd.setExpert (false);
      pd.setHidden (true);
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.currentItems:");
      propEx.printStackTrace();
    } // end of try-catch


    try {
      // A read-only int property backed by getEntryCount alone. Like currentItems, it cannot be
      // dropped by a missing bundle key.
      pd = new PropertyDescriptor
        ("entryCount", methodReferenceFor(atg.scenario.targeting.Slot.class, "getEntryCount", null, "int"), 
        null);
    
      pd.setBound (false);
      pd.setConstrained (false);
      pd.setPropertyEditorClass
        (null);
      pd.setExpert (false);
      pd.setHidden (true);
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.entryCount:");
      propEx.printStackTrace();
    } // end of try-catch


    try {
      // A String property whose getter and setter both use java.lang.String; its description comes
      // from Slot.messageSourcePath.shortDescription.
      pd = new PropertyDescriptor
        ("messageSourcePath", methodReferenceFor(atg.scenario.targeting.Slot.class, "getMessageSourcePath", null, "java.lang.String"), 
        methodReferenceFor(atg.scenario.targeting.Slot.class, "setMessageSourcePath", new String [] {"java.lang.String"}, "void"));
    
      pd.setBound (false);
      pd.setConstrained (false);
      pd.setPropertyEditorClass
        (null);
      pd.setExpert (false);
      pd.setHidden (false);
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.messageSourcePath.shortDescription"));
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.messageSourcePath:");
      propEx.printStackTrace();
    } // end of try-catch


    try {
      pd = new PropertyDescriptor
        ("retrieval", methodReferenceFor(atg.scenario.targeting.Slot.class, "getRetrieval", null, "int"), 
        methodReferenceFor(atg.scenario.targeting.Slot.class, "setRetrieval", new String [] {"int"}, "void"));
    
      pd.setBound (false);
      pd.setConstrained (false);
      // Retrieval values are edited through their own editor class, as ordering values are.
      pd.setPropertyEditorClass
        (atg.scenario.targeting.SlotRetrievalPropertyEditor.class);
      pd.setExpert (false);
      pd.setHidden (false);
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.retrieval.shortDescription"));
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.retrieval:");
      propEx.printStackTrace();
    } // end of try-catch


    try {
      pd = new PropertyDescriptor
        ("generation", methodReferenceFor(atg.scenario.targeting.Slot.class, "getGeneration", null, "int"), 
        methodReferenceFor(atg.scenario.targeting.Slot.class, "setGeneration", new String [] {"int"}, "void"));
    
      pd.setBound (false);
      pd.setConstrained (false);
      // Generation values are edited through their own editor class, the third of the three
      // properties that have one.
      pd.setPropertyEditorClass
        (atg.scenario.targeting.SlotGenerationPropertyEditor.class);
      pd.setExpert (false);
      pd.setHidden (false);
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.generation.shortDescription"));
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.generation:");
      propEx.printStackTrace();
    } // end of try-catch


    try {
      // The boolean getter here is named getAllowDuplicates, not isAllowDuplicates. Because
      // explicit Method objects are passed, the standard is-prefix lookup plays no part.
      pd = new PropertyDescriptor
        ("allowDuplicates", methodReferenceFor(atg.scenario.targeting.Slot.class, "getAllowDuplicates", null, "boolean"), 
        methodReferenceFor(atg.scenario.targeting.Slot.class, "setAllowDuplicates", new String [] {"boolean"}, "void"));
    
      pd.setBound (false);
      pd.setConstrained (false);
      pd.setPropertyEditorClass
        (null);
      pd.setExpert (false);
      pd.setHidden (false);
      pd.setShortDescription 
        (mResourceBundle.getString 
          ("Slot.allowDuplicates.shortDescription"));
    
      props.put (pd.getName(), pd);
    } catch (Throwable propEx) {
      System.err.println ("Error adding property descriptor atg.scenario.targeting.Slot.allowDuplicates:");
      propEx.printStackTrace();
    } // end of try-catch


    // If every block failed, the map is empty and the array comes only from the merge call. The
    // result is cached for getPropertyDescriptors.
    propertyDescriptors = mergeSuperclassPropertyBeanInfos 
      (atg.scenario.targeting.Slot.class, beanInfo, props);
  } // end of generatePropertyDescriptorData()


  //---------------------------------------------------------------------
  public BeanDescriptor getBeanDescriptor () {
    // Generated on the first request and then served from the static field. After
    // setBeanDescriptor(null), the next call generates it again.
    if (beanDescriptor == null) {
      generateBeanDescriptorData();
    } // end of if ()    
    return beanDescriptor;
  } // end of getBeanDescriptor()

  //---------------------------------------------------------------------
  public void setBeanDescriptor (BeanDescriptor pBeanDescriptor) {
    // Assigns the static field shared by every instance, so the value replaces the descriptor for
    // all callers, not only for this object.
    SlotBeanInfo.beanDescriptor = pBeanDescriptor;
  } // end of setBeanDescriptor()

  //---------------------------------------------------------------------
  public EventSetDescriptor[] getEventSetDescriptors () {
    // Generated on the first request; the event set data comes entirely from the inherited merge
    // call.
    if (eventSetDescriptors == null) {
      generateEventSetDescriptorData ();
    } // end of if ()    
    return eventSetDescriptors;
  } // end of getEventSetDescriptors()

  //---------------------------------------------------------------------
  public void setEventSetDescriptors (EventSetDescriptor[] pEventSetDescriptors){
    SlotBeanInfo.eventSetDescriptors = pEventSetDescriptors;
  } // end of setEventSetDescriptors()

  //---------------------------------------------------------------------
  public MethodDescriptor[] getMethodDescriptors () {
    // The first call runs the full method build: the bundle load, one descriptor per listed Slot
    // method, then the merge.
    if (methodDescriptors == null) {
      generateMethodDescriptorData ();
    } // end of if ()    
    return methodDescriptors;
  } // end of getMethodDescriptors()

  //---------------------------------------------------------------------
  public void setMethodDescriptors (MethodDescriptor[] pMethodDescriptors) {
    // Later getMethodDescriptors calls return a caller-supplied array as it is; passing null makes
    // the next call regenerate the array.
    SlotBeanInfo.methodDescriptors = pMethodDescriptors;
  } // end of setMethodDescriptors()

  //---------------------------------------------------------------------
  public PropertyDescriptor[] getPropertyDescriptors () {
    // Uses the same lazy pattern; the property build also depends on the bundle loaded through
    // getSlotBeanInfo.
    if (propertyDescriptors == null) {
      generatePropertyDescriptorData ();
    } // end of if ()    
    return propertyDescriptors;
  } // end of getPropertyDescriptors()

  //---------------------------------------------------------------------
  public void setPropertyDescriptors
      (PropertyDescriptor[] pPropertyDescriptors)
  {
    // Replaces the shared property array for every instance; passing null makes the next
    // getPropertyDescriptors call rebuild it.
    SlotBeanInfo.propertyDescriptors = pPropertyDescriptors;
  } // end of setPropertyDescriptors()
  
} // end of SlotBeanInfo
