/*
 * Client-side proxy for WorkflowAgent. Each method packs its arguments into an Object array and
 * passes them, with a cached reflected Method and a fixed long identifier, to the inherited
 * RemoteRef's invoke, then casts or unboxes the returned Object. The static initializer resolves
 * every Method once against WorkflowAgent or ProcessAgent, loading parameter classes lazily
 * through loadClass and caching them in the class$ fields. Exceptions that the interface declares,
 * and unchecked ones, reach the caller unchanged; any other checked exception is wrapped in
 * UnexpectedException.
 */
package atg.ui.workflow.rmi;

import atg.process.configuration.ProcessManagerConfiguration;
import atg.ui.security.acl.ClientACLEditable;

import java.rmi.server.RemoteStub;
import java.util.Map;

/**
 * Implements WorkflowAgent, ProcessAgent and Remote, so a client holding this proxy can call the
 * sixteen methods below. It keeps no per-call state beyond the inherited ref.
 */
public final class WorkflowAgentImpl_Stub extends RemoteStub
  implements atg.ui.workflow.rmi.WorkflowAgent, atg.ui.process.rmi.ProcessAgent, java.rmi.Remote
{
  /**
   * Fixed serialization identifier; the proxy is Serializable through RemoteStub, and a stream
   * written with a different value is rejected on deserialization.
   */
  private static final long serialVersionUID = 2;
  
  /**
   * One reflected Method per remote operation, set once in the static initializer and shared by
   * every instance. The numeric suffix keeps overloaded names such as the two updateProcess
   * methods apart.
   */
  private static java.lang.reflect.Method $method_convertStringToTaskACLState_0;
  private static java.lang.reflect.Method $method_convertStringToWorkflowACLState_1;
  private static java.lang.reflect.Method $method_convertTaskACLStateToString_2;
  private static java.lang.reflect.Method $method_convertWorkflowACLStateToString_3;
  private static java.lang.reflect.Method $method_getProcessManagerAbsoluteName_4;
  private static java.lang.reflect.Method $method_getProcessManagerConfiguration_5;
  private static java.lang.reflect.Method $method_getProcessRegistryAbsoluteName_6;
  private static java.lang.reflect.Method $method_getProcessTemplateRegistryAbsoluteName_7;
  private static java.lang.reflect.Method $method_getSubjectRepositoryName_8;
  private static java.lang.reflect.Method $method_getSubjectType_9;
  private static java.lang.reflect.Method $method_isEditOnlyMode_10;
  private static java.lang.reflect.Method $method_isMigratable_11;
  private static java.lang.reflect.Method $method_isProcessEditorServer_12;
  private static java.lang.reflect.Method $method_processHasIndividualInstances_13;
  private static java.lang.reflect.Method $method_updateProcess_14;
  private static java.lang.reflect.Method $method_updateProcess_15;
  
  // class variables for java.lang.Class objects, loaded lazily
  static java.lang.Class class$atg$ui$workflow$rmi$WorkflowAgent;
  /**
   * Cached Class objects, null until the static initializer first needs them. Each lookup tests
   * the field and calls loadClass only while it is still null, so String, for example, is loaded
   * once and then reused by every later lookup that names it.
   */
  static java.lang.Class class$java$lang$String;
  static java.lang.Class class$atg$ui$security$acl$ClientACLEditable;
  static java.lang.Class class$atg$ui$process$rmi$ProcessAgent;
  /**
   * Holds the Class for byte[], loaded by its JVM name "[B"; isMigratable takes two such
   * parameters and the longer updateProcess takes one.
   */
  static java.lang.Class class$byteArray;
  
  /**
   * Runs when the class is first initialized, before any constructor or call, so every Method
   * field is already set when a proxy method reads it. If it throws, the class cannot be
   * initialized and the proxy cannot be used.
   */
  static
  {
    try
    {
      // Looks up convertStringToTaskACLState(String) on WorkflowAgent; this first lookup also
      // fills the WorkflowAgent and String class fields, which the next lookups then reuse.
      $method_convertStringToTaskACLState_0 =
        (class$atg$ui$workflow$rmi$WorkflowAgent != null ? class$atg$ui$workflow$rmi$WorkflowAgent : (class$atg$ui$workflow$rmi$WorkflowAgent =
           loadClass("atg.ui.workflow.rmi.WorkflowAgent"))).getMethod("convertStringToTaskACLState",
                                                                   new java.lang.Class[]
                                                                   {
                                                                     (class$java$lang$String != null ? class$java$lang$String
                                                                                                     : (class$java$lang$String =
                                                                                                          loadClass(
                                                                                                            "java.lang.String")))
                                                                   });
      $method_convertStringToWorkflowACLState_1 =
        (class$atg$ui$workflow$rmi$WorkflowAgent != null ? class$atg$ui$workflow$rmi$WorkflowAgent : (class$atg$ui$workflow$rmi$WorkflowAgent =
           loadClass("atg.ui.workflow.rmi.WorkflowAgent"))).getMethod("convertStringToWorkflowACLState",
                                                                   new java.lang.Class[]
                                                                   {
                                                                     (class$java$lang$String != null ? class$java$lang$String
                                                                                                     : (class$java$lang$String =
                                                                                                          loadClass(
                                                                                                            "java.lang.String")))
                                                                   });
      // The two state-to-string conversions take a ClientACLEditable, so their lookups pass that
      // class as the single parameter type.
      $method_convertTaskACLStateToString_2 =
        (class$atg$ui$workflow$rmi$WorkflowAgent != null ? class$atg$ui$workflow$rmi$WorkflowAgent : (class$atg$ui$workflow$rmi$WorkflowAgent =
           loadClass("atg.ui.workflow.rmi.WorkflowAgent"))).getMethod("convertTaskACLStateToString",
                                                                   new java.lang.Class[]
                                                                   {
                                                                     (class$atg$ui$security$acl$ClientACLEditable != null ? class$atg$ui$security$acl$ClientACLEditable
                                                                                                                          : (class$atg$ui$security$acl$ClientACLEditable =
                                                                                                                               loadClass(
                                                                                                                                 "atg.ui.security.acl.ClientACLEditable")))
                                                                   });
      $method_convertWorkflowACLStateToString_3 =
        (class$atg$ui$workflow$rmi$WorkflowAgent != null ? class$atg$ui$workflow$rmi$WorkflowAgent : (class$atg$ui$workflow$rmi$WorkflowAgent =
           loadClass("atg.ui.workflow.rmi.WorkflowAgent"))).getMethod("convertWorkflowACLStateToString",
                                                                   new java.lang.Class[]
                                                                   {
                                                                     (class$atg$ui$security$acl$ClientACLEditable != null ? class$atg$ui$security$acl$ClientACLEditable
                                                                                                                          : (class$atg$ui$security$acl$ClientACLEditable =
                                                                                                                               loadClass(
                                                                                                                                 "atg.ui.security.acl.ClientACLEditable")))
                                                                   });
      // From here on, lookups go to ProcessAgent; its no-argument getters pass an empty
      // parameter-type array, so getMethod matches only the zero-parameter form.
      $method_getProcessManagerAbsoluteName_4 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessManagerAbsoluteName", new java.lang.Class[]
                                                                                                  {
                                                                                                  });
      $method_getProcessManagerConfiguration_5 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessManagerConfiguration", new java.lang.Class[]
                                                                                                  {
                                                                                                  });
      $method_getProcessRegistryAbsoluteName_6 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessRegistryAbsoluteName", new java.lang.Class[]
                                                                                                  {
                                                                                                  });
      $method_getProcessTemplateRegistryAbsoluteName_7 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getProcessTemplateRegistryAbsoluteName",
                                                                 new java.lang.Class[]
                                                                 {
                                                                 });
      $method_getSubjectRepositoryName_8 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getSubjectRepositoryName", new java.lang.Class[]
                                                                                                {
                                                                                                });
      $method_getSubjectType_9 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("getSubjectType", new java.lang.Class[]
                                                                                   {
                                                                                   });
      $method_isEditOnlyMode_10 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("isEditOnlyMode", new java.lang.Class[]
                                                                                   {
                                                                                   });
      // isMigratable is matched on (byte[], byte[], String). Array elements are evaluated left to
      // right, so the first entry loads byte[] and the second reads the field it just filled.
      $method_isMigratable_11 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("isMigratable",
                                                                 new java.lang.Class[]
                                                                 {
                                                                   (class$byteArray != null ? class$byteArray
                                                                                            : (class$byteArray =
                                                                                                 loadClass("[B"))),
                                                                   (class$byteArray != null ? class$byteArray
                                                                                            : (class$byteArray =
                                                                                                 loadClass("[B"))),
                                                                   (class$java$lang$String != null ? class$java$lang$String
                                                                                                   : (class$java$lang$String =
                                                                                                        loadClass(
                                                                                                          "java.lang.String")))
                                                                 });
      $method_isProcessEditorServer_12 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("isProcessEditorServer", new java.lang.Class[]
                                                                                          {
                                                                                          });
      $method_processHasIndividualInstances_13 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("processHasIndividualInstances", new java.lang.Class[]
                                                                                                       {
                                                                                                         (class$java$lang$String != null ? class$java$lang$String
                                                                                                                                         : (class$java$lang$String =
                                                                                                                                              loadClass(
                                                                                                                                                "java.lang.String")))
                                                                                                       });
      // There are two updateProcess overloads, and getMethod tells them apart only by these
      // parameter-type arrays: (String) here and (String, String, byte[], long, boolean) below.
      // The arrays must stay in step with the interface's signatures.
      $method_updateProcess_14 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("updateProcess", new java.lang.Class[]
                                                                                  {
                                                                                    (class$java$lang$String != null ? class$java$lang$String
                                                                                                                    : (class$java$lang$String =
                                                                                                                         loadClass(
                                                                                                                           "java.lang.String")))
                                                                                  });
      // The primitive long and boolean parameters are given as Long.TYPE and Boolean.TYPE, because
      // getMethod matches primitive parameters by these Class objects and not by the wrapper
      // classes.
      $method_updateProcess_15 =
        (class$atg$ui$process$rmi$ProcessAgent != null ? class$atg$ui$process$rmi$ProcessAgent : (class$atg$ui$process$rmi$ProcessAgent =
           loadClass("atg.ui.process.rmi.ProcessAgent"))).getMethod("updateProcess",
                                                                 new java.lang.Class[]
                                                                 {
                                                                   (class$java$lang$String != null ? class$java$lang$String
                                                                                                   : (class$java$lang$String =
                                                                                                        loadClass(
                                                                                                          "java.lang.String"))),
                                                                   (class$java$lang$String != null ? class$java$lang$String
                                                                                                   : (class$java$lang$String =
                                                                                                        loadClass(
                                                                                                          "java.lang.String"))),
                                                                   (class$byteArray != null ? class$byteArray
                                                                                            : (class$byteArray =
                                                                                                 loadClass("[B"))),
                                                                   Long.TYPE, Boolean.TYPE
                                                                 });
    }
    catch (java.lang.NoSuchMethodException e)
    {
      // A lookup that finds no matching method becomes NoSuchMethodError. Class initialization
      // fails at once, so no proxy is ever built with a null Method field.
      throw new java.lang.NoSuchMethodError("stub class initialization failed");
    }
  }
  
  // constructors
  public WorkflowAgentImpl_Stub(java.rmi.server.RemoteRef ref)
  {
    // Stores the remote reference in the inherited ref field, which every method below uses for
    // invoke.
    super(ref);
  }
  
  // loads a class by name for the method lookups above
  static java.lang.Class loadClass(java.lang.String paramString) 
  {
    try 
    {
      // Class.forName accepts array names such as "[B" as well as ordinary class names. A missing
      // class is rethrown as NoClassDefFoundError with the original message; the static
      // initializer does not catch this Error.
      return java.lang.Class.forName(paramString); 
    }
    catch (java.lang.ClassNotFoundException e) 
    {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
  

  // implementation of convertStringToTaskACLState(String)
  public ClientACLEditable convertStringToTaskACLState(String $param_String_1)
    throws atg.workflow.WorkflowException,
           java.rmi.RemoteException
  {
    try
    {
      // Sends the single String argument with the cached Method and this operation's fixed long
      // identifier. invoke waits for the server's reply and either returns the result object or
      // throws what came back.
      Object $result = ref.invoke(this, $method_convertStringToTaskACLState_0,
                                  new java.lang.Object[]{ $param_String_1 }, -1674506612691786061L);
      // The result is cast to ClientACLEditable; a null result passes through as null.
      return ((ClientACLEditable) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      // Unchecked exceptions, including ones carried back from the server, are passed on
      // unchanged.
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (atg.workflow.WorkflowException e)
    {
      // WorkflowException is declared, so it reaches the caller as is; catching it before the
      // general Exception clause is what keeps it from being wrapped.
      throw e;
    }
    catch (java.lang.Exception e)
    {
      // A checked exception the interface does not declare is wrapped in UnexpectedException,
      // which as a RemoteException fits the throws clause.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of convertStringToWorkflowACLState(String)
  public ClientACLEditable convertStringToWorkflowACLState(String $param_String_1)
    throws atg.workflow.WorkflowException,
           java.rmi.RemoteException
  {
    try
    {
      // Same path as the task variant above, but with the workflow Method and its own identifier;
      // each identifier belongs to one Method, so the two pairs must not be swapped.
      Object $result = ref.invoke(this, $method_convertStringToWorkflowACLState_1,
                                  new java.lang.Object[]{ $param_String_1 }, 8516049747193432812L);
      return ((ClientACLEditable) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (atg.workflow.WorkflowException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of convertTaskACLStateToString(ClientACLEditable)
  public String convertTaskACLStateToString(ClientACLEditable $param_ClientACLEditable_1)
    throws atg.workflow.WorkflowException,
           java.rmi.RemoteException
  {
    try
    {
      // The ClientACLEditable state is the one argument marshalled to the server; the reply is
      // cast to String and may be null.
      Object $result = ref.invoke(this, $method_convertTaskACLStateToString_2,
                                  new java.lang.Object[]{ $param_ClientACLEditable_1 }, -4389040856976057544L);
      return ((String) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (atg.workflow.WorkflowException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of convertWorkflowACLStateToString(ClientACLEditable)
  public String convertWorkflowACLStateToString(ClientACLEditable $param_ClientACLEditable_1)
    throws atg.workflow.WorkflowException,
           java.rmi.RemoteException
  {
    try
    {
      // Workflow counterpart of the call above: same argument and String result, with this
      // operation's own Method and identifier.
      Object $result = ref.invoke(this, $method_convertWorkflowACLStateToString_3,
                                  new java.lang.Object[]{ $param_ClientACLEditable_1 }, 2421139953125427542L);
      return ((String) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (atg.workflow.WorkflowException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of getProcessManagerAbsoluteName()
  public String getProcessManagerAbsoluteName()
    throws java.rmi.RemoteException
  {
    try
    {
      // No-argument calls pass null instead of an empty array for the arguments. The only checked
      // exception declared here is RemoteException, so any other one ends in the wrapper below.
      Object $result = ref.invoke(this, $method_getProcessManagerAbsoluteName_4, null, -6633479654420630799L);
      return ((String) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of getProcessManagerConfiguration()
  public ProcessManagerConfiguration getProcessManagerConfiguration()
    throws java.rmi.RemoteException
  {
    try
    {
      // The reply is cast to ProcessManagerConfiguration and returned as it came from the server.
      Object $result = ref.invoke(this, $method_getProcessManagerConfiguration_5, null, 7139893772864525992L);
      return ((ProcessManagerConfiguration) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of getProcessRegistryAbsoluteName()
  public String getProcessRegistryAbsoluteName()
    throws java.rmi.RemoteException
  {
    try
    {
      // Same no-argument pattern, with the reply cast to String.
      Object $result = ref.invoke(this, $method_getProcessRegistryAbsoluteName_6, null, -8785543746732334369L);
      return ((String) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of getProcessTemplateRegistryAbsoluteName()
  public String getProcessTemplateRegistryAbsoluteName()
    throws java.rmi.RemoteException
  {
    try
    {
      // Same no-argument String pattern, using this operation's own Method and identifier.
      Object $result = ref.invoke(this, $method_getProcessTemplateRegistryAbsoluteName_7, null, -8742673571637239305L);
      return ((String) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of getSubjectRepositoryName()
  public String getSubjectRepositoryName()
    throws java.rmi.RemoteException
  {
    try
    {
      // No arguments, with a String reply.
      Object $result = ref.invoke(this, $method_getSubjectRepositoryName_8, null, 7335848458565905641L);
      return ((String) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of getSubjectType()
  public String getSubjectType()
    throws java.rmi.RemoteException
  {
    try
    {
      // No arguments, with a String reply, like the getters above.
      Object $result = ref.invoke(this, $method_getSubjectType_9, null, 7077265955106831663L);
      return ((String) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of isEditOnlyMode()
  public boolean isEditOnlyMode()
    throws java.rmi.RemoteException
  {
    try
    {
      // A boolean result comes back boxed, so the Object is cast to Boolean and unboxed with
      // booleanValue.
      Object $result = ref.invoke(this, $method_isEditOnlyMode_10, null, -965371134835406347L);
      return ((Boolean) $result).booleanValue();
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of isMigratable(byte[], byte[], String)
  public Map isMigratable(byte[] $param_arrayOf_byte_1, byte[] $param_arrayOf_byte_2, String $param_String_3)
    throws atg.process.ProcessException,
           java.rmi.RemoteException
  {
    try
    {
      // Packs the two byte arrays and the String in declaration order; the reply is cast to Map
      // without any check of its contents.
      Object $result = ref.invoke(this, $method_isMigratable_11,
                                  new java.lang.Object[]{
                                    $param_arrayOf_byte_1, $param_arrayOf_byte_2, $param_String_3
                                  }, -4370736991421314374L);
      return ((Map) $result);
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (atg.process.ProcessException e)
    {
      // ProcessException is the declared checked exception here, so it is rethrown unchanged;
      // catching it ahead of the general Exception clause keeps it from being wrapped.
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of isProcessEditorServer()
  public boolean isProcessEditorServer()
    throws java.rmi.RemoteException
  {
    try
    {
      // No arguments; the reply is a Boolean, unboxed as in isEditOnlyMode.
      Object $result = ref.invoke(this, $method_isProcessEditorServer_12, null, 7469006078592398530L);
      return ((Boolean) $result).booleanValue();
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of processHasIndividualInstances(String)
  public boolean processHasIndividualInstances(String $param_String_1)
    throws atg.process.ProcessException,
           java.rmi.RemoteException
  {
    try
    {
      // Single String argument; the reply is unboxed from Boolean, and ProcessException is
      // declared as in isMigratable.
      Object $result = ref.invoke(this, $method_processHasIndividualInstances_13,
                                  new java.lang.Object[]{ $param_String_1 }, 2201223020904508015L);
      return ((Boolean) $result).booleanValue();
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (atg.process.ProcessException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of updateProcess(String)
  public void updateProcess(String $param_String_1)
    throws atg.process.ProcessException,
           java.rmi.RemoteException
  {
    try
    {
      // updateProcess returns void, so the invoke result is ignored and the method returns once
      // the call completes.
      ref.invoke(this, $method_updateProcess_14,
                 new java.lang.Object[]{ $param_String_1 }, 7080534202222463092L);
      return;
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (atg.process.ProcessException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of updateProcess(String, String, byte[], long, boolean)
  public void updateProcess(String $param_String_1, String $param_String_2, byte[] $param_arrayOf_byte_3,
                            long $param_long_4, boolean $param_boolean_5)
    throws atg.service.registry.RegistryException,
           atg.process.ProcessException,
           atg.ui.process.rmi.ProcessConsistencyViolationException,
           java.rmi.RemoteException
  {
    try
    {
      // Primitives cannot go into the Object array directly, so the long is boxed as a new Long
      // and the boolean is mapped to Boolean.TRUE or Boolean.FALSE. For example, a call with 42
      // and true sends Long 42 and Boolean.TRUE.
      ref.invoke(this, $method_updateProcess_15,
                 new java.lang.Object[]{
                   $param_String_1, $param_String_2, $param_arrayOf_byte_3,
                   new java.lang.Long($param_long_4), ($param_boolean_5 ? java.lang.Boolean.TRUE
                                                                        : java.lang.Boolean.FALSE)
                 }, 4734525863346206413L);
      return;
    }
    catch (java.lang.RuntimeException e)
    {
      throw e;
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (atg.service.registry.RegistryException e)
    {
      // This overload declares three checked exceptions: RegistryException, ProcessException and
      // ProcessConsistencyViolationException. Each has its own clause ahead of the general one, so
      // all three reach the caller unwrapped.
      throw e;
    }
    catch (atg.process.ProcessException e)
    {
      throw e;
    }
    catch (atg.ui.process.rmi.ProcessConsistencyViolationException e)
    {
      throw e;
    }
    catch (java.lang.Exception e)
    {
      // Anything left here is a checked exception that this overload does not declare, so it is
      // wrapped in UnexpectedException.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
}
