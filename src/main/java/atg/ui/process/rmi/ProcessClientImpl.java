/*
 * Forwards process editing calls to a ProcessAgent and caches answers that the code treats as
 * fixed for the session. Each RemoteException from the agent goes to handleRemoteException from
 * the base class; if that returns, a lazily fetched field stays null, so the next call asks the
 * agent again. The debug logging flags do not go through the agent: they are read and written on
 * the process manager component through the project model's component client. The agent supplies
 * only that component's path, and the component is activated before each read or write until
 * activation succeeds. Setters store the new value locally, so later getters skip the remote read.
 */
package atg.ui.process.rmi;

import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationState;
import atg.process.ProcessException;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.service.registry.RegistryException;
import atg.ui.common.DevApp;
import atg.ui.common.DevSecurityDialog;
import atg.ui.common.model.BasicClientImpl;
import atg.ui.common.model.ProjectModel;
import atg.ui.component.model.ComponentClient;

import java.rmi.RemoteException;
import java.util.Map;

//---------------------------------------------------------------------

/** 
 * An implementation of ProcessClient
 *
 * @see ProcessClient
 */
public class ProcessClientImpl
  extends BasicClientImpl
  implements ProcessClient 
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/rmi/ProcessClientImpl.java#2 $$Change: 651448 $";

  //-----------------------------------
  // member variables
  //-----------------------------------
  private ProcessAgent mAgent;
  /**
   * Filled on the first successful fetch; a null here means it has not been fetched yet, or the
   * last fetch failed.
   */
  private ProcessManagerConfiguration mProcessManagerConfiguration = null;
  /**
   * mGlobalServer and mEditOnlyMode use null for "not yet known", so a failed fetch is retried
   * rather than cached as false.
   */
  private Boolean mGlobalServer;
  private Boolean mEditOnlyMode;
  private ProjectModel mProjectModel;
  private String mProcessRegistryName;
  private String mProcessTemplateRegistryName;
  private String mProcessManagerName;
  /**
   * Becomes true only after setComponentActive returns without an exception, so a failed
   * activation is tried again on the next property read or write.
   */
  private boolean mProcessManagerActive;

  /**
   * Logging caches use null for "not read yet"; a read that fails through
   * invokeProcessManagerMethod leaves them null.
   */
  private Boolean mIsLoggingDebug;
  private Boolean mIsLoggingDebugMessages;
  private Boolean mIsLoggingDebugProcesses;
  private Boolean mIsLoggingDebugUpdates;
  private String [] mDebugProcessNames;

  //-------------------------------------
  /** 
   * Initializing constructor
   * @param pAgent The ProcessAgent to which we will be delegating
   * @param pProjectModel the project model
   **/
  public ProcessClientImpl(ProcessAgent pAgent, ProjectModel pProjectModel) 
  {
    super();
    // Every remote method uses mAgent, and mProjectModel supplies the component and registry
    // clients; neither argument is checked here.
    mAgent = pAgent;
    mProjectModel = pProjectModel;
  }

  //---------------------------------------------------------------------
  // Implementation of ProcessClient
  //---------------------------------------------------------------------

  //-------------------------------------
  // Process Manager LOM stuff
  //-------------------------------------
 
  public ProcessManagerConfiguration getProcessManagerConfiguration() 
  {
    // Only a non-null configuration is kept, so a call that returns null, or a failed call, is
    // repeated each time the getter is called.
    if ( mProcessManagerConfiguration == null ) {
      try {
        mProcessManagerConfiguration = mAgent.getProcessManagerConfiguration();
      }
      catch ( RemoteException exc ) {
        handleRemoteException( exc );
      }
    }
    return( mProcessManagerConfiguration );
  }

  /**
   * Is the repository in edit only mode?
   */
  public boolean isEditOnlyMode()
  {
    if (mEditOnlyMode == null) {
      try {
       // The primitive answer is boxed into the tri-state field, so a successful false is cached
       // and not asked again.
       mEditOnlyMode = mAgent.isEditOnlyMode() ? Boolean.TRUE : Boolean.FALSE;
      }
      catch ( RemoteException exc ) {
        handleRemoteException( exc );
      }
    }

    // If the fetch failed, the field is null, so this returns false; for example, a
    // RemoteException on the first call yields false, and the second call asks the agent again.
    return Boolean.TRUE.equals(mEditOnlyMode);
  }

  /** 
   * Returns true if this process client is talking to a process editor server
   */
  public boolean isProcessEditorServer()
  {
    if (mGlobalServer == null) {
      try {
       mGlobalServer = mAgent.isProcessEditorServer() ? Boolean.TRUE : Boolean.FALSE;
      }
      catch ( RemoteException exc ) {
        handleRemoteException( exc );
      }
    }
    return Boolean.TRUE.equals(mGlobalServer);
  }

  /**
   * Returns the subject repository name
   */
  public String getSubjectRepositoryName()
  {
    // Not cached: every call goes to the agent, and the method returns null if the call failed and
    // handleRemoteException returned.
    String name = null;
    try {
      name = mAgent.getSubjectRepositoryName();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return name;
  }

  /**
   * Returns subject type
   */
  public String getSubjectType()
  {
    String type = null;
    try {
      type = mAgent.getSubjectType();
    } catch (RemoteException exc) {
      handleRemoteException(exc);
    }
    return type;
  }

  /**
   * Update each of the process managers affected by updating the specified process.
   * @see atg.process.configuration.ProcessManagerConfiguration#updateProcess
   * @see atg.process.registry.ProcessTreeObject
   * @param pProcessName The pathname of the process to update.
   * @exception atg.process.ProcessException An exception occurred updating the specified process.
   */
    public void updateProcess( String pProcessName ) 
    throws ProcessException 
    {
      try {
        mAgent.updateProcess( pProcessName );
      } catch ( RemoteException exc ) {
        handleRemoteException( exc );
      }
  }

  /**
   * Update an existing process.
   */
  public void updateProcess( String projectName, String processName, byte [] newTree, long originalLastModified,
                             boolean checkOutAfterImport )
    throws RegistryException, ProcessException, ProcessConsistencyViolationException
  {
    try {
      mAgent.updateProcess(projectName, processName, newTree, originalLastModified, checkOutAfterImport);
      // Reached only if the agent update returns normally; if it throws, the registry client's
      // item for this project and process is not flushed.
      mProjectModel.getRegistryClient().flushItem(projectName, processName);
    } catch (RemoteException exc) {
      handleRemoteException( exc );
    }
  }

  /**
   * Returns the agent's map unchanged, or null if the remote call failed and handleRemoteException
   * returned.
   */
  public Map isMigratable( byte[] pOldPDL, byte[] pNewPDL, String pProcessName )
    throws ProcessException
  {
    Map ret=null;
    try {
      ret=mAgent.isMigratable( pOldPDL, pNewPDL, pProcessName );
    } catch (RemoteException exc) {
      handleRemoteException( exc );
    }
    return ret;
  }
  

  /**
   * Get the name of the process registry in Nucleus space
   * @see atg.service.registry.Registry
   * @return The name of the process registry in Nucleus space
   */
  public String getProcessRegistryAbsoluteName()
  {
    if ( mProcessRegistryName == null ) {
      try {
        mProcessRegistryName = mAgent.getProcessRegistryAbsoluteName();
      } catch ( RemoteException e ) {
        handleRemoteException( e );
      }
    }
    return mProcessRegistryName;
  }

  /**
   * Get the name of the process template registry in Nucleus space
   * @see atg.service.registry.Registry
   * @return The name of the process template registry in Nucleus space
   */
  public String getProcessTemplateRegistryAbsoluteName()
  {
    if ( mProcessTemplateRegistryName == null ) {
      try {
        mProcessTemplateRegistryName = mAgent.getProcessTemplateRegistryAbsoluteName();
      } catch ( RemoteException e ) {
        handleRemoteException( e );
      }
    }
    return mProcessTemplateRegistryName;
  }

  /**
   * Check process to determine whether it has any instances that use individual owner work.
   * @return <code>true</code> if the process has individual owner instances.
   */
  public boolean processHasIndividualInstances(String pProcessName)
    throws ProcessException
  {
    try {
      return mAgent.processHasIndividualInstances(pProcessName);
    } catch (RemoteException e) {
      handleRemoteException(e);
    }
    // be conservative
    return true;
  }


  public boolean isLoggingDebug() {
    if (mIsLoggingDebug==null) {
      // With no arguments, both the parameter types and the argument values are null. A null
      // result from a failed call leaves the cache null, so this reads as false and is asked for
      // again next time.
      mIsLoggingDebug = (Boolean) invokeProcessManagerMethod("isLoggingDebug",
                                                             null,
                                                             null);
    }
    return Boolean.TRUE.equals(mIsLoggingDebug);
  }
  
  public void setLoggingDebug(boolean pLoggingDebug) {
    // The flag is written into the component's configuration first; the local cache is then set to
    // the requested value, even if setProcessManagerProperty caught an exception.
    setProcessManagerProperty("loggingDebug",
                              new ConfigurationConstant((pLoggingDebug) ? Boolean.TRUE: Boolean.FALSE));
    mIsLoggingDebug = (pLoggingDebug) ? Boolean.TRUE: Boolean.FALSE;
  }

  public boolean isLoggingDebugUpdates() {
    if (mIsLoggingDebugUpdates==null) {
      mIsLoggingDebugUpdates = (Boolean) invokeProcessManagerMethod("isLoggingDebugUpdates",
                                                                    null,
                                                                    null );
    }
    return Boolean.TRUE.equals(mIsLoggingDebugUpdates);
  }

  public void setLoggingDebugUpdates(boolean pLoggingDebugUpdates) {
    setProcessManagerProperty("loggingDebugUpdates",
                              new ConfigurationConstant((pLoggingDebugUpdates) ? Boolean.TRUE: Boolean.FALSE));
    mIsLoggingDebugUpdates = (pLoggingDebugUpdates) ? Boolean.TRUE: Boolean.FALSE;
  }

  public boolean isLoggingDebugMessages() {
    if (mIsLoggingDebugMessages==null) {
      mIsLoggingDebugMessages = (Boolean) invokeProcessManagerMethod("isLoggingDebugMessages",
                                                                     null,
                                                                     null);
    }
    return Boolean.TRUE.equals(mIsLoggingDebugMessages);
  }
  
  public void setLoggingDebugMessages(boolean pLoggingDebugMessages) {
    setProcessManagerProperty("loggingDebugMessages",
                              new ConfigurationConstant((pLoggingDebugMessages) ? Boolean.TRUE: Boolean.FALSE));
    mIsLoggingDebugMessages = (pLoggingDebugMessages) ? Boolean.TRUE: Boolean.FALSE;
  }

  public boolean isLoggingDebugProcesses() {
    if (mIsLoggingDebugProcesses==null) {
      mIsLoggingDebugProcesses = (Boolean) invokeProcessManagerMethod("isLoggingDebugProcesses",
                                                                      null,
                                                                      null);
    }
    return Boolean.TRUE.equals(mIsLoggingDebugProcesses);
  }
  
  public void setLoggingDebugProcesses(boolean pLoggingDebugProcesses) {
    setProcessManagerProperty("loggingDebugProcesses",
                              new ConfigurationConstant((pLoggingDebugProcesses) ? Boolean.TRUE: Boolean.FALSE));
    mIsLoggingDebugProcesses = (pLoggingDebugProcesses) ? Boolean.TRUE: Boolean.FALSE;
  }

  public String[] getDebugProcessNames() {
    if (mDebugProcessNames==null) {
      // The cast assumes the component method returns a String array or null.
      mDebugProcessNames = (String[]) invokeProcessManagerMethod("getDebugProcessNames",
                                                                 null,
                                                                 null);
      // A null answer is cached as an empty array, so a null result is not fetched again, unlike
      // the Boolean flags.
      if (mDebugProcessNames==null)
        mDebugProcessNames = new String[0];
    }
    return mDebugProcessNames;
  }

  public void setDebugProcessNames(String[] pDebugProcessNames) {
    // The array is wrapped as a configuration constant, and the same reference is then kept as the
    // cache.
    setProcessManagerProperty("debugProcessNames",
                              new ConfigurationConstant(pDebugProcessNames));
    mDebugProcessNames = pDebugProcessNames;
  }

  /**
   * Activates the manager, then calls the named method on it through the component client. A
   * security exception shows the security dialog, and any other exception is printed; both return
   * null, which callers treat as "unknown".
   */
  private Object invokeProcessManagerMethod(String pMethodName, Class[] pParamTypes, Object[] pArgs ) {
    activateProcessManager();
    try {
      return mProjectModel.getComponentClient()
        .invokeComponentMethod(getProcessManagerName(),
                               pMethodName,
                               pParamTypes,
                               pArgs,
                               false);
    }
    catch (atg.security.SecurityException ex) {
      DevSecurityDialog.showSecurityDialog(DevApp.getMainFrame(),ex);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  private void setProcessManagerProperty(String pPropertyName, ConfigurationProperty pPropertyValue) {
    activateProcessManager();
    ComponentClient client = mProjectModel.getComponentClient();
    String componentPath = getProcessManagerName();
    try {
      // This is a read-modify-write: fetching the current state first keeps the component's other
      // properties, and only the named one changes before the whole state is passed to
      // setLiveState.
      ConfigurationState state = client.getConfigurationState(componentPath);
      state.setProperty(pPropertyName,pPropertyValue);
      client.setLiveState( componentPath, state );
    }
    catch (atg.security.SecurityException ex) {
      DevSecurityDialog.showSecurityDialog(DevApp.getMainFrame(),ex);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private String getProcessManagerName() {
    if (mProcessManagerName==null) {
      try {
        // The path is cached once it is fetched; if the agent call fails, this returns null, and
        // callers pass that null on to the component client.
        mProcessManagerName = mAgent.getProcessManagerAbsoluteName();
      }
      catch (RemoteException ex) {
        handleRemoteException(ex);
      }
    }
    return mProcessManagerName;
  }

  private void activateProcessManager() {
    if (!mProcessManagerActive) {
      try {
        // Runs before each component read or write until it succeeds; a failure is reported but
        // not rethrown, so the caller still goes on to its component call.
        mProjectModel.getComponentClient().setComponentActive(getProcessManagerName(),true);
        mProcessManagerActive=true;
      }
      catch (atg.security.SecurityException ex) {
        DevSecurityDialog.showSecurityDialog(DevApp.getMainFrame(),ex);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
