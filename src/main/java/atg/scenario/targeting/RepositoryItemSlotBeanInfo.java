/*
 * Describes the RepositoryItemSlot bean to JavaBeans introspection by building a bean descriptor,
 * method descriptors and property descriptors for that class. It labels them with text from the
 * TargetingBeanInfoResources bundle and marks which members tools should hide. Each public getter
 * builds its data on the first call that finds its static field null, using a private generate
 * method. That method first loads the bundle and the shared singleton, then fills a map of
 * explicit descriptors and hands it, with the class and the singleton, to a GeneratedBeanInfo
 * merge helper whose result is cached. The cached descriptors, the bundle and the singleton are
 * all static, so every instance and every setter share them, and storing null through a setter
 * makes the next get rebuild.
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
 * The superclass GeneratedBeanInfo supplies the methodReferenceFor, methodSignature and
 * mergeSuperclass helpers called below. This subclass only lists RepositoryItemSlot's members with
 * their names, parameter types, visibility and resource keys.
 */
public class RepositoryItemSlotBeanInfo
  extends GeneratedBeanInfo
{
  
  //---------------------------------------------------------------------------

  
  public static String beanInfoGeneratorVersion = "$Id$";

  /**
   * Shared instance created on demand by getRepositoryItemSlotBeanInfo. The generate methods
   * register descriptors on it and pass it to the merge helpers, through a local variable of the
   * same name that shadows this field.
   */
  static RepositoryItemSlotBeanInfo mBeanInfo;

  /**
   * Cached results of the generate methods. A null value is exactly what the getters test for, so
   * each is built on first request and rebuilt if a setter later stores null.
   */
  static BeanDescriptor beanDescriptor;
  /**
   * Has no explicit entries of its own, so it holds only what the event-set merge helper returns.
   */
  static EventSetDescriptor[] eventSetDescriptors;
  /**
   * Filled by generateMethodDescriptorData from the explicit method map plus whatever the merge
   * adds.
   */
  static MethodDescriptor[] methodDescriptors;
  /**
   * Filled by generatePropertyDescriptorData from the explicit property map plus whatever the
   * merge adds.
   */
  static PropertyDescriptor[] propertyDescriptors;

  //---------------------------------------------------------------------------
  
  static ResourceBundle mResourceBundle;

  /**
   * Synchronized, so concurrent first callers load the bundle only once, and later calls return
   * the cached bundle. ResourceBundle.getBundle throws MissingResourceException if no bundle by
   * that base name can be found. In that case the field stays null and the next call tries again.
   */
  private static synchronized ResourceBundle _initResourceBundle() {
    if (mResourceBundle == null) {
        mResourceBundle = ResourceBundle.getBundle
            ("atg.scenario.targeting.TargetingBeanInfoResources");
    }
    return mResourceBundle;
  }
  
  /**
   * Loads the bundle before anything reads mResourceBundle, then returns the singleton, creating
   * it on first use. Every generate method calls this first. Its returned instance is the target
   * for setBeanDescriptor and the merge calls, and its side effect of loading the bundle is what
   * the later getString calls depend on.
   */
  private RepositoryItemSlotBeanInfo getRepositoryItemSlotBeanInfo() {
    // Must come before any getString below. Without it mResourceBundle could still be null, and
    // every descriptor with a description or a described parameter would fail inside its try block
    // and be dropped.
    _initResourceBundle();
    // Creating the singleton runs only the implicit constructor, which builds no descriptors.
    // Descriptors appear only when one of the lazy getters runs its generate method.
    if (mBeanInfo == null) {
        mBeanInfo = new RepositoryItemSlotBeanInfo();
    }
    return mBeanInfo;
  }

  //---------------------------------------------------------------------------

  private void generateBeanDescriptorData() {
    // This local shadows the static field; after the call both refer to the same singleton.
    RepositoryItemSlotBeanInfo mBeanInfo 
      = getRepositoryItemSlotBeanInfo();

    // pick a beanDescriptor
    beanDescriptor = new BeanDescriptor(RepositoryItemSlot.class);

    // set design time attributes
    beanDescriptor.setExpert(false);
    // Neither hidden nor expert, so tools list the bean in their normal views. getString throws
    // MissingResourceException for a missing key, and nothing in this method catches it, so it
    // propagates out of getBeanDescriptor.
    beanDescriptor.setHidden(false);
    beanDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.shortDescription"));

    // set custom attributes
    beanDescriptor.setValue("icon",mResourceBundle.getString("RepositoryItemSlot.icon"));
    // Named attributes stored with setValue: the icon comes from the bundle, the functional
    // category is the literal Slots and the feature category is an empty string. Readers fetch
    // them with getValue under these same keys.
    beanDescriptor.setValue("functionalComponentCategory","Slots");
    beanDescriptor.setValue("featureComponentCategory","");

    // Registers the descriptor on the singleton rather than on this instance, just before the
    // merge call that receives that same singleton.
    mBeanInfo.setBeanDescriptor(beanDescriptor);

     // Search for explicitly set bean info of superclass
    mergeSuperclassAttributeBeanInfos(RepositoryItemSlot.class, mBeanInfo);
  }

  /**
   * No event sets are declared for RepositoryItemSlot, so the explicit map stays empty. The cached
   * array is whatever the merge helper returns for the class and the singleton.
   */
  private void generateEventSetDescriptorData() {
    RepositoryItemSlotBeanInfo mBeanInfo 
      = getRepositoryItemSlotBeanInfo();

    ConcurrentHashMap expliciteventSetMap = new ConcurrentHashMap();
    eventSetDescriptors = 
      mergeSuperclassEventSetBeanInfos(RepositoryItemSlot.class, 
          mBeanInfo,expliciteventSetMap);
  }

  /**
   * Builds one MethodDescriptor for each listed RepositoryItemSlot method, each in its own try
   * block. A failed lookup or a missing resource key therefore skips just that method, with a
   * message on standard error, while the others are still recorded. Entries are keyed by
   * methodSignature of the resolved Method, which keeps the overloads of add and addAll apart. The
   * map then goes to the merge helper, and its result becomes the cached array.
   */
  private void generateMethodDescriptorData() {
    RepositoryItemSlotBeanInfo mBeanInfo 
      = getRepositoryItemSlotBeanInfo();

    // Holds only the explicitly described methods. A second put under an equal key would replace
    // the earlier descriptor.
    ConcurrentHashMap explicitmethodMap = new ConcurrentHashMap();

    // These three are reused by every block below. Each block that uses params or param assigns
    // them first, so nothing carries over from an earlier or failed block.
    MethodDescriptor methodDescriptor;
    ParameterDescriptor param;
    ParameterDescriptor[] params;

    // A null type array resolves the no-argument doStartService. The fourth argument, which holds
    // the expected return type name in the property lookups, is null in every method lookup here.
    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "doStartService", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      // Hidden, so tools that honour isHidden leave it out of their method lists. No description
      // is set, so no bundle lookup can fail in this block.
      methodDescriptor.setHidden(true);
     
      // Any failure in the lookup, in building the descriptor or in the put lands in the catch.
      // The map therefore only gains entries whose blocks completed.
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      // Catching Throwable means errors as well as exceptions are only printed. The generate
      // method still returns normally, and the method is simply absent from the explicit map.
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.doStartService:");
      t.printStackTrace();
    }

    // Same pattern for the no-argument getters getRepository and getRepositoryView. Both are
    // hidden, have no description key, and back the read-only properties built later.
    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getRepository", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getRepository:");
      t.printStackTrace();
    }

    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getRepositoryView", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getRepositoryView:");
      t.printStackTrace();
    }

    // Setters name their parameters through a ParameterDescriptor array whose length matches the
    // type list. Here there is one entry, pRepositoryRegistryService, for the single argument,
    // whose type is given by its fully qualified class name.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pRepositoryRegistryService");
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "setRepositoryRegistryService", 
                  new String[] {"atg.repository.nucleus.RepositoryRegistryService"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      // Hidden like its getter. In contrast, the repositoryName, repositoryPath,
      // itemDescriptorName, persistent and transactionManager setters are visible and carry
      // descriptions.
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.setRepositoryRegistryService:");
      t.printStackTrace();
    }

    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getRepositoryRegistryService", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getRepositoryRegistryService:");
      t.printStackTrace();
    }

    // Visible setter whose description key follows the pattern
    // RepositoryItemSlot.<method>.shortDescription. If that key is missing, getString throws
    // inside the try and the whole descriptor is dropped, not just its description.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pRepositoryName");
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "setRepositoryName", 
                  new String[] {"java.lang.String"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.setRepositoryName.shortDescription"));
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.setRepositoryName:");
      t.printStackTrace();
    }

    // The getter is hidden while the matching setter above is visible, so tools list only the
    // setter. The same split repeats for the repositoryPath, itemDescriptorName, persistent and
    // transactionManager pairs.
    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getRepositoryName", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getRepositoryName:");
      t.printStackTrace();
    }

    // Visible String setter, same scheme as setRepositoryName, with parameter pRepositoryPath and
    // key RepositoryItemSlot.setRepositoryPath.shortDescription.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pRepositoryPath");
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "setRepositoryPath", 
                  new String[] {"java.lang.String"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.setRepositoryPath.shortDescription"));
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.setRepositoryPath:");
      t.printStackTrace();
    }

    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getRepositoryPath", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getRepositoryPath:");
      t.printStackTrace();
    }

    // Visible String setter for the item descriptor name; its getter in the next block is hidden.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pItemDescriptorName");
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "setItemDescriptorName", 
                  new String[] {"java.lang.String"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.setItemDescriptorName.shortDescription"));
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.setItemDescriptorName:");
      t.printStackTrace();
    }

    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getItemDescriptorName", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getItemDescriptorName:");
      t.printStackTrace();
    }

    // Primitive parameter types are written as their keyword: boolean here, and int in the add and
    // addAll overloads below.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pPersistent");
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "setPersistent", 
                  new String[] {"boolean"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.setPersistent.shortDescription"));
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.setPersistent:");
      t.printStackTrace();
    }

    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getPersistent", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getPersistent:");
      t.printStackTrace();
    }

    // The parameter is named pTM as it stands; its type is the javax.transaction
    // TransactionManager interface, named in full.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pTM");
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "setTransactionManager", 
                  new String[] {"javax.transaction.TransactionManager"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.setTransactionManager.shortDescription"));
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.setTransactionManager:");
      t.printStackTrace();
    }

    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getTransactionManager", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getTransactionManager:");
      t.printStackTrace();
    }

    // Hidden no-argument getter; it also backs the read-only valueType property built in
    // generatePropertyDescriptorData.
    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "getValueType", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.getValueType:");
      t.printStackTrace();
    }

    // The one-argument add takes its parameter description from
    // RepositoryItemSlot.add(pItem).param0.shortDescription. The parameter list is part of the key
    // so that it differs from the keys of the two-argument overload.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pItem");
      param.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.add(pItem).param0.shortDescription"));
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "add", 
                  new String[] {"java.lang.Object"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.add:");
      t.printStackTrace();
    }

    // Second add overload with two parameter descriptors: index 0 is the item and index 1 the int
    // priority, in the same order as the type list Object, int. Its methodSignature key differs
    // from the one-argument form, so both entries survive in the map. Its error message is the
    // same as the other add's, so only the stack trace tells them apart.
    try {
      // pick a method
      params = new ParameterDescriptor[2];
      param = new ParameterDescriptor();
      param.setName("pItem");
      param.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.add(pItem,pPriority).param0.shortDescription"));
      params[0] = param;
      param = new ParameterDescriptor();
      param.setName("pPriority");
      param.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.add(pItem,pPriority).param1.shortDescription"));
      params[1] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "add", 
                  new String[] {"java.lang.Object","int"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.add:");
      t.printStackTrace();
    }

    // addAll follows the same scheme as add, taking a java.util.Collection here, and in the next
    // block a Collection plus an int priority. Its keys also embed the parameter list.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pItems");
      param.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.addAll(pItems).param0.shortDescription"));
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "addAll", 
                  new String[] {"java.util.Collection"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.addAll:");
      t.printStackTrace();
    }

    // Two-parameter addAll: index 0 pItems and index 1 pPriority, matching the type order
    // Collection, int.
    try {
      // pick a method
      params = new ParameterDescriptor[2];
      param = new ParameterDescriptor();
      param.setName("pItems");
      param.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.addAll(pItems,pPriority).param0.shortDescription"));
      params[0] = param;
      param = new ParameterDescriptor();
      param.setName("pPriority");
      param.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.addAll(pItems,pPriority).param1.shortDescription"));
      params[1] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "addAll", 
                  new String[] {"java.util.Collection","int"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.addAll:");
      t.printStackTrace();
    }

    // remove is not overloaded in this list, so its parameter key
    // RepositoryItemSlot.remove.param0.shortDescription carries no parameter list; removeAll below
    // follows suit.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pItem");
      param.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.remove.param0.shortDescription"));
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "remove", 
                  new String[] {"java.lang.Object"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.remove:");
      t.printStackTrace();
    }

    // Hidden like the other collection methods, with its single Collection parameter described
    // from the bundle.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pItems");
      param.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.removeAll.param0.shortDescription"));
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "removeAll", 
                  new String[] {"java.util.Collection"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.removeAll:");
      t.printStackTrace();
    }

    // No-argument clear, hidden like add, addAll, remove and removeAll.
    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "clear", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.clear:");
      t.printStackTrace();
    }

    // Takes an atg.repository.RepositoryItem. The parameter is named but has no description, so
    // the only lookup that can fail here is the method lookup itself.
    try {
      // pick a method
      params = new ParameterDescriptor[1];
      param = new ParameterDescriptor();
      param.setName("pItem");
      params[0] = param;
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "initSlotFromRepositoryItem", 
                  new String[] {"atg.repository.RepositoryItem"}, 
                  null),
          params);

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.initSlotFromRepositoryItem:");
      t.printStackTrace();
    }

    // Last explicit method. It is hidden, and after it the collected map goes to the method merge
    // helper.
    try {
      // pick a method
      methodDescriptor 
        = new MethodDescriptor(methodReferenceFor(RepositoryItemSlot.class, 
                  "updateSlotProfile", 
                  null, 
                  null));

      // set design time attributes

      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
     
      explicitmethodMap.put(methodSignature(methodDescriptor.getMethod()),
                            methodDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding method descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.updateSlotProfile:");
      t.printStackTrace();
    }

    // Search for explicitly set bean info of superclass
    methodDescriptors =
      mergeSuperclassMethodBeanInfos(RepositoryItemSlot.class, 
                                     mBeanInfo,explicitmethodMap);

  }

  /**
   * Builds explicit PropertyDescriptors keyed by property name. Each pairs a getter, resolved
   * together with its expected return type name, with a setter resolved by parameter type and
   * return type void for writable properties. Passing null as the write method makes valueType,
   * repositoryView and repository read-only. As with the methods, each property sits in its own
   * try, so one failure drops only that entry, and the map is merged into the cached array at the
   * end.
   */
  private void generatePropertyDescriptorData() {
    RepositoryItemSlotBeanInfo mBeanInfo 
      = getRepositoryItemSlotBeanInfo();
    // Keyed by getName, which is the first constructor argument, for example transactionManager. A
    // second put under the same name would replace the first.
    ConcurrentHashMap explicitpropertyMap = new ConcurrentHashMap();
    PropertyDescriptor propertyDescriptor;
    // PropertyDescriptor(String, Method, Method) throws IntrospectionException if the read and
    // write methods do not fit together. The catch below handles that like any other failure.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("transactionManager", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getTransactionManager", 
                                                      null, 
                                                      "javax.transaction.TransactionManager"), 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "setTransactionManager", 
                                                      new String[]{"javax.transaction.TransactionManager"}, 
                                                      "void"));

      // Not bound or constrained, so tools should not expect change or veto events for it. A null
      // editor class sets no explicit editor, leaving tools to their usual editor lookup for the
      // property type.
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      // Visible with a description, so a missing
      // RepositoryItemSlot.transactionManager.shortDescription key drops the whole property.
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.transactionManager.shortDescription"));

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.transactionManager:");
      t.printStackTrace();
    }

    // Boolean property whose getter is getPersistent rather than isPersistent. Both Method objects
    // are given explicitly, so the descriptor uses them as resolved instead of looking them up by
    // the usual accessor names.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("persistent", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getPersistent", 
                                                      null, 
                                                      "boolean"), 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "setPersistent", 
                                                      new String[]{"boolean"}, 
                                                      "void"));

      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.persistent.shortDescription"));

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.persistent:");
      t.printStackTrace();
    }

    // Read-only because the write method is null. It is hidden and has no description, so no
    // resource lookup can fail in this block.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("valueType", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getValueType", 
                                                      null, 
                                                      "java.lang.Class"), 
                                   null);

      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(true);

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.valueType:");
      t.printStackTrace();
    }

    // Read-only and hidden, backed by getRepositoryView returning atg.repository.RepositoryView.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("repositoryView", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getRepositoryView", 
                                                      null, 
                                                      "atg.repository.RepositoryView"), 
                                   null);

      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(true);

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.repositoryView:");
      t.printStackTrace();
    }

    // Read-only and hidden, backed by getRepository returning atg.repository.Repository.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("repository", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getRepository", 
                                                      null, 
                                                      "atg.repository.Repository"), 
                                   null);

      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(true);

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.repository:");
      t.printStackTrace();
    }

    // Writable, visible String property; its description key is
    // RepositoryItemSlot.itemDescriptorName.shortDescription.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("itemDescriptorName", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getItemDescriptorName", 
                                                      null, 
                                                      "java.lang.String"), 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "setItemDescriptorName", 
                                                      new String[]{"java.lang.String"}, 
                                                      "void"));

      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.itemDescriptorName.shortDescription"));

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.itemDescriptorName:");
      t.printStackTrace();
    }

    // Writable but hidden, with no description, matching the hidden getter and setter in the
    // method list.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("repositoryRegistryService", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getRepositoryRegistryService", 
                                                      null, 
                                                      "atg.repository.nucleus.RepositoryRegistryService"), 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "setRepositoryRegistryService", 
                                                      new String[]{"atg.repository.nucleus.RepositoryRegistryService"}, 
                                                      "void"));

      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(true);

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.repositoryRegistryService:");
      t.printStackTrace();
    }

    // Writable, visible String property described from
    // RepositoryItemSlot.repositoryPath.shortDescription.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("repositoryPath", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getRepositoryPath", 
                                                      null, 
                                                      "java.lang.String"), 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "setRepositoryPath", 
                                                      new String[]{"java.lang.String"}, 
                                                      "void"));

      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.repositoryPath.shortDescription"));

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.repositoryPath:");
      t.printStackTrace();
    }

    // Last explicit property. It is a writable, visible String, and after it the map goes to the
    // property merge helper.
    try {
      // pick a property
      propertyDescriptor 
          = new PropertyDescriptor("repositoryName", 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "getRepositoryName", 
                                                      null, 
                                                      "java.lang.String"), 
                                   methodReferenceFor(RepositoryItemSlot.class,
                                                      "setRepositoryName", 
                                                      new String[]{"java.lang.String"}, 
                                                      "void"));

      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);

      // set design time attributes
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString("RepositoryItemSlot.repositoryName.shortDescription"));

      explicitpropertyMap.put(propertyDescriptor.getName(),
                              propertyDescriptor);
    } catch (Throwable t) {
      System.err.println("Error adding property descriptor "
          +"atg.scenario.targeting.RepositoryItemSlot.repositoryName:");
      t.printStackTrace();
    }

    // Search for explicitly set bean info of superclass
    propertyDescriptors = 
      mergeSuperclassPropertyBeanInfos(RepositoryItemSlot.class, 
          mBeanInfo,explicitpropertyMap);
  }


  //---------------------------------------------------------------------------

  // getter and setter methods for the descriptors
  public BeanDescriptor getBeanDescriptor() {
    // Regenerates only while the shared static field is null, on the first call or after
    // setBeanDescriptor(null). Otherwise every instance gets the same cached descriptor.
    if (beanDescriptor == null) {
      generateBeanDescriptorData();
    }
    return beanDescriptor;
  }

  /**
   * Replaces the shared static descriptor for all instances. generateBeanDescriptorData also
   * routes its result through this method on the singleton.
   */
  public void setBeanDescriptor(BeanDescriptor pBeanDescriptor) {
    beanDescriptor = pBeanDescriptor;
  }

  public EventSetDescriptor[] getEventSetDescriptors() {
    // The first call runs the event-set merge with an empty explicit map and caches whatever array
    // it returns.
    if (eventSetDescriptors == null) {
      generateEventSetDescriptorData();
    }
    return eventSetDescriptors;
  }

  /**
   * Overwrites the static cache; storing null makes the next get rebuild.
   */
  public void setEventSetDescriptors(EventSetDescriptor[] pEventSetDescriptors) {
    eventSetDescriptors = pEventSetDescriptors;
  }

  public MethodDescriptor[] getMethodDescriptors() {
    // The first call runs all the method blocks above and caches the merged array for every
    // instance.
    if (methodDescriptors == null) {
      generateMethodDescriptorData();
    }
    return methodDescriptors;
  }

  /**
   * Overwrites the static cache for all instances; storing null makes the next get rebuild.
   */
  public void setMethodDescriptors(MethodDescriptor[] pMethodDescriptors) {
    methodDescriptors = pMethodDescriptors;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    // The first call runs all the property blocks above and caches the merged array for every
    // instance.
    if (propertyDescriptors == null) {
      generatePropertyDescriptorData();
    }
    return propertyDescriptors;
  }

  /**
   * Overwrites the static cache for all instances; storing null makes the next get rebuild.
   */
  public void setPropertyDescriptors(PropertyDescriptor[] pPropertyDescriptors) {
    propertyDescriptors = pPropertyDescriptors;
  }

}
