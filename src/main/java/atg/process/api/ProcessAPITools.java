package atg.process.api;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.dms.registry.MessageRegistry;
import atg.dms.registry.MessageType;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.process.ProcessException;
import atg.process.ProcessService;
import atg.process.ProcessUtils;
import atg.process.api.validation.ProcessDefinitionValidator;
import atg.process.api.validation.ValidationResults;
import atg.process.configuration.ActionDescriptor;
import atg.process.configuration.ActionParamDescriptor;
import atg.process.configuration.ActionRegistry;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contains utility methods for working with process definitions in 
 * a convenient manner.
 */
public class ProcessAPITools extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/ProcessAPITools.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // Constants
  //-------------------------------------
  
  private static final String NO_PROCESS_DEFINITION_REG =
    "processAPIToolsNoProcessDefinitionRegistry"; 
  /**
   * These constants are resource keys passed to APIUtils.getResource, not the message text itself.
   */
  private static final String NO_PROCESS_SERVICE =
    "processAPIToolsNoProcessService";
  private static final String NO_PROCESS_MANAGER_CONFIG = 
    "processAPIToolsNoProcessManagerConfiguration";
  private static final String NULL_PROCESS_DEF =
    "processAPIToolsNullProcessDefinition";
  private static final String NULL_PROCESS_DEF_PATH =
    "processAPIToolsNullProcessDefinitionPath";
  private static final String PROCESS_DEF_NO_NAME =
    "processAPIToolsProcessDefinitionNoName";
  private static final String ERROR_GET_PROCESS =
    "processAPIToolsErrorGettingProcess";
  private static final String ERROR_SET_PROCESS =
    "processAPIToolsErrorSettingProcess";
  private static final String NO_MESSAGE_REG =
    "processAPIToolsNoMessageRegistry";
  private static final String ERROR_INIT_BUILDER =
    "processAPIToolsErrorInitBuilder";
  private static final String ERROR_INIT_PARSER =
    "processAPIToolsErrorInitParser";
  
  public static String DEFAULT_PROCESS_BUILDER_CLASS =
    "atg.process.api.ProcessDefinitionBuilder";
  public static String DEFAULT_PROCESS_PARSER_CLASS =
    "atg.process.api.ProcessDefinitionParser";
  
  /**
   * One zero-length array is shared by every "no names" result. With no elements, callers cannot
   * alter it.
   */
  static final String[] sEmptyStringArray = new String[0];
  
  //-------------------------------------
  // Members
  //-------------------------------------
  
  Registry mProcessDefinitionRegistry;
  ProcessManagerConfiguration mProcessManagerConfiguration;
  ProcessService mProcessService;
  ProcessDefinitionBuilder mProcessBuilder;
  ProcessDefinitionParser mProcessParser;
  MessageRegistry mMessageRegistry;
  /**
   * These defaults apply unless configuration replaces them before doStartService reads them.
   */
  String mProcessDefinitionBuilderClassName = DEFAULT_PROCESS_BUILDER_CLASS;
  String mProcessDefinitionParserClassName = DEFAULT_PROCESS_PARSER_CLASS;
  /**
   * May be null, in which case validateProcessDefinition returns null.
   */
  ProcessDefinitionValidator[] mValidators;
  
  //-------------------------------------
  // property: Validators
  //-------------------------------------
 
  /**
   * Set the ProcessDefinitionValidators to be used when validating
   * process definitions.
   * @param pValidators The array of validators
   */
  public void setValidators(ProcessDefinitionValidator[] pValidators)
  {
    mValidators = pValidators;
  }
  
  /**
   * Return the ProcessDefinitionValidators used when validating
   * process definitions.
   * @return The array of validators
   */
  public ProcessDefinitionValidator[] getValidators()
  {
    return mValidators;
  }
  
  //-------------------------------------
  // property: ProcessDefinitionBuilderClassName
  //-------------------------------------
  
  /**
   * Set the class name of the ProcessDefinitionBuilder used
   * to construct ProcessDefinitions.
   * @param pProcessDefinitionBuilderClassName The class name of the
   *                                           ProcessDefinition builder
   */
  public void setProcessDefinitionBuilderClassName
    (String pProcessDefinitionBuilderClassName)
  {
    mProcessDefinitionBuilderClassName = pProcessDefinitionBuilderClassName;
  }
  
  /**
   * Return the class name of the ProcessDefinitionBuilder used
   * to construct ProcessDefinitions.
   * @return The class name of the ProcessDefinition builder
   */
  public String getProcessDefinitionBuilderClassName()
  {
    return mProcessDefinitionBuilderClassName;
  }

  
  //-------------------------------------
  // property: ProcessDefinitionParserClassName
  //-------------------------------------
  
  /**
   * Set the class name of the ProcessDefinitionParser used
   * to parse ProcessDefinitions.
   * @param pProcessDefinitionParserClassName The class name of the 
   *                                          ProcessDefinition parser
   */
  public void setProcessDefinitionParserClassName
    (String pProcessDefinitionParserClassName)
  {
    mProcessDefinitionParserClassName = pProcessDefinitionParserClassName;
  }
  
  /**
   * Return the class name of the ProcessDefinitionParser used
   * to parse ProcessDefinitions.
   * @return The class name of the ProcessDefinition parser
   */
  public String getProcessDefinitionParserClassName()
  {
    return mProcessDefinitionParserClassName;
  }
  
  
  //-------------------------------------
  // property: ProcessDefinitionRegistry
  //-------------------------------------
  
  /**
   * Set the {@link atg.service.registry.Registry} used
   * to manage ProcessDefinitions.
   * @param pProcessDefinitionRegistry The process definition registry
   */
  public void setProcessDefinitionRegistry(Registry pProcessDefinitionRegistry)
  {
    mProcessDefinitionRegistry = pProcessDefinitionRegistry;
  }
  
  /**
   * Return the {@link atg.service.registry.Registry} used
   * to manage ProcessDefinitions.
   * @return The process definition registry
   */
  public Registry getProcessDefinitionRegistry()
  {
    return mProcessDefinitionRegistry;
  }
  
  
  //-------------------------------------
  // property: ProcessService
  //-------------------------------------
  
  /**
   * Set the ProcessService used to look up available actions
   * @param pProcessService The process service
   */
  public void setProcessService(ProcessService pProcessService)
  {
    mProcessService = pProcessService;
    // The process manager configuration is cached here, so action lookups work even before the
    // service has started.
    if (mProcessService != null)
      mProcessManagerConfiguration = mProcessService.getProcessManagerConfiguration();
  }
  
  /**
   * Return the ProcessService used to look up available actions 
   * @return The process service
   */
  public ProcessService getProcessService()
  {
    return mProcessService;
  }
  
  
  //-------------------------------------
  // property: MessageRegistry
  //-------------------------------------
  
  /**
   * Set the MessageRegistry used to look up available events
   * @param pMessageRegistry The message registry
   */
  public void setMessageRegistry(MessageRegistry pMessageRegistry)
  {
    mMessageRegistry = pMessageRegistry;
  }
  
  /**
   * Return the MessageRegistry used to look up available events
   * @return The message registry
   */
  public MessageRegistry getMessageRegistry()
  {
    return mMessageRegistry;
  }
  
  
  //-------------------------------------
  // method: doStartService
  //-------------------------------------
  
  /**
   * Overrides GenericService
   */
  @Override
  public void doStartService() throws ServiceException
  {
    // Error checking
    if (mProcessDefinitionRegistry == null)
      throw new ServiceException(
        APIUtils.getResource(NO_PROCESS_DEFINITION_REG));
    
    if (mProcessService == null)
      throw new ServiceException(APIUtils.getResource(NO_PROCESS_SERVICE));
    
    // The configuration is re-read at start, so action lookups use the configuration the process
    // service holds at that point.
    mProcessManagerConfiguration = mProcessService.getProcessManagerConfiguration();
    
    // Create the ProcessDefinitionParser
    try
    {
      // The parser is created first. Its class must have a public no-argument constructor and be a
      // ProcessDefinitionParser. Any failure, including a failed cast, stops the service and
      // reports the class name.
      Class parserClass = Class.forName(mProcessDefinitionParserClassName);
      mProcessParser = (ProcessDefinitionParser)parserClass.newInstance();
    }
    catch (Exception exc)
    {
      throw new ServiceException(APIUtils.getResource(ERROR_INIT_PARSER,
                                                      mProcessDefinitionParserClassName), exc);
    }
    
    // Create the ProcessDefinitionBuilder.
    try
    {
      // The builder is created the same way. Both are made only here, so changing either class
      // name after start has no effect until the service restarts.
      Class builderClass = Class.forName(mProcessDefinitionBuilderClassName);
      mProcessBuilder = (ProcessDefinitionBuilder)builderClass.newInstance();
    }
    catch (Exception exc)
    {
      throw new ServiceException(APIUtils.getResource(ERROR_INIT_BUILDER,
                                                      mProcessDefinitionBuilderClassName), exc);
    }
  }
  
  
  //-------------------------------------
  // method: validateProcessDefinition
  //-------------------------------------
  
  /**
   * Validates the specified ProcessDefinition
   * @param pProcessDefinition The ProcessDefinition that is validated
   * @throws ProcessAPIException if an attempt is made to validate
   *                             a null process definition
   */
  public ValidationResults validateProcessDefinition
    (ProcessDefinition pProcessDefinition)
    throws ProcessAPIException
  {
    if (pProcessDefinition == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF));
    
    // Without configured validators the result is null, not an empty ValidationResults. Null
    // entries in the array are skipped. All validators write into one shared results object, in
    // array order.
    if (mValidators == null)
      return null;
    
    ValidationResults results = new ValidationResults();
    for (int i = 0; i < mValidators.length; i++)
    {
      if (mValidators[i] != null)
        mValidators[i].validateProcessDefinition(pProcessDefinition, results);
    }
    
    return results;
  }
  
  
  //-------------------------------------
  // method: getNonMigratableSegmentNames
  //-------------------------------------
  
  /**
   * Returns the names of Segments in the ProcessDefinition that will not be 
   * migrated if this definition is deployed.  Current segments whose contents 
   * match those of the corresponding "new" segments in pProcessDefinition will 
   * not be migrated.
   * @param pProcessDefinition The new process definition
   * @return The list of String names of the non-migratable segments in pProcessDefinition 
   * @exception ProcessAPIException if one is thrown while trying to perform 
   *                                non-migratability checks
   */
  public List getNonMigratableSegmentNames(ProcessDefinition pProcessDefinition)
    throws ProcessAPIException
  {
    if (pProcessDefinition == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF));
    
    // The definition's name doubles as its registry path when looking up the deployed version.
    String processDefinitionName = pProcessDefinition.getName();
    
    // Query for older process definitions of the same name
    byte[] currentProcessDefinition = null;
    
    // Swallow "no old process definition" exception
    try
    {
      // A registry read failure is treated the same as "no older definition". The result is then
      // an empty list, not an exception.
      currentProcessDefinition = getDefinitionFromRegistry(processDefinitionName);
    }
    catch (ProcessAPIException exc)
    {
      //catch the ProcessAPIException    
    }
    
    // Get map of migratable segment names
    Map migratableMap = getMigratableMap(pProcessDefinition,
                                         currentProcessDefinition);
    
    // If migratable map is null, there is no older definition - all are considered
    // migratable.
    if (migratableMap == null)
      return Collections.EMPTY_LIST;
    
    // Iterate through the map, checking for segments whose entries are not 
    // migratable.  If none are found, we return null, otherwise we
    // return a list of the names of these segments.
    List ret = null;
    Iterator iter = migratableMap.keySet().iterator();
    while (iter.hasNext())
    {
      String segmentName = (String)iter.next();
      Boolean migratable = (Boolean)migratableMap.get(segmentName);
      // The map's values are Booleans from ProcessUtils.isMigratable. Only an explicit FALSE puts
      // a segment name in the result.
      if (migratable.equals(Boolean.FALSE))
      {
        // The list is created lazily. Callers must therefore handle both results: null when every
        // segment is migratable, and an empty list when there is no deployed definition.
        if (ret == null)
          ret = new ArrayList(3);
        
        ret.add(segmentName);
      }
    }
    
    return ret;
  }
  
  /**
   * Given a new process definition and the currently deployed definition of
   * the same name, return a map indicating whether segments in the new 
   * process should be migrated when the definition is deployed.
   * @param pProcessDefinition   The new ProcessDefinition
   * @param pExistingProcessDefinition The raw bytes of the process definition
   *                                   of the same name that is currently
   *                                   deployed, and whose migrate-from list 
   *                                   should be updated.
   * @return A map containing a Boolean value indicating whether each segment in the 
   *         definition should be migrated, or null if there is no existing
   *         definition.
   * @exception ProcessAPIException if the migratability map cannot be created
   */
  private Map getMigratableMap(ProcessDefinition pProcessDefinition,
                               byte[] pExistingProcessDefinition)
    throws ProcessAPIException
  {
    if (pProcessDefinition == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF));
    
    String processDefinitionName = pProcessDefinition.getName();
    // A missing deployed definition returns null instead of an empty map. Callers use null to mean
    // "nothing to compare against".
    if (pExistingProcessDefinition == null)
    {
      if (isLoggingDebug())
        logDebug("No existing process definition at path " + processDefinitionName +
                 ". Not checking for migratability");
      return null;
    }
    
    // Now, construct a byte array containing the contents of the 
    // new process definition in the format expected by the ProcessUtils
    // migratable checks
    byte[] newProcessDefinitionBytes = 
      mProcessBuilder.buildProcessDefinition(pProcessDefinition);
    
    // Now perform migratable check
    try
    {
      // The deployed bytes are compared against freshly built bytes of the new definition, so the
      // builder must produce the same format as the one stored in the registry. Any
      // ProcessException is rethrown as a ProcessAPIException.
      return ProcessUtils.isMigratable(pExistingProcessDefinition,
                                       newProcessDefinitionBytes, 
                                       processDefinitionName,
                                       mProcessService);
    }
    catch (ProcessException exc)
    {
      throw new ProcessAPIException(exc);
    }
  }
  
  
  //-------------------------------------
  // method: processDefinitionExists
  //-------------------------------------
  
  /**
   * Checks to see if there exists a process definition at the given path in
   * the Process Definition Registry
   * @param pProcessDefinitionPath The path of the process definition
   * @return True if the definition exists, otherwise false
   * @exception ProcessAPIException if pProcessDefinitionPath is null
   */
  public boolean processDefinitionExists(String pProcessDefinitionPath)
    throws ProcessAPIException
  {
    if (pProcessDefinitionPath == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF_PATH));
    
    // This is a pure existence check against the registry. Nothing is parsed.
    return mProcessDefinitionRegistry.itemExists(pProcessDefinitionPath);
  }
  
  
  //-------------------------------------
  // method: isProcessDefinitionEnabled
  //-------------------------------------
  
  /**
   * Checks to see if the ProcessDefinition located at the 
   * given path is enabled.
   * 
   * @param pProcessDefinitionPath The path of the process definition
   * @return true if the definition is enabled, otherwise false
   * @exception ProcessAPIException if pProcessDefinitionPath is null
   */
  public boolean isProcessDefinitionEnabled(String pProcessDefinitionPath)
    throws ProcessAPIException
  {
    if (pProcessDefinitionPath == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF_PATH));
    
    byte[] processDefinitionPDL = null;
    processDefinitionPDL = 
      getDefinitionFromRegistry(pProcessDefinitionPath);
    
    // Both a null and a zero-length registry entry count as "no definition" and give false. A
    // registry error still surfaces as a ProcessAPIException.
    if (processDefinitionPDL == null || processDefinitionPDL.length == 0)
    {
      if (isLoggingDebug())
        logDebug("No process definition found in registry at path: " +  pProcessDefinitionPath);
      
      return false;
    }
    
    // Whether the definition is enabled is read from the stored bytes, not from a parsed
    // ProcessDefinition.
    return mProcessParser.isProcessDefinitionEnabled(processDefinitionPDL);
  }
  
  
  //-------------------------------------
  // method: enableProcessDefinition
  //-------------------------------------
  
  /**
   * Enables the ProcessDefinition at the specified path of the 
   * ProcessDefinition registry.
   * @param pProcessDefinitionPath The path of the process definition
   * @return True if the ProcessDefinition was successfully enabled, 
   *         otherwise false
   * @exception ProcessAPIException if pProcessDefinitionPath is null
   */
  public boolean enableProcessDefinition(String pProcessDefinitionPath)
    throws ProcessAPIException
  {
    if (pProcessDefinitionPath == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF_PATH));
    
    byte[] processDefinitionPDL = 
      getDefinitionFromRegistry(pProcessDefinitionPath);
    
    // A missing definition makes enabling return false without writing anything.
    if (processDefinitionPDL == null || processDefinitionPDL.length == 0)
    {
      if (isLoggingDebug())
        logDebug("No process definition found in registry at path: " +  pProcessDefinitionPath);
      
      return false;
    }

    byte[] enabledProcessDefinition = 
      mProcessParser.enableProcessDefinition(processDefinitionPDL);
    
    // A null result from the parser means the definition is already enabled. Nothing is written
    // back, and the call still reports success.
    if (enabledProcessDefinition == null)
    {
      if (isLoggingDebug())
        logDebug("ProcessDefinition: " + pProcessDefinitionPath + " is already enabled");
      
      return true;
    }
    
    return putDefinitionInRegistry(pProcessDefinitionPath, enabledProcessDefinition);
  }
  
  
  //-------------------------------------
  // method: disableProcessDefinition
  //-------------------------------------
  
  /**
   * Disables the ProcessDefinition at the given path in the 
   * ProcessDefinition registry.
   * @param pProcessDefinitionPath the path of the ProcessDefinition to be disabled
   * @return True if the definition was successfully disabled, otherwise false
   * @exception ProcessAPIException if pProcessDefinitionPath is null
   */
  public boolean disableProcessDefinition(String pProcessDefinitionPath)
    throws ProcessAPIException
  {
    if (pProcessDefinitionPath == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF_PATH));
    
    byte[] processDefinitionPDL = 
      getDefinitionFromRegistry(pProcessDefinitionPath);
    // A missing definition makes disabling return false without writing anything.
    if (processDefinitionPDL == null || processDefinitionPDL.length == 0)
    {
      if (isLoggingDebug())
        logDebug("No process definition found in registry at path: " +  pProcessDefinitionPath);
      
      return false;
    }

    byte[] disabledProcessDefinition = 
      mProcessParser.disableProcessDefinition(processDefinitionPDL);
    // A null result from the parser means the definition is already disabled. The registry is left
    // untouched, and the call returns true.
    if (disabledProcessDefinition == null)
    {
      if (isLoggingDebug())
        logDebug("ProcessDefinition: " + pProcessDefinitionPath + " is already disabled");
      
      return true;
    }
    
    return putDefinitionInRegistry(pProcessDefinitionPath, disabledProcessDefinition);
  }
  
  
  //-------------------------------------
  // method: deleteProcessDefinition
  //-------------------------------------
  
  /**
   * Deletes the specified process definition from the process definition 
   * registry.
   * @param pProcessDefinitionPath The path of the process definition to delete
   * @return true if the definition was successfully deleted, otherwise false
   * @exception ProcessAPIException if pProcessDefinitionPath is null
   */
  public boolean deleteProcessDefinition(String pProcessDefinitionPath)
    throws ProcessAPIException
  {
    if (pProcessDefinitionPath == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF_PATH));

    // The registry decides the outcome. This call does not check first whether the path exists.
    return deleteDefintionFromRegistry(pProcessDefinitionPath);
  }
  
  
  //------------------------------------
  // method: getActionParameterNames
  //------------------------------------
  
  /**
   * Get a list of parameters for the process action
   * @param pActionName The name of the action
   * @return An array containing the action's parameter names, or null
   *         if the action no longer exists in the system
   * @exception ProcessAPIException if a process manager configuration
   *                                is not available.
   */
  public String[] getActionParameterNames(String pActionName)
    throws ProcessAPIException
  {
    ActionDescriptor descriptor = getActionDescriptor(pActionName);
    if (descriptor == null)
      return null;
    
    ActionParamDescriptor[] parameters = descriptor.getActionParameters();
    // A null parameter list gives an empty array. Callers can tell this apart from an unknown
    // action, which returns null.
    if (parameters == null)
      return sEmptyStringArray;
    
    String[] parameterNames = new String[parameters.length];
    for (int i = 0; i < parameters.length; i++)
    {
      ActionParamDescriptor parameter   = parameters[i];
      parameterNames[i] = parameter.getName();
    }
    
    return parameterNames;
  }
  
  
  //------------------------------------
  // method: getEventPropertyNames
  //------------------------------------
  
  /**
   * Get an array of property names for the event with the specified 
   * jms type.
   * @param pJMSType The JMS type of the event
   * @return An array containing the names of the event's properties
   * @exception ProcessAPIException if a message registry is not
   *                                available.
   */
  public String[] getEventPropertyNames(String pJMSType)
    throws ProcessAPIException
  {
    DynamicBeanInfo beanInfo = getEventBeanInfo(pJMSType);
    if (beanInfo == null)
      return null;
    
    DynamicPropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
    // A null or empty descriptor array gives the shared empty array.
    if (properties == null || properties.length == 0)
      return sEmptyStringArray;
    
    String[] propertyNames = new String[properties.length];
    for (int i = 0; i < properties.length; i++)
      propertyNames[i] = properties[i].getName();
    
    return propertyNames;
  }
  
  
  //------------------------------------
  // method: getEventProperties
  //------------------------------------
  
  /**
   * Return a map containing properties of the event with the
   * specified JMS type.  The property's names are keys in the map,
   * with their values being Class instances describing the types
   * of the properties.
   * @return A map containing property names and their types
   * @exception ProcessAPIException if a message registry is not
   *                                available.
   */
  public Map getEventProperties(String pJMSType)
    throws ProcessAPIException
  {
    DynamicBeanInfo beanInfo = getEventBeanInfo(pJMSType);
    if (beanInfo == null)
      return null;
    DynamicPropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
    // No properties give the immutable Collections.EMPTY_MAP, so callers must not add to the
    // result.
    if (properties == null || properties.length == 0)
      return Collections.EMPTY_MAP;
    
    Map ret = new HashMap(properties.length);
    for (int i = 0; i < properties.length; i++)
    {
      String propName = properties[i].getName();
      Class propType = properties[i].getPropertyType();
      // If two descriptors share a name, the later one's type replaces the earlier one.
      ret.put(propName, propType);
    }
    
    return ret;
  }
  
  
  //------------------------------------
  // method: getEventBeanInfo
  //------------------------------------
  
  /**
   * Get a {@link DynamicBeanInfo} representing the event,
   * or null if no event exists with the given JMS type.
   * @param pJMSType The JMS type of the event
   * @return The BeanInfo associated with the event, or null if no 
   *         event with the given JMS type is registered with the
   *         Message Registry
   * @exception ProcessAPIException if a message registry is not 
   *                                available.
   */
  public DynamicBeanInfo getEventBeanInfo(String pJMSType)
    throws ProcessAPIException
  {
    if (mMessageRegistry == null)
      throw new ProcessAPIException(APIUtils.getResource(NO_MESSAGE_REG));
        
    // A JMS type the registry does not know yields null rather than an exception.
    MessageType messageType = mMessageRegistry.getMessageType(pJMSType);
    if (messageType == null)
      return null;

    return messageType.getBeanInfo();
  }
  
  
  //------------------------------------
  // method: loadProcessDefinition
  //------------------------------------
  
  /**
   * Load the process definition located in the ProcessDefinitionRegistry
   * under pProcessDefinitionPath.
   * 
   * @param pProcessDefinitionPath The path of the process definition
   * @return The ProcessDefinition specified in pProcessDefinitionPath, or null
   *         if no definition is found there
   * @throws ProcessAPIException if the registry is not available,
   *                             if pProcessDefinitionPath is null,
   *                             or if the PDL can't be parsed
   */
  public ProcessDefinition loadProcessDefinition(String pProcessDefinitionPath)
    throws ProcessAPIException
  {
    if (pProcessDefinitionPath == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF_PATH));
    
    if (mProcessDefinitionRegistry == null)
      throw new ProcessAPIException(APIUtils.getResource(NO_PROCESS_DEFINITION_REG));
    
    byte[] processDefinitionPDL = null;
    processDefinitionPDL = 
      getDefinitionFromRegistry(pProcessDefinitionPath);
    
    // An absent or empty entry returns null instead of throwing, so callers must check for null.
    if (processDefinitionPDL == null || processDefinitionPDL.length == 0)
    {
      if (isLoggingDebug())
        logDebug("No process definition found at location: " + pProcessDefinitionPath);
      
      return null;
    }
    
    return mProcessParser.parseProcessDefinition(processDefinitionPDL, 
                                                               pProcessDefinitionPath);
  }
  
  
  //------------------------------------
  // method: loadProcessDefinition
  //------------------------------------
  
  /**
   * Load the process definition contained in pProcessDefinitionPDL
   * @param pProcessDefinitionPDL The raw byte array containing the process 
   *                              definition XML data
   * @param pProcessDefinitionPath The path to the definition
   * @return The ProcessDefinition specified in pProcessDefinitionPath
   * @throws ProcessAPIException if pProcessDefinitionPath is null,
   *                             or if the PDL can't be parsed
   */
  public ProcessDefinition loadProcessDefinition(byte[] pProcessDefinitionPDL,
                                                 String pProcessDefinitionPath)
    throws ProcessAPIException
  {
    if (pProcessDefinitionPath == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF_PATH));
    
    // Null or empty input bytes return null without reaching the parser. The path is still
    // required even though no registry lookup happens.
    if (pProcessDefinitionPDL == null || pProcessDefinitionPDL.length == 0)
    {
      if (isLoggingDebug())
        logDebug("No process definition specified");
      
      return null;
    }
    
    // The path is passed only to the parser. This overload never touches the registry.
    return mProcessParser.parseProcessDefinition(pProcessDefinitionPDL, 
                                                 pProcessDefinitionPath);
  }
  
  
  //------------------------------------
  // method: saveProcessDefinition
  //------------------------------------
  
  /**
   * Deploy the given process definition to the process definition registry.
   * The definition will be named according to the value returned by
   * {@link ProcessDefinition#getName()}
   * 
   * @param pProcessDefinition The ProcessDefinition that is deployed
   * @return True if the definition was successfully deployed
   * @exception ProcessAPIException if an attempt is made to deploy a null 
   *                                process definition
   */
  public boolean saveProcessDefinition(ProcessDefinition pProcessDefinition)
    throws ProcessAPIException
  {
    // The plain save computes creation time, modification time and migrate-from lists every time.
    return saveProcessDefinition(pProcessDefinition, true, true, true);
  }
  
  
  //------------------------------------
  // method: saveProcessDefinition
  //------------------------------------
  
  /**
   * Deploy the given process definition to the process definition registry
   * with the optional specification of which system-managed properties to 
   * compute or leave unchanged.
   * The definition will be named according to the value returned by
   * {@link ProcessDefinition#getName()}
   * 
   * @param pProcessDefinition        The ProcessDefinition to be deployed
   * @param pGenerateCreationTime     True if the creation time property should
   *                                  be computed when the definition is saved
   * @param pGenerateModificationTime True if the modification time property
   *                                  should be computed when the definition
   *                                  is deployed
   * @param pGenerateMigrateFromList  True if the migrate-from list of segments
   *                                  should be computed when there already
   *                                  exists an older definition of the same
   *                                  name
   * @return                          True if the definition was successfully 
   *                                  saved
   * @exception ProcessAPIException   If an attempt is made to save a null 
   *                                  process definition, if the process
   *                                  definition does not have a name, or 
   *                                  if the definition cannot be saved
   *                                  for some reason
   */
  public boolean saveProcessDefinition(ProcessDefinition pProcessDefinition,
                                       boolean pGenerateCreationTime,
                                       boolean pGenerateModificationTime,
                                       boolean pGenerateMigrateFromList)
    throws ProcessAPIException
  {
    if (pProcessDefinition == null)
      throw new ProcessAPIException(APIUtils.getResource(NULL_PROCESS_DEF));
    
    if (mProcessDefinitionRegistry == null)
      throw new ProcessAPIException(APIUtils.getResource(NO_PROCESS_DEFINITION_REG));
    
    // Get the name of this process definition.
    String processDefinitionName = pProcessDefinition.getName();
    
    // The name is the registry key for both the lookup of the previous version and the final put,
    // so a blank name is rejected before anything is read or written.
    if (StringUtils.isBlank(processDefinitionName))
      throw new ProcessAPIException(APIUtils.getResource(PROCESS_DEF_NO_NAME,
                                                           pProcessDefinition.toString()));
    
    // Try to get a loaded version of the definition being saved if needed
    // at no point in the execution of this method is an exception thrown
    // if no existing definition is found.
    byte[] currentProcessDefinition = null;
    // The deployed definition is read only when a later step needs it. Any read failure is
    // swallowed, so the save carries on as though no previous definition exists. The creation time
    // becomes now and the migrate-from lists are cleared.
    if (pGenerateMigrateFromList || 
        pGenerateCreationTime)
    {
      // Swallow a "no old process definition" exception
      try
      {
        currentProcessDefinition = getDefinitionFromRegistry(processDefinitionName);
      }
      catch (ProcessAPIException exc)
      {
        //catch the ProcessAPIException
      }
    }
    
    // Set creation time if needed
    if (pGenerateCreationTime)
      generateCreationTime(pProcessDefinition, currentProcessDefinition);
    
    // Set modification time if needed
    if (pGenerateModificationTime)
      pProcessDefinition.setModificationTime(System.currentTimeMillis());
    
    // Set migrate-from list if needed
    if (pGenerateMigrateFromList)
      generateMigrateFromList(pProcessDefinition, currentProcessDefinition);
    
    // Build the raw byte definition of the process and store it
    // in the registry under the definition's name
    byte[] processDefinitionPDL = 
      mProcessBuilder.buildProcessDefinition(pProcessDefinition);
    
    // The definition is stored under its name. A later loadProcessDefinition, enable, disable or
    // delete must use that same name as the path.
    return putDefinitionInRegistry(processDefinitionName, processDefinitionPDL);
  }
  
  
  //----------------------------------------------
  // method: deleteDefintionFromRegistry
  // Attempts to delete the process definition 
  // located in pDefinitionPath from the registry.
  //----------------------------------------------
  private boolean deleteDefintionFromRegistry(String pDefinitionPath)
  {
    if (isLoggingDebug())
      logDebug("Deleting process defintion with path " + pDefinitionPath);
    
    // The registry's removal result is returned as is. No exception is raised for a missing path.
    return mProcessDefinitionRegistry.removeItem(pDefinitionPath);
  }
 
  //-----------------------------
  // method: getDefinitionFromRegistry
  // returns the definition from 
  // the registry
  //-----------------------------
  private byte[] getDefinitionFromRegistry(String pDefinitionPath) 
    throws ProcessAPIException
  {
    try
    {
      if (isLoggingDebug())
        logDebug("Loading process definition with path " + pDefinitionPath);
      
      // The registry entry is cast to byte[]. A RegistryException is wrapped together with the
      // path that failed.
      return (byte[])mProcessDefinitionRegistry.getItem(pDefinitionPath);
    }
    catch (RegistryException exc)
    {
      throw new ProcessAPIException(APIUtils.getResource(ERROR_GET_PROCESS,
                                                         pDefinitionPath), exc);
    }
  }
  
  //------------------------
  // method: putDefinitionInRegistry
  // stores the definition in the
  // registry under pDefinitionPath
  //------------------------
  private boolean putDefinitionInRegistry(String pDefinitionPath, 
                                          byte[] pDefinition)
    throws ProcessAPIException
  {
    try
    {
      if (isLoggingDebug())
        logDebug("Putting process definition in registry at path: " + pDefinitionPath);
      
      // The registry's own success flag is passed straight back to callers.
      return mProcessDefinitionRegistry.putItem(pDefinitionPath, pDefinition);
    }
    catch (RegistryException exc)
    {
      throw new ProcessAPIException(APIUtils.getResource(ERROR_SET_PROCESS,
                                                         pDefinitionPath), exc);
    }
  }
  
  
  //-------------------------------
  // method: getActionDescriptor
  //-------------------------------
  private ActionDescriptor getActionDescriptor(String pActionName)
    throws ProcessAPIException
  {
    // The configuration comes from setProcessService or doStartService. Without it, action lookups
    // fail with an exception rather than returning null.
    if (mProcessManagerConfiguration == null)
    {
      throw new ProcessAPIException(APIUtils.getResource(NO_PROCESS_MANAGER_CONFIG,
                                                         "action", 
                                                         pActionName));
    }
    
    ActionRegistry actionRegistry = 
      mProcessManagerConfiguration.getActionRegistry();
    
    ActionDescriptor[] actions = actionRegistry.getActions();
    if (actions == null)
      return null;
    
    for (int i = 0; i < actions.length; i++)
    {
      ActionDescriptor action = actions[i];
      // The first action whose name matches is returned. A null pActionName matches nothing, so
      // the result is null.
      if (action.getName().equals(pActionName))
        return action;
    }
    
    return null;
  }
  
 
  //-------------------------------------
  // method: generateCreationTime
  //-------------------------------------
  private void generateCreationTime(ProcessDefinition pProcessDefinition,
                                    byte[] pExistingProcessDefinition)
  {
    pProcessDefinition.getName();
    
    // If there is no loaded version of the definition, we know what the 
    // creation time must be.
    if (pExistingProcessDefinition == null)
    {
      // With no deployed definition, this save is the first, so its creation time is the current
      // time.
      pProcessDefinition.setCreationTime(System.currentTimeMillis());
      return;
    }
    
    // If the deployed bytes cannot yield a creation time, the new definition is saved with -1
    // rather than failing the save.
    long creationTime = -1;
    
    // Swallow a process API exception
    try
    {
      // The creation time is taken from the deployed bytes, so it survives every later save of the
      // same name.
      creationTime = mProcessParser.getProcessDefinitionCreationTime(pExistingProcessDefinition);
    }
    catch (ProcessAPIException exc)
    {
      //catch the ProcessAPIException
    }
    
    // Set the creation time on the modified process definition
    pProcessDefinition.setCreationTime(creationTime);
    
  }
  
  
  //-------------------------------------
  // method: generateMigrateFromList
  //-------------------------------------
  private void generateMigrateFromList(ProcessDefinition pProcessDefinition,
                                       byte[] pExistingProcessDefinition)
    throws ProcessAPIException
  {
    // A null map means there is no deployed definition. An empty map means there is one, but no
    // segment should migrate. These two cases are handled differently below.
    Map migratableMap = getMigratableMap(pProcessDefinition, 
                                         pExistingProcessDefinition);
    
    // If there is no migratable map, it means there is no pre-existing
    // version to about which we must compute migratability.  Therefore 
    // the migrate-from list should be empty (cleared if it was previously set).
    if (migratableMap == null)
    {
      // With no deployed definition, every segment's migrate-from list is emptied, so stale
      // entries from an earlier load are not saved. Null segments are skipped.
      for (int i = 0; i < pProcessDefinition.getSegmentCount(); i++)
      {
        Segment segment = pProcessDefinition.getSegment(i);
        if (segment != null)
          segment.clearMigrateFrom();
      }
      
      return;
    }
    
    // If the migratable map is present, but it has no entries, then
    // it is clear that no segments should be migrated
    if (migratableMap.size() == 0)
      return;
    
   
    // Declare the map of segment names to elements in the old
    // pre-existing deployed process definition. 
    Map segmentNamesToElements = null;
    
    // Additionally, we'll need the modification time of the old
    // process definition.
    long existingDefinitionModificationTime;
    
    // Parse the old process definition
    Document parsedDefinition = mProcessParser.parseDefinitionByteArray(pExistingProcessDefinition);
    // The deployed bytes are parsed into one Document, which serves both the segment-element
    // lookup and the modification-time lookup. This avoids parsing the same bytes twice.
    segmentNamesToElements = mProcessParser.getSegmentNameToElementMap(parsedDefinition);
    // This timestamp from the deployed definition is what gets appended to every migratable
    // segment below.
    existingDefinitionModificationTime = mProcessParser.getProcessDefinitionModificationTime(parsedDefinition);
      
    // Each segment's list is cleared before it is recomputed, so saving twice does not pile up
    // duplicate entries. The clear runs before the forced-migration check, so a forced segment
    // always ends with an empty list.
    for (int i = 0; i < pProcessDefinition.getSegmentCount(); i++)
    {
      // Get the segment
      Segment segment = pProcessDefinition.getSegment(i);
      
      // Should never happen
      if (segment == null)
        continue;
      
      // Clear the migrate-from list (if it was previously set)
      segment.clearMigrateFrom();
      
      // If the segment is forced to migrate, then we don't need
      // to compute anything - forced migration wins out.
      if (segment.isForceMigration())
        continue;
      
      // It neither migrates forcibly, nor does it not migrate.  So
      // if it is migratable (according to the map we pulled back),
      // then we need to get its migrate-from list for the next migratable
      // segment.  Therefore, we need to get the name of this segment.
      String segmentName = segment.getSegmentName();
  
      // Get the migratability of this segment (may be null if the segment is 
      // new and wasn't migratable)
      Boolean migratable = (Boolean)migratableMap.get(segmentName);
      
      // Screen out segments that are not migratable
      if (migratable == null || migratable.equals(Boolean.FALSE))
        continue;
      
      // Now we have a migratable segment.  If it was forced to migrate
      // we don't care about its migrate-from list.  So, add this segment
      // to the migrate-from list of the new process definition, along
      // with the most recent release date of the current deployed version of
      // the process definition.
      
      // Get the segment element from the existing definition
      Element segmentElement = (Element)segmentNamesToElements.get(segmentName);
      
      // A segment can be migratable in the map yet have no element in the deployed definition.
      // Such a segment is skipped and keeps an empty migrate-from list, because its cleared list
      // has nothing to carry over.
      if (segmentElement == null)
        continue;
      
      
      // If the segment is forced to migrate in the current, loaded version of 
      // this process, we should force it to migrate in this one.  So set the
      // forced migration date to the modification time of the existing
      // definition.  Otherwise, migrate-from this date.
      if (mProcessParser.isSegmentForcedToMigrate(segmentElement))
        segment.addMigrateFrom(existingDefinitionModificationTime);
      else 
      {
        // Update the migrate-from list of this segment with the migratable
        // partners
        long[] migrateFromValues = 
          mProcessParser.getSegmentMigrateFrom(segmentElement);
        
        // A segment that was not forced to migrate in the deployed version keeps that version's
        // migrate-from entries and then gains the deployed modification time. For example, old
        // entries [t1, t2] and deployed modification time t3 give the new segment t1, t2, t3. A
        // segment that was forced to migrate in the deployed version gets only t3.
        if (migrateFromValues != null)
        {
          // The old values are copied in their stored order, before the newest timestamp is added.
          for (int j = 0; j < migrateFromValues.length; j++)
            segment.addMigrateFrom(migrateFromValues[j]);
        }
      
        // Always migrate-from the most recent release date of the
        // current pre-existing process definition
        segment.addMigrateFrom(existingDefinitionModificationTime);
      }
    }
  }
}
