/*
 * Forwards every ScenarioAgent and ProcessAgent call to a remote object by passing it through the
 * RemoteRef inherited from RemoteStub. The static block resolves one reflected Method per remote
 * operation when the class loads. Loaded Class objects are cached in static fields so that each
 * name is looked up at most once. Each call packs its arguments into an Object array and calls
 * ref.invoke with the matching Method and operation hash. It then casts or unboxes the result,
 * passes on unchecked, remote and declared exceptions, and wraps any other checked exception in
 * UnexpectedException.
 */
package atg.ui.scenario.rmi;

import atg.process.configuration.ProcessManagerConfiguration;
import atg.scenario.xref.XrefItem;
import atg.ui.process.rmi.ProcessAgent;
import atg.ui.process.rmi.ProcessConsistencyViolationException;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;
import java.util.Map;

/**
 * This class is the stub for the {@link ScenarioAgentImpl} class, for
 * making remote method calls for {@link ScenarioAgent}.
 *
 */
public final class ScenarioAgentImpl_Stub
  extends RemoteStub
  implements ScenarioAgent, ProcessAgent, Remote
{
  /**
   * RemoteStub is serializable and stubs are passed between virtual machines, so this value must
   * match on both ends or deserializing the stub fails.
   */
  private static final long serialVersionUID = 2;
  
  //-----------------------------------------------------------
  // Private members
  //-----------------------------------------------------------
  
  static Class scenarioAgentClass;
  /**
   * These Class fields start out null and are filled by the conditional expressions in the static
   * block, so each name goes through loadClass at most once even though it is tested many times.
   */
  static Class processAgentClass;
  static Class stringClass;
  /**
   * Class.forName takes the JVM binary name of an array type, so String[] is written in descriptor
   * form here, and byte[] likewise below.
   */
  static Class stringArrayClass;
  static Class byteArrayClass;

  /**
   * Each Method is resolved once and handed to ref.invoke to say which interface method is being
   * called; the two getXrefItems overloads and the two updateProcess overloads each get their own
   * field, told apart by parameter types.
   */
  private static java.lang.reflect.Method getProcessManagerAbsoluteNameMethod;
  private static java.lang.reflect.Method getProcessManagerConfigurationMethod;
  private static java.lang.reflect.Method getProcessRegistryAbsoluteNameMethod;
  private static java.lang.reflect.Method getProcessTemplateRegistryAbsoluteNameMethod;
  private static java.lang.reflect.Method getRepositoryItemSlotClassMethod;
  private static java.lang.reflect.Method getSubjectRepositoryNameMethod;
  private static java.lang.reflect.Method getSubjectTypeMethod;
  private static java.lang.reflect.Method getXrefItemsByStringMethod;
  private static java.lang.reflect.Method getXrefItemsByStringArrayMethod;
  private static java.lang.reflect.Method isEditOnlyModeMethod;
  private static java.lang.reflect.Method isMigratableMethod;
  private static java.lang.reflect.Method isProcessEditorServerMethod;
  private static java.lang.reflect.Method isUseEventRegistryMethod;
  private static java.lang.reflect.Method processHasIndividualInstancesMethod;
  private static java.lang.reflect.Method updateProcessByNameMethod;
  private static java.lang.reflect.Method updateProcessFullMethod;
  
  static {
    // Only NoSuchMethodException is caught here, so a missing class must surface as an Error from
    // loadClass; either failure aborts class initialization and the stub cannot be used at all.
    try {
      // Methods are looked up on the declaring interface rather than on ScenarioAgentImpl: four
      // come from ScenarioAgent and the rest from ProcessAgent, matching where each signature is
      // declared.
      getProcessManagerAbsoluteNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessManagerAbsoluteName");
      getProcessManagerConfigurationMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessManagerConfiguration");
      getProcessRegistryAbsoluteNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessRegistryAbsoluteName");
      getProcessTemplateRegistryAbsoluteNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessTemplateRegistryAbsoluteName");
      getRepositoryItemSlotClassMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = loadClass("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("getRepositoryItemSlotClass");
      getSubjectRepositoryNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getSubjectRepositoryName");
      getSubjectTypeMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getSubjectType");
      // The parameter list selects the overload that takes a single String.
      getXrefItemsByStringMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = loadClass("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("getXrefItems", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
      // This selects the overload that takes a String array, using the array Class loaded above.
      getXrefItemsByStringArrayMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = loadClass("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("getXrefItems", new Class[] {stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))});
      isEditOnlyModeMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("isEditOnlyMode");
      isMigratableMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("isMigratable", new Class[] {byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")), byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
      isProcessEditorServerMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("isProcessEditorServer");
      isUseEventRegistryMethod = (scenarioAgentClass != null ? scenarioAgentClass : (scenarioAgentClass = loadClass("atg.ui.scenario.rmi.ScenarioAgent"))).getMethod("isUseEventRegistry");
      processHasIndividualInstancesMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("processHasIndividualInstances", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
      updateProcessByNameMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("updateProcess", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
      // Long.TYPE and Boolean.TYPE are the primitive classes; using Long.class or Boolean.class
      // would not match the long and boolean parameters, and getMethod would throw.
      updateProcessFullMethod = (processAgentClass != null ? processAgentClass : (processAgentClass = loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("updateProcess", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")), Long.TYPE, Boolean.TYPE});
    } catch (NoSuchMethodException e) {
      // The NoSuchMethodException is not chained, so the method name that failed is not carried in
      // this error.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  //-----------------------------------------------------------
  // Constructors
  //-----------------------------------------------------------

  /**
   * Creates a stub from the specified RemoteRef. The stub's
   * remote ref (ref) will be set to the specified remote ref.
   *
   * @param ref The RemoteRef.
   */
  public ScenarioAgentImpl_Stub(java.rmi.server.RemoteRef ref) {
    // RemoteStub stores the reference in the inherited ref field, and every remote method below
    // calls through it.
    super(ref);
  }
  
  //-----------------------------------------------------------
  // Methods
  //-----------------------------------------------------------

  static Class loadClass(String pClassName) {
    // This turns the checked ClassNotFoundException into an Error so it can be thrown from inside
    // field-initializer expressions in the static block, whose try catches only
    // NoSuchMethodException.
    try {
      return Class.forName(pClassName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  public java.lang.String getProcessManagerAbsoluteName()
    throws java.rmi.RemoteException {
    try {
      // A method with no parameters passes null as its argument array. The long value is the
      // operation hash that identifies this method to the server under the RMI stub protocol, and
      // the returned Object is cast to the declared return type.
      return (java.lang.String) ref.invoke(this, getProcessManagerAbsoluteNameMethod, null, -6633479654420630799L);
    } catch (RuntimeException e) {
      // RuntimeException is caught first so that unchecked failures reach the caller unchanged
      // instead of falling into the catch-all below.
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      // UnexpectedException is a RemoteException, so a checked exception the interface does not
      // declare still reaches the caller through the declared throws clause.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public ProcessManagerConfiguration getProcessManagerConfiguration()
    throws java.rmi.RemoteException {
    try {
      return (ProcessManagerConfiguration) ref.invoke(this, getProcessManagerConfigurationMethod, null, 7139893772864525992L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public java.lang.String getProcessRegistryAbsoluteName()
    throws java.rmi.RemoteException {
    try {
      return (java.lang.String) ref.invoke(this, getProcessRegistryAbsoluteNameMethod, null, -8785543746732334369L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public java.lang.String getProcessTemplateRegistryAbsoluteName()
    throws java.rmi.RemoteException {
    try {
      return (java.lang.String) ref.invoke(this, getProcessTemplateRegistryAbsoluteNameMethod, null, -8742673571637239305L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public java.lang.String getRepositoryItemSlotClass()
    throws java.rmi.RemoteException {
    try {
      return (java.lang.String) ref.invoke(this, getRepositoryItemSlotClassMethod, null, -6996823454421508610L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public java.lang.String getSubjectRepositoryName()
    throws java.rmi.RemoteException {
    try {
      return (java.lang.String) ref.invoke(this, getSubjectRepositoryNameMethod, null, 7335848458565905641L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public java.lang.String getSubjectType()
    throws java.rmi.RemoteException {
    try {
      return (java.lang.String) ref.invoke(this, getSubjectTypeMethod, null, 7077265955106831663L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public XrefItem[] getXrefItems(java.lang.String referenceType)
    throws atg.scenario.ScenarioException, java.rmi.RemoteException {
    try {
      // The single String argument travels as a one-element Object array.
      return (XrefItem[]) ref.invoke(this, getXrefItemsByStringMethod, new java.lang.Object[] {referenceType}, 8848730866565609444L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (atg.scenario.ScenarioException e) {
      // ScenarioException is declared by this method, so it is rethrown as is; it must be caught
      // before the generic Exception clause or it would be wrapped.
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public XrefItem[] getXrefItems(java.lang.String[] referenceType)
    throws atg.scenario.ScenarioException, java.rmi.RemoteException {
    try {
      // The String array is one element of the Object array, not spread into it, because the
      // remote method takes the array as its single parameter.
      return (XrefItem[]) ref.invoke(this, getXrefItemsByStringArrayMethod, new java.lang.Object[] {referenceType}, -3001032076962751779L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (atg.scenario.ScenarioException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean isEditOnlyMode()
    throws java.rmi.RemoteException {
    try {
      // Boolean results come back boxed from invoke and are unwrapped here to match the primitive
      // return type.
      return ((Boolean) ref.invoke(this, isEditOnlyModeMethod, null, -965371134835406347L)).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public Map isMigratable(byte[] any, byte[] xml, java.lang.String procName)
    throws atg.process.ProcessException, java.rmi.RemoteException {
    try {
      // The three arguments go in declaration order: two byte arrays, then the name; the result is
      // returned as a raw Map.
      return (Map) ref.invoke(this, isMigratableMethod, new java.lang.Object[] {any, xml, procName}, -4370736991421314374L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (atg.process.ProcessException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean isProcessEditorServer()
    throws java.rmi.RemoteException {
    try {
      return ((Boolean) ref.invoke(this, isProcessEditorServerMethod, null, 7469006078592398530L)).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean isUseEventRegistry()
    throws java.rmi.RemoteException {
    try {
      return ((Boolean) ref.invoke(this, isUseEventRegistryMethod, null, -1160503097306019846L)).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean processHasIndividualInstances(java.lang.String processName)
    throws atg.process.ProcessException, java.rmi.RemoteException {
    try {
      // The remote ProcessException is passed on like the other declared exceptions, and the boxed
      // result is unwrapped.
      return ((Boolean) ref.invoke(this, processHasIndividualInstancesMethod, new java.lang.Object[] {processName}, 2201223020904508015L)).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (atg.process.ProcessException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public void updateProcess(java.lang.String processName)
    throws atg.process.ProcessException, java.rmi.RemoteException {
    try {
      // The return value of invoke is ignored because the remote method is void; only exceptions
      // carry information back.
      ref.invoke(this, updateProcessByNameMethod, new java.lang.Object[] {processName}, 7080534202222463092L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (atg.process.ProcessException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public void updateProcess(java.lang.String processName, java.lang.String nickname, byte[] jhpContent, long timestamp, boolean checkConsistency)
    throws atg.service.registry.RegistryException, atg.process.ProcessException, ProcessConsistencyViolationException, java.rmi.RemoteException {
    try {
      // The primitive timestamp is boxed into a Long, and the flag is mapped to the shared Boolean
      // constants; the array order has to match the parameter types given when
      // updateProcessFullMethod was resolved.
      ref.invoke(this, updateProcessFullMethod, new java.lang.Object[] {processName, nickname, jhpContent, new Long(timestamp), checkConsistency ? Boolean.TRUE : Boolean.FALSE}, 4734525863346206413L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (atg.service.registry.RegistryException e) {
      throw e;
    } catch (atg.process.ProcessException e) {
      throw e;
    } catch (ProcessConsistencyViolationException e) {
      throw e;
    } catch (Exception e) {
      // Any checked exception other than the three declared ones and RemoteException ends up here
      // and is wrapped.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
}
