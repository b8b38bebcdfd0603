package atg.service.configuration;

import atg.process.ProcessException;
import atg.scenario.ScenarioManager;
import atg.service.registry.SimpleRegistry;
import atg.vfs.VirtualPath;
import atg.vfs.journal.Journal;

/**
 * The component both extend ConfigurationMonitor and and interface with the
 * scenario manager to integrate monitoring properties files with running
 * scenarios.
 **/
public class ScenarioConfigurationMonitor 
  extends ConfigurationMonitor 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/service/configuration/ScenarioConfigurationMonitor.java#2 $$Change: 651448 $";

  /** the path to the scenario root **/
  private String mScenarioRootPath = null;
  
  /** flag to tell us if we've printed the no-op informational message or not **/
  private boolean mPrintedNoOpInfo = false;
  
  /*************************************************************************
   * The nucleus path to the scenario manager
   **/
  private String mScenarioManagerPath = "/atg/scenario/ScenarioManager";
  /***************************************************************************
   * Sets the nucleus path to the scenario manager
   * @param pScenarioManagerPath The nucleus path to the scenario manager
   **/
  public void setScenarioManagerPath(String pScenarioManagerPath)
  {
    mScenarioManagerPath = pScenarioManagerPath;
  }

  /***************************************************************************
   * Gets the nucleus path to the scenario manager
   * @return The nucleus path to the scenario manager
   **/
  public String getScenarioManagerPath()
  {
    return mScenarioManagerPath;
  }
  
  /** the scenario registry used to back processes **/
  private SimpleRegistry mScenarioRegistry = null;

  /***************************************************************************
   * Get the scenario registry used to back processes
   * @return the scenario registry used to back processes
   */
  public SimpleRegistry getScenarioRegistry() {
    return mScenarioRegistry;
  }

  /***************************************************************************
   * Set the scenario registry used to back processes
   *
   * @param pScenarioRegistry the new registry
   */
  public void setScenarioRegistry(SimpleRegistry pScenarioRegistry) {
    mScenarioRegistry = pScenarioRegistry;
  }

  /*************************************************************************
   * Handle signals from an external process which add/update/remove/rename
   * items in the config layers.
   **/
  @SuppressWarnings("deprecation")
  protected void processServiceConfigurationEntry(Journal.Entry pEntry)
  {
    
    // The second argument to resolveName is true. If this still returns null, the editor-server
    // check and every updateProcess call are skipped, but the name is still derived and logged.
    ScenarioManager scenarioManager = 
      (ScenarioManager) getNucleus().resolveName(getScenarioManagerPath(), true);
    if (scenarioManager != null) {
      if ( !( scenarioManager.isProcessEditorServer() ) ) {
        // mPrintedNoOpInfo makes this info message appear at most once per instance.
        if (isLoggingInfo() && (!mPrintedNoOpInfo)) {
          logInfo("This is not an editor server. Skipping any scenario configuration update " +
                         "events and disabling this component.");
          mPrintedNoOpInfo = true;
        }
        // On a server that is not an editor, the component is disabled and the current entry is
        // dropped without any update.
        setEnabled(false);
        return;
      }
    }
    
    VirtualPath path = pEntry.getVirtualPath();
    
    if (isLoggingDebug()) {
      logDebug("Virtual path: " + path);
    }
    
    String name = createNameFromVirtualPath(path);
    if (isLoggingDebug()) {
      logDebug("Name: " + name);
    }
      // A path outside the scenario root, or a missing scenario registry, means this entry is
      // logged and ignored.
      if (name == null) {
        if (isLoggingWarning()) {
          logWarning("Scenario " + 
                               path.getPath("/") + 
                               " could not be restarted");
        }
        return;
      }
       
      // operation codes: 1 ADD, 2 UPDATE, 3 UPDATE_MODIFIED, 4 DELETE, 5 RENAME
      if (isLoggingDebug()) {
        switch (pEntry.getOperation()) {
          case Journal.ADD:
            if (isLoggingDebug()) {
              logDebug("Updating (ADD) scenario process: "+name);
            }
            break;
          case Journal.UPDATE:
            if (isLoggingDebug()) {
              logDebug("Updating (UPDATE) scenario process: "+name);
            }
            break;
          case Journal.UPDATE_MODIFIED:
            if (isLoggingDebug()) {
              logDebug("Updating (UPDATE_MODIFIED) scenario process: "+name);
            }
            break;
          case Journal.DELETE:
            if (isLoggingDebug()) {
              logDebug("Updating (DELETE) scenario process: "+name);
            }
            break;
          case Journal.RENAME:
            if (isLoggingDebug()) {
              logDebug("Updating (RENAME) scenario process: "+name);
            }
            break;
        }
      }
      // ADD, UPDATE, UPDATE_MODIFIED, DELETE and RENAME all call updateProcess with the same name.
      // Any other code does nothing.
      switch (pEntry.getOperation())
        {
        case Journal.ADD:
        case Journal.UPDATE_MODIFIED:
        case Journal.UPDATE:
          try {
            if (scenarioManager != null) {
              scenarioManager.updateProcess(name);
            }
          }
          catch (ProcessException se) {
            if (isLoggingError()) {
              // The ProcessException is logged and not rethrown, so it never reaches the caller of
              // this method.
              logError(se);
            }
          }
          break;
        case Journal.DELETE:
          try {
            if (scenarioManager != null) {
              scenarioManager.updateProcess(name);
            }
          }
          catch (ProcessException se) {
            if (isLoggingError()) {
              logError(se);
            }
          }
          break;
        case Journal.RENAME:
          try {
            if (scenarioManager != null) {
              scenarioManager.updateProcess(name);
            }
          }
          catch (ProcessException se) {
            if (isLoggingError()) {
              logError(se);
            }
          }
          break;
        }
  } // end processServiceConfigurationEntry()
  
  /*************************************************************************
   * On the first call sets mScenarioRootPath from the local root path of the
   * scenario registry, without its first character. Then uses the root path
   * and the given path to determine the name of the scenario.
   *
   * @param pPath the Virtual path of the scenario that needs to be restarted
   *
   * @return the part of the path after the scenario root path, or null if the
   *         path is not under the root or no scenario registry is configured.
   **/
  String createNameFromVirtualPath(VirtualPath pPath) 
   {
    // Until a scenario registry is set, every call logs an error, returns null and tries again on
    // the next call.
    if (mScenarioRootPath == null) {
      if (getScenarioRegistry() == null) {
        if (isLoggingError()) {
          logError("scenarioRegistry property is not configured. " + 
                         "Cannot update scenarios.");
        }
        return null;
      }
      // The root is cached after the first success and never recomputed. substring(1) drops the
      // first character, so a local root of "/a/b" is stored as "a/b", and an empty local root
      // throws here.
      mScenarioRootPath = getScenarioRegistry().getLocalRootPath().substring(1);
    }

    String pathString = pPath.getPath("/");
    if (isLoggingDebug()) {
      logDebug("Scenario root path: " + mScenarioRootPath);
      logDebug("Path string: " + pathString);
    }

    // This is a plain string prefix test. With root "a/b", the path "a/b/x" gives "/x", keeping
    // the separator.
    if (pathString.startsWith(mScenarioRootPath)) {
      if (isLoggingDebug()) {
        logDebug("returning: " + pathString.substring(mScenarioRootPath.length()));
      }
      return pathString.substring(mScenarioRootPath.length());
    }
    else {
      if (isLoggingDebug()) {
        logDebug("returning: null");
      }
      return null;
    }
  }
  
} // end class ScenarioConfigurationMonitor
