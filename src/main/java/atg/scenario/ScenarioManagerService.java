/*
 * Adapts the generic process manager to scenarios: most scenario-named properties and calls
 * forward to the superclass's process equivalents, and update failures are rethrown as
 * ScenarioException. It also keeps cross-reference (xref) repository items for each scenario. When
 * a process is initialized, added or modified globally and createXrefs is set, its PDL bytes are
 * parsed by the XrefParserManager and one repository item is written per XrefItem; before a
 * removal or modification the scenario's existing items are deleted. Lookups query the cached xref
 * view by process name and/or reference type, drop items marked for removal, and getXrefItems
 * turns the results back into XrefItems inside a new transaction. Message beans from the scenario
 * dms package are converted into the process message classes, and global-server membership is
 * checked against the scenario-specific configuration.
 */
package atg.scenario;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.process.ProcessException;
import atg.process.ProcessInfo;
import atg.process.ProcessManagerService;
import atg.process.ProcessUtils;
import atg.process.configuration.GlobalServerConfiguration;
import atg.process.configuration.ProcessManagerConfigurationTagProcessor;
import atg.process.dms.BatchTimerMessage;
import atg.process.dms.InstanceTimerMessage;
import atg.process.dms.ProcessUpdateMessage;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.scenario.configuration.ScenarioGlobalServerConfiguration;
import atg.scenario.configuration.ScenarioManagerConfigurationTagProcessor;
import atg.scenario.definition.SDLParser;
import atg.scenario.dms.ScenarioUpdateMessage;
import atg.scenario.xref.ScenarioXrefInfo;
import atg.scenario.xref.XrefItem;
import atg.scenario.xref.XrefParserManager;
import atg.scenario.xref.converter.ReferenceTargetConverter;
import atg.service.dynamo.LangLicense;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------------------------------
/**
 * An implementation for the Scenario Manager component.
 * <P>
 */
public class ScenarioManagerService extends ProcessManagerService
  implements ScenarioManager, ScenarioConstants {
	
  public static String  CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ScenarioManagerService.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------------------
  /**
   * This static variable is used for getting localized strings from the resource bundle.
   */
  final static String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * Loaded once per class for the licensed default locale; supplies the localized texts for the
   * missing-parser error in getScenarioXrefInfo and the converter warning in
   * copyRepositoryItemToXref.
   */
  private static ResourceBundle sResourceBundle = 
  ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  //-----------------------------------------------------------------------------------------------
  XrefParserManager  mXrefParserManager;
  
  /**
   * Must be set before xref parsing: getScenarioXrefInfo throws a ProcessException with a
   * localized message when it is null, and copyRepositoryItemToXref uses it to find per-type
   * converters.
   */
  public void setXrefParserManager (XrefParserManager pXrefParserManager) {
    mXrefParserManager = pXrefParserManager;
  }

  public XrefParserManager getXrefParserManager () {
    return mXrefParserManager;
  }
  
  //-----------------------------------------------------------------------------------------------
  boolean  mCreateXrefs = true;
  
  /**
   * Defaults to true. When false, the post-initialize, post-add and post-modify hooks write no
   * xref items, but preRemoveProcessGlobal and preModifyProcessGlobal still delete existing ones.
   */
  public void setCreateXrefs (boolean pCreateXrefs) {
    mCreateXrefs = pCreateXrefs;
  }

  public boolean isCreateXrefs () {
    return mCreateXrefs;
  }
  
  //-----------------------------------------------------------------------------------------------
  String  mXrefType;
  
  /**
   * Item type used for createItem, removeItem and the lookup view. getXrefView caches its view on
   * first use, so changing this afterwards does not change the view that queries run against.
   */
  public void setXrefType (String pXrefType) {
    mXrefType = pXrefType;
  }

  public String getXrefType () {
    return mXrefType;
  }

  RepositoryView  mXrefView = null;

  RepositoryView getXrefView ()
      throws ProcessException {
    // Resolved lazily on first lookup and then reused by all three find methods; a
    // ProcessException from getView leaves the field null, so the next call tries again.
    if (mXrefView == null) {
      mXrefView = getView (getXrefType ());
    }
    return mXrefView;
  }

  //-----------------------------------------------------------------------------------------------
  boolean  mOverrideRequestProfile = true;
  
  /**
   * Defaults to true and is only stored here; ScenarioSubjectFinder keeps its own property of the
   * same name that decides whether the request Profile is tried before or after the superclass
   * lookup.
   */
  public void setOverrideRequestProfile (boolean pOverrideRequestProfile) {
    mOverrideRequestProfile = pOverrideRequestProfile;
  }

  public boolean getOverrideRequestProfile () {
    return mOverrideRequestProfile;
  }

  //-----------------------------------------------------------------------------------------------
  boolean  mUseEventRegistry = false;
  
  public void setUseEventRegistry (boolean pUseEventRegistry) {
    mUseEventRegistry = pUseEventRegistry;
  }

  public boolean isUseEventRegistry () {
    return mUseEventRegistry;
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the registry of scenarios.
   */
  public Registry getScenarioRegistry () {
    // This accessor and the scenario-named ones below it, down to isScenarioEditorServer, hold no
    // state of their own: each reads or writes the matching superclass process property, so the
    // scenario and process names are two views of one value.
    return getProcessRegistry ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the registry of scenarios.
   */
  public void setScenarioRegistry (Registry pRegistry) {
    setProcessRegistry (pRegistry);
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Gets the initial scenario time delay.
   */
  public long getInitialScenarioTimeDelay () {
    return getInitialProcessTimeDelay ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the initial scenario time delay.
   */
  public void setInitialScenarioTimeDelay (long pTimeDelay) {
    setInitialProcessTimeDelay (pTimeDelay);
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the SDL parser.
   */
  public SDLParser getSDLParser () {
    // The PDL parser must be an SDLParser; if one of another type was set through the superclass
    // setter, this cast throws ClassCastException.
    return (SDLParser) getPDLParser ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the SDL parser.
   */
  public void setSDLParser (SDLParser pSDLParser) {
    setPDLParser (pSDLParser);
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the repository that holds the profiles.
   */
  public MutableRepository getProfileRepository () {
    return getSubjectRepository ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the repository that holds the profiles.
   */
  public void setProfileRepository (MutableRepository pProfileRepository) {
    setSubjectRepository (pProfileRepository);
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the item type for a profile.
   */
  public String getProfileType () {
    return getSubjectType ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the item type for a profile.
   */
  public void setProfileType (String pType) {
    setSubjectType (pType);
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the property of a profile that holds the ID.
   */
  public String getProfileIdProperty () {
    return getSubjectIdProperty ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the property of a profile that holds the ID.
   */
  public void setProfileIdProperty (String pProperty) {
    setSubjectIdProperty (pProperty);
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the property of a profile that holds the running scenario instances.
   */
  public String getProfileScenarioInstancesProperty () {
    return getSubjectProcessInstancesProperty ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the property of a profile that holds the running scenario instances.
   */
  public void setProfileScenarioInstancesProperty (String pProperty) {
    setSubjectProcessInstancesProperty (pProperty);
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the item type for a profile attributes.
   */
  public String getScenarioInfoItemType () {
    return getProcessInfoItemType ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the item type for a profile attributes.
   */
  public void setScenarioInfoItemType (String pType) {
    setProcessInfoItemType (pType);
  }
  
  	//---------------------------------------------------------------------------------------------
/**
 * This read-write property determines whether or not the scenario logging mechanism will log
 * debug level scenario messages.  If scenario debugging is not specifically restricted to
 * one or more scenario (via the debugScenarioNames property), then all scenario debugging
 * will log.  If this flag is false, debug is disabled for scenarios.
 * <p>
 */
  public boolean isLoggingDebugScenarios () {
    return isLoggingDebugProcesses ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the LoggingDebugScenarios property.
   **/

  public void setLoggingDebugScenarios (boolean pLoggingDebugScenarios) {
    setLoggingDebugProcesses (pLoggingDebugScenarios);
  } // end of setLoggingDebugScenarios()
  
  //---------------------------------------------------------------------------------------------
/**
 * The debugScenarioNames property holds an array of String objects (scenario names) with which
 * scenario debugging should be restricted to.  If the array is null or empty, debugging
 * is allowed for all scenarios.  If one or more scenario names are specified via this
 * property, debugging is restricted to only those scenarios specified.
 */
  public String[] getDebugScenarioNames () {
    return getDebugProcessNames ();
  }
  
  //---------------------------------------------------------------------------------------------
/**
 * Sets the debugScenarioNames property.
 * @see #getDebugScenarioNames
 */
  public void setDebugScenarioNames (String[] pDebugScenarioNamesArray) {
    setDebugProcessNames (pDebugScenarioNamesArray);
  } // end of setDebugScenarioNames()
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the ScenarioClusterManager if one has been configured.
   */
  public ScenarioClusterManager getScenarioClusterManager () {
    // As with the SDL parser, a cluster manager of another type set through the superclass makes
    // this cast throw ClassCastException.
    return (ScenarioClusterManager) getProcessClusterManager ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Sets the ScenarioClusterManager.
   */
  public void setScenarioClusterManager (ScenarioClusterManager pManager) {
    setProcessClusterManager (pManager);
  }
  
  	//---------------------------------------------------------------------------------------------
/**
 * The isScenarioEditorServer property returns true if this is the server that is connected to
 * a Scenario Editor.
 */
  public boolean isScenarioEditorServer () {
    return isProcessEditorServer ();
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns an array of Strings, each of which is the name of a scenario that is currently registered
   * with the manager.
   */
  public String[] getAllScenarioNames () {
    return getAllProcessNames ();
  }//end of getAllScenarioNames ()
  
  	//-----------------------------------------------------------------------------------------------
/**
 * Forces the manager to update the specified scenario instance.  If this manager doesn't know about
 * the specified scenario (hint: call getAllScenarioNames) then false is returned, otherwise this attempts
 * to force the scenario to update itself, in which case it returns true.
 */
  public boolean updateScenario (String pScenarioName)
    throws ScenarioException {
    try {
      // The superclass returns false for a name it does not know; a ProcessException is rethrown
      // as a ScenarioException built from it, so callers of this interface see only the scenario
      // exception type.
      return updateProcess (pScenarioName);
    } catch (ProcessException exc) {
      throw new ScenarioException (exc);
    }
  }
  
  	//-----------------------------------------------------------------------------------------------
/**
 * Forces the manager to update all scenarios currently deployed.
 */
  public void updateAllScenarios ()
    throws ScenarioException {
    try {
      // Same wrapping as updateScenario; the first failing update aborts the call with a
      // ScenarioException.
      updateAllProcesses ();
    } catch (ProcessException exc) {
      throw new ScenarioException (exc);
    }
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Parses an SDL and then uses the XrefParser tool to extract a list of cross-references
   * contained within the SDL.
   * @see #createXrefItems
   */
  ScenarioXrefInfo  getScenarioXrefInfo (byte[] pSDL, String pScenarioName)
      throws ProcessException {
    // Guard so a missing parser manager fails with a readable message rather than a
    // NullPointerException further down.
    if (mXrefParserManager == null) {
      throw new ProcessException
        (ResourceUtils.getMsgResource ("scenarioManagerServiceNoXrefParserManager",
                                       MY_RESOURCE_NAME, sResourceBundle));
    } // end of if ()
    InputStream  in = null;
    ScenarioXrefInfo  xrefInfo = null;
    try {
    in = new ByteArrayInputStream (pSDL);
    // The scenario name is handed to the parser with the bytes; the resulting info supplies both
    // the scenario name and the XrefItems that createXrefItems stores.
    xrefInfo = mXrefParserManager.parse (in, pScenarioName);
    } finally {
      // The stream only wraps the byte array, so an IOException on close is ignored and the parsed
      // result is still returned.
      if (in != null) {
        try {
      in.close ();
        } catch (IOException exc) {
      // Can't do anything at this point
    }

    in = null;
      }
    }

    return xrefInfo;
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Adds an array of XrefItem to the database.
   * @see #getScenarioXrefInfo
   */
  RepositoryItem[]  createXrefItems (ScenarioXrefInfo pInfo)
      throws ProcessException {
    if (isLoggingDebug ()) {
      logDebug ("Creating XrefItems for scenario: " + pInfo.getScenarioName ());
    } // end of if ()
    // Xref items are stored in the subject (profile) repository, the same one the profile
    // properties of this class point to.
    MutableRepository  repository = getNonNullSubjectRepository ();
    XrefItem[]  items = pInfo.getXrefItems ();
    // No cross-references yields null, not an empty array; none of the callers in this class use
    // the returned array.
    if (items == null || items.length == 0) {
      return null;
    }
    List  createdItems = new ArrayList ();
    try {
      XrefItem  xrefItem;
      String  scenarioName;
      String  referenceType;
      String  referenceTarget;
      MutableRepositoryItem  repositoryItem;
      for (int i = 0; i < items.length; ++i) {
        xrefItem = items[i];
        // Each XrefItem becomes a new item of xrefType with processName, referenceType and
        // referenceTarget set; the target is stored in its database string form, which
        // copyRepositoryItemToXref later turns back into an object through the type's converter.
        repositoryItem = repository.createItem (getXrefType ());
        scenarioName = xrefItem.getScenarioName ();
        referenceType = xrefItem.getReferenceType ();
        referenceTarget = xrefItem.getDatabaseTarget ();
        repositoryItem.setPropertyValue ("processName", scenarioName);
        repositoryItem.setPropertyValue ("referenceType", referenceType);
        repositoryItem.setPropertyValue ("referenceTarget", referenceTarget);
        // The item returned by addItem is kept rather than the mutable item that was built, so the
        // result holds the added items.
        createdItems.add (repository.addItem (repositoryItem));
      } // end of for ()
      RepositoryItem[]  ret = new RepositoryItem[createdItems.size ()];
      createdItems.toArray (ret);
      return ret;
    } catch (RepositoryException exc) {
      // A RepositoryException on any item ends the loop and is rethrown as ProcessException; items
      // already added by earlier passes are not removed here.
      throw new ProcessException (exc);
    }
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Delete all XrefItems associated with the scenario.
   * @see #createXrefItems
   */
  void  deleteXrefItems (String pScenarioName)
      throws ProcessException {
    if (isLoggingDebug ()) {
      logDebug ("Deleting XrefItems for scenario: " + pScenarioName);
    } // end of if ()
    // Only items not marked for removal come back, and a null result means there is nothing to
    // delete.
    RepositoryItem[]  xrefItems = findCrossReferencesByName (pScenarioName);
    if (xrefItems != null) {
      for (int i = 0; i < xrefItems.length; ++i) {
        deleteXrefItem (xrefItems[i]);
      } // end of for ()
    }
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Delete a particular XrefItem.
   * @see #createXrefItems
   * @see #deleteXrefItems
   */
  void  deleteXrefItem (RepositoryItem pXrefItem)
      throws ProcessException {
    // Null entries are skipped so deleteXrefItems can pass array elements through without checking
    // them.
    if (pXrefItem == null) {
      return;
    }
    MutableRepository  repository = getNonNullSubjectRepository ();
    try {
      // Removal is by repository id together with the configured xref type.
      repository.removeItem (pXrefItem.getRepositoryId (), getXrefType ());
    } catch (RepositoryException exc) {
      throw new ProcessException (exc);
    }
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Finds all cross-references associated with a particular scenario.
   * Items marked for removal are not included in the return list.
   */
  RepositoryItem[] findCrossReferencesByName (String pScenarioName)
      throws ProcessException {
    RepositoryView view = getXrefView ();
    QueryBuilder queryBuilder = view.getQueryBuilder ();
    try {
      // Matches the processName property against the scenario name through ProcessUtils;
      // referenceType is not constrained, so every kind of reference for the scenario is returned.
      Query  query = ProcessUtils.createComparisonQuery ("processName", pScenarioName,
                                                  4, queryBuilder);
      RepositoryItem[] crossReferences;
      crossReferences = view.executeQuery (query);
      if (crossReferences == null || crossReferences.length == 0) {
        // An empty result is turned into null before filtering, so callers test for null only;
        // excludeRemovedItems then drops items marked for removal.
        return null;
      }
      return excludeRemovedItems (crossReferences);
    } catch (RepositoryException exc) {
      throw new ProcessException (exc);
    }
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Finds all cross-references of a particular type.
   * Items marked for removal are not included in the return list.
   */
  RepositoryItem[]  findCrossReferencesByType (String pReferenceType)
      throws ProcessException {
    RepositoryView view = getXrefView ();
    QueryBuilder queryBuilder = view.getQueryBuilder ();
    try {
      // Same pattern as findCrossReferencesByName but keyed on referenceType, so the result spans
      // all scenarios; findSlotConflicts and getXrefItems rely on this.
      Query  query = ProcessUtils.createComparisonQuery ("referenceType", pReferenceType,
                                                  4, queryBuilder);
      RepositoryItem[] crossReferences;
      crossReferences = view.executeQuery (query);
      if (crossReferences == null || crossReferences.length == 0) {
        return null;
      }
      return excludeRemovedItems (crossReferences);
    } catch (RepositoryException exc) {
      throw new ProcessException (exc);
    }
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Finds all cross-references associated with a particular scenario of a particular type.
   * Items marked for removal are not included in the return list.
   */
  RepositoryItem[] findCrossReferences (String pScenarioName, String pReferenceType)
      throws ProcessException {
    RepositoryView view = getXrefView ();
    QueryBuilder queryBuilder = view.getQueryBuilder ();
    try {
      // The two property names and values are paired by position and combined into one AND query,
      // so an item must match both the scenario name and the reference type.
      Query  query = ProcessUtils.createAndComparisonQuery (
                          new String[] {"processName", "referenceType"},
                          new Object[] {pScenarioName, pReferenceType},
                          4, queryBuilder);
      RepositoryItem[] crossReferences;
      crossReferences = view.executeQuery (query);
      if (crossReferences == null || crossReferences.length == 0) {
        return null;
      }
      return excludeRemovedItems (crossReferences);
    } catch (RepositoryException exc) {
      throw new ProcessException (exc);
    }
  }

  /**
   * Reverses createXrefItems for one stored item. An item with no referenceTarget gives null. When
   * a converter is registered for the reference type, it rebuilds the target object from the
   * stored string; otherwise the string itself is kept. A conversion failure is logged as a
   * warning and also gives null, so one bad item is dropped instead of failing the lookup: three
   * stored items with one failing conversion yield a two-element array from getXrefItems.
   */
  XrefItem  copyRepositoryItemToXref (RepositoryItem pItem)
      throws ProcessException {
    String  scenarioName = (String) pItem.getPropertyValue ("processName");
    String  xrefType = (String) pItem.getPropertyValue ("referenceType");
    String  referenceTarget = (String) pItem.getPropertyValue ("referenceTarget");
    if (referenceTarget == null) {
      return null;
    }

    XrefItem  xref = new XrefItem ();
    xref.setScenarioName (scenarioName);
    xref.setReferenceType (xrefType);

    ReferenceTargetConverter  converter;
    converter = mXrefParserManager.getConverter (xrefType);

    if (converter == null) {
      xref.setReferenceTarget (referenceTarget);
    } else {
      try {
        Object  referenceTargetObject;
        referenceTargetObject = converter.getXrefItemValue (referenceTarget);
        xref.setReferenceTarget (referenceTargetObject);
      } catch (ProcessException exc) {
        if (isLoggingWarning ()) {
          Object[]  args =
            { referenceTarget, converter.getClass ().getName () };
          logWarning (ResourceUtils.getMsgResource ("scenarioManagerServiceXrefConverterError",
                                                    MY_RESOURCE_NAME, sResourceBundle, args),
                      exc);
        }
        return null;
      }
    }

    return xref;
  }
  
  /**
   * Loads one SDL document from a fixed registry path, runs findSlotConflicts on it and logs each
   * conflicting item's class, processName and referenceTarget at debug level; a RegistryException
   * from the registry read propagates to the caller.
   */
  public void testFindSlotConflicts()
  		throws ProcessException, RegistryException {
  	Registry  registry = getScenarioRegistry ();
   	byte[] scenario = (byte[]) registry.
   		getItem ("/QuincyFunds/InvestorPromotions/PromoteSpecialSituations.sdl");
   	Object[] items = findSlotConflicts(scenario);
   	if (null == items) {
   		logDebug("testFindSlotConflictsByByteArray: NONE found");
   		return;
   	}
   	for (int ii = 0; ii < items.length; ++ ii) {
   		RepositoryItem item = (RepositoryItem) items[ii];
   		logDebug("testFindSlotConflictsByByteArray: " + ii +
   			". " + item.getClass () +
   			", " + item.getPropertyValue("processName") + 
   			", " + item.getPropertyValue("referenceTarget"));
   	}
  }
  
  /**
   * Parses the given SDL bytes under the name "test", gathers the database targets of its
   * XrefItems whose reference type is "slot", then loads every stored slot cross-reference and
   * returns, as an Object array of RepositoryItems, those whose referenceTarget equals any
   * gathered target. Example: a scenario using slots A and B against stored pairs (S1,A), (S2,C),
   * (S3,B) returns the S1 and S3 items. Null is returned when the scenario uses no slots or no
   * slot references are stored.
   */
  public Object[] findSlotConflicts(byte[] pScenario)
      throws ProcessException {
  	InputStream  in = null;
    ScenarioXrefInfo  xrefInfo = null;
    try {
	    in = new ByteArrayInputStream (pScenario);
	    xrefInfo = mXrefParserManager.parse (in, "test");
    } finally {
      if (in != null) {
        try {
      in.close ();
        } catch (IOException exc) {
      // Can't do anything at this point
    }
    in = null;
      }
    }
    
    XrefItem[]  xrefItems = xrefInfo.getXrefItems ();
    if (xrefItems == null)
    	return null;
    List slots = new ArrayList();
    for (int ii = 0; ii < xrefItems.length; ++ ii) {
    	String type = xrefItems[ii].getReferenceType();
    	if (type.equals("slot")) {
    		String target = xrefItems[ii].getDatabaseTarget();
    		slots.add(target);
    	}
    }
    int numOfSlots = slots.size();
    if (numOfSlots == 0)
    	return null;
    
    RepositoryItem[] slotScenarios = findCrossReferencesByType("slot");
    if (slotScenarios == null)
    	return null;
    List slotScenariosConflict = new ArrayList(slotScenarios.length - 1);
    for (int ii = 0; ii < slotScenarios.length; ++ ii) {
    	for (int jj = 0; jj < numOfSlots; ++ jj) {
	    	String slot = (String) slots.get(jj);
	    	if (slot.equals(slotScenarios[ii].getPropertyValue("referenceTarget"))) {
	    		slotScenariosConflict.add(slotScenarios[ii]);
	    		// Stops at the first matching slot so a stored item is added at most once, even
	    		// when the parsed scenario lists the same target more than once.
	    		break;
	    	}
    	}	
    }
    return slotScenariosConflict.toArray();
  }
  
  @Override
  protected ProcessUpdateMessage getProcessUpdateMessage (Object pMessageBean) {
    // Beans already in process form pass through unchanged; any other bean must be a
    // ScenarioUpdateMessage or the cast throws. The template flag comes from the name's suffix: a
    // name ending with getTemplateFileExtension() is sent as a template update.
    if (pMessageBean instanceof ProcessUpdateMessage)
      return (ProcessUpdateMessage) pMessageBean;
    ScenarioUpdateMessage  bean = (ScenarioUpdateMessage) pMessageBean;
    String  scenarioName = bean.getScenarioName ();
    boolean  template = scenarioName.endsWith (getTemplateFileExtension ());
    return new ProcessUpdateMessage (scenarioName, template);
  }
  
  @Override
  protected InstanceTimerMessage getInstanceTimerMessage (Object pMessageBean) {
    if (pMessageBean instanceof InstanceTimerMessage)
      return (InstanceTimerMessage) pMessageBean;
    // Fully qualified because the process InstanceTimerMessage is imported under the same simple
    // name; the scenario bean's fields are copied one for one into the process message.
    atg.scenario.dms.InstanceTimerMessage  bean =
      (atg.scenario.dms.InstanceTimerMessage) pMessageBean;
    return new InstanceTimerMessage (bean.getScenarioName (), bean.getSegmentName (), bean.getState (),
                                     bean.getSchedule (), bean.getScenarioInstanceId (),
                                     bean.isSegmentStart ());
  }
  
  @Override
  protected BatchTimerMessage getBatchTimerMessage (Object pMessageBean) {
    if (pMessageBean instanceof BatchTimerMessage)
      return (BatchTimerMessage) pMessageBean;
    atg.scenario.dms.BatchTimerMessage  bean =
      (atg.scenario.dms.BatchTimerMessage) pMessageBean;
    // Same conversion for batch timers, carrying the list of scenario instance ids instead of a
    // single id.
    return new BatchTimerMessage (bean.getScenarioName (), bean.getSegmentName (), bean.getState (),
                                  bean.getSchedule (), bean.getScenarioInstanceIds ());
  }
  
  @Override
  protected ProcessManagerConfigurationTagProcessor getProcessManagerConfigurationTagProcessor () {
    // Supplies the scenario configuration tag processor in place of the process one.
    return ScenarioManagerConfigurationTagProcessor.SINGLETON2;
  }
  
  @Override
  protected String getAdminServletResourceName () {
    // Points the superclass at the scenario admin resource bundle.
    return "atg.scenario.ScenarioAdminResources";
  }
  
  @Override
  protected String getProcessTypeSpecificResourceName () {
    // Points the superclass at the scenario-specific resource bundle.
    return "atg.scenario.ScenarioSpecificResources";
  }
  
  @Override
  protected void postInitializeProcessGlobal (ProcessInfo pProcessInfo)
      throws ProcessException {
    // Unlike the add and modify hooks, xrefs are built only when none are stored for this name, so
    // initializing an already known scenario again does not duplicate them. Parse or repository
    // errors are logged and swallowed, so a bad xref does not stop initialization.
    if (isCreateXrefs ()) {
      String  processName = pProcessInfo.getProcessName ();
      atg.process.definition.Process  process = pProcessInfo.getProcess ();
      Object[]  xrefs = findCrossReferencesByName (processName);
      if (xrefs == null || xrefs.length == 0) {
        try {
          byte[]  PDL = process.getPDL ();
          ScenarioXrefInfo  xrefInfo = getScenarioXrefInfo (PDL, processName);
          createXrefItems (xrefInfo);
        } catch (ProcessException xrefExc) {
          if (isLoggingError ()) {
            logError (xrefExc);
          }
        }
      }
    } // end of if ()
  }
  
  @Override
  protected void postAddProcessGlobal (ProcessInfo pProcessInfo)
      throws ProcessException {
    // No existing-item check here, and a parse or repository failure propagates as
    // ProcessException to the add operation.
    if (isCreateXrefs ()) {
      String  processName = pProcessInfo.getProcessName ();
      atg.process.definition.Process process = pProcessInfo.getProcess ();
      byte[] PDL = process.getPDL ();
        ScenarioXrefInfo  xrefInfo = getScenarioXrefInfo (PDL, processName);
      createXrefItems (xrefInfo);
    } // end of if ()
  }
  
  @Override
  protected void preRemoveProcessGlobal (ProcessInfo pProcessInfo)
      throws ProcessException {
    // Runs whatever createXrefs is set to, so references stored earlier are cleared before the
    // scenario goes away.
    deleteXrefItems (pProcessInfo.getProcessName ());
  }
  
  @Override
  protected void preModifyProcessGlobal (ProcessInfo pProcessInfo,
                                         atg.process.definition.Process pNewProcess)
      throws ProcessException {
    // Clears the old references so postModifyProcessGlobal can write ones taken from the new
    // definition without leaving stale entries behind.
    deleteXrefItems (pProcessInfo.getProcessName ());
  }
  
  @Override
  protected void postModifyProcessGlobal (ProcessInfo pProcessInfo)
      throws ProcessException {
    // Rebuilds the references from the modified process's PDL after preModifyProcessGlobal has
    // removed the old ones; failures propagate.
    if (isCreateXrefs ()) {
      String  processName = pProcessInfo.getProcessName ();
      atg.process.definition.Process process = pProcessInfo.getProcess ();
      byte[] PDL = process.getPDL ();
        ScenarioXrefInfo  xrefInfo = getScenarioXrefInfo (PDL, processName);
      createXrefItems (xrefInfo);
    } // end of if ()
  }
  
  public XrefItem[] getXrefItems (String pReferenceType)
      throws ProcessException {
    // A null type gives null rather than querying for all references.
    if (pReferenceType == null) {
      return null;
    }
    XrefItem[]  items;
    TransactionManager tm = getNonNullTransactionManager ();
    TransactionDemarcation td = new TransactionDemarcation ();

    try {
      // REQUIRES_NEW runs the lookup in its own transaction, separate from any transaction the
      // caller has.
      td.begin (tm, TransactionDemarcation.REQUIRES_NEW);
      RepositoryItem[] repositoryItems = findCrossReferencesByType (pReferenceType);
      if (repositoryItems == null) {
        // Returning here still runs the finally block, so the transaction begun above is ended.
        return null;
      }
      else {
        ArrayList  xrefList = new ArrayList (repositoryItems.length);
        XrefItem  item;
        for (int i = 0; i < repositoryItems.length; ++i) {
          item = copyRepositoryItemToXref (repositoryItems[i]);
          if (item != null) {
            xrefList.add (item);
          }
        }
        items = new XrefItem[xrefList.size ()];
        xrefList.toArray (items);
      }
    } catch (TransactionDemarcationException exc) {
      // A failure to begin the transaction gives null instead of an exception; a ProcessException
      // from the lookup propagates after the finally block has run.
      items = null;
    } finally {
      try {
        td.end ();
      } catch (TransactionDemarcationException exc3) {
        // Nothing we can do.
      }
    }
    // Null when no items of the type are stored; otherwise the converted XrefItems, which can be
    // fewer than the stored items when copyRepositoryItemToXref drops some.
    return items;
  }
  
  public XrefItem[] getXrefItems (String[] pReferenceTypes)
      throws ProcessException {
    if (pReferenceTypes == null) {
      return null;
    }
    XrefItem[]  items;
    RepositoryItem[] repositoryItems;
    TransactionManager tm = getNonNullTransactionManager ();
    TransactionDemarcation td = new TransactionDemarcation ();
    try {
      // Every type is looked up inside one new transaction, ended in the finally block below.
      td.begin (tm, TransactionDemarcation.REQUIRES_NEW);
      ArrayList  xrefItems = new ArrayList ();
      // Results are appended in the order of the requested types; a type listed twice contributes
      // its items twice.
      for (int i = 0; i < pReferenceTypes.length; ++i) {
        repositoryItems = findCrossReferencesByType (pReferenceTypes[i]);
        if (repositoryItems != null) {
          XrefItem  item;
          for (int j = 0; j < repositoryItems.length; ++j) {
            item = copyRepositoryItemToXref (repositoryItems[j]);
            if (item != null) {
              xrefItems.add (item);
            }
          }
        }
      }
      xrefItems.trimToSize ();
      // Unlike the single-type version, this returns an empty array, not null, when no type
      // matches anything.
      items = new XrefItem[xrefItems.size ()];
      xrefItems.toArray (items);
    } catch (TransactionDemarcationException exc) {
      // As in the single-type version, a transaction begin failure gives null rather than an
      // exception.
      items = null;
    } finally {
      try {
        td.end ();
      } catch (TransactionDemarcationException exc2) {
        // Nothing we can do.
      }
    }
    return items;
  }
  
  @Override
  public boolean isDeclaredGlobalServer (GlobalServerConfiguration pGlobalConfig,
                                         String pServerName) {
    // A null configuration or an empty server name never counts as a global server.
    if (pGlobalConfig == null || StringUtils.isEmpty (pServerName)) {
      return false;
    }
    else if (! (pGlobalConfig instanceof ScenarioGlobalServerConfiguration)) {
      // Configurations that are not scenario-specific are judged by the superclass rules.
      return super.isDeclaredGlobalServer (pGlobalConfig, pServerName);
    }
    
    ScenarioGlobalServerConfiguration  sgsConfig = (ScenarioGlobalServerConfiguration) pGlobalConfig;
    String[]  globalServerNames = sgsConfig.getGlobalServerNames ();
    // A scenario configuration with no server names lists no global server.
    if (globalServerNames == null) {
      return false;
    }
    
    // Empty entries are skipped and names compare case-insensitively: with names {"", "Global1"},
    // server "global1" matches and returns true, while "global2" falls through to false.
    for (int i = 0; i < globalServerNames.length; ++i) {
      String  globalServerName = globalServerNames[i];
      if (StringUtils.isEmpty (globalServerName) == false &&
          globalServerName.equalsIgnoreCase (pServerName)) {
        return true;
      }
    }
    
    return false;
  }

}
