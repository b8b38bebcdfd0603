package atg.process;

import atg.beans.BeanPropertyFinderException;
import atg.beans.DynamicBeans;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.multisite.Site;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.action.ActionErrorController;
import atg.process.action.ActionErrorEvent;
import atg.process.action.ActionErrorListener;
import atg.process.action.ActionException;
import atg.process.definition.PDLConstants;
import atg.process.dms.BatchTimerMessage;
import atg.process.dms.InstanceTimerMessage;
import atg.process.dms.TimerMessage;
import atg.process.statemachine.State;
import atg.process.statemachine.StateMachine;
import atg.process.statemachine.Transition;
import atg.process.statemachine.TransitionAction;
import atg.process.statemachine.WaitingState;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.Scheduler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.xml.DynamicXMLFileCombiner;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class ProcessManagerService
  extends GenericService 
  implements ProcessService, MessageSink, MessageSource, Schedulable,
             DynamicXMLFileCombiner, ProcessConstants, PDLConstants, ActionConstants
{

  // Localization
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle("atg.process.ProcessResources", LangLicense.getLicensedDefault());

  //---------------------------------------
  /** Repository view for the process info item descriptor, which holds information
   *  about all the active processes. */
  RepositoryView mProcessInfoItemView    = null;

  //---------------------------------------
  /** Repository view for the migration info item descriptor, which holds information
   *  about all the active migrations. */
  RepositoryView mMigrationInfoItemView  = null;

  //---------------------------------------
  /** Repository view for the template info item descriptor, which holds information
   *  about the templates. */
  RepositoryView mTemplateInfoItemView  = null;

  //---------------------------------------
  /** Keeps track of collective transition queued events. */
  RepositoryView mCollectiveTransitionView   = null;

  //---------------------------------------
  /** Keeps track of individual transition queued events. */
  RepositoryView mIndividualTransitionView   = null;

  //---------------------------------------
  /** Keeps track of deletion queued events. */
  RepositoryView mDeletionView   = null;

  //---------------------------------------
  /** Keeps track of migration queued events. */
  RepositoryView mMigrationView   = null;

  //---------------------------------------
  /** Process infos keyed by process name. */
  Map mProcessInfos = new HashMap();

  /** Template infos keyed by template name. */
  Map mTemplateInfos = new HashMap();

  /** Action configurations keyed by action name. */
  Map mActionConfigurationMap = new HashMap();

  /** Action error responses keyed by action name. */
  Map mActionErrorResponseMap = new HashMap();

  /** Action execution policies keyed by action name. */
  Map mActionExecutionPolicyMap = new HashMap();

  //---------------------------------------
  /**
   * <p>Returns the process info repository view
   */
  RepositoryView getProcessInfoItemView ()
    throws ProcessException
  {
    // Views are resolved on first use and then cached. If getView throws, the field stays null and
    // the next call retries the lookup.
    if (mProcessInfoItemView == null)
      mProcessInfoItemView  = getView(getProcessInfoItemType());
    return mProcessInfoItemView;
  } //-- getProcessInfoItemView()

  //---------------------------------------
  /**
   * <p>Returns the migration info repository view
   */
  RepositoryView getMigrationInfoItemView ()
    throws ProcessException
  {
    if (mMigrationInfoItemView == null)
      mMigrationInfoItemView  = getView(getMigrationInfoItemType());
    return mMigrationInfoItemView;
  } //-- getMigrationInfoItemView()

  //---------------------------------------
  /**
   * <p>Returns the template info repository view
   */
  RepositoryView getTemplateInfoItemView ()
    throws ProcessException
  {
    if (mTemplateInfoItemView == null)
    {
	      // Misconfigured setup, throw exception
      if (getTemplateInfoItemType() == null) {
	throw new ProcessException
	  (ResourceUtils.getMsgResource("processManagerServiceNoTemplateInfoItemType",
	   "atg.process.ProcessResources", sResourceBundle));
      }
      mTemplateInfoItemView  = getView(getTemplateInfoItemType());
    }
    return mTemplateInfoItemView;
  } //-- getTemplateInfoItemView()

  //---------------------------------------
  /** 
   * <p>Returns the collective transition repository view
   */
  RepositoryView getCollectiveTransitionView ()
    throws ProcessException
  {
    if (mCollectiveTransitionView == null)
      mCollectiveTransitionView  = getView(getCollectiveTransitionType());
    return mCollectiveTransitionView;
  } //-- getCollectiveTransitionView()

  //---------------------------------------
  /** 
   * <p>Returns the individual transition repository view
   */
  RepositoryView getIndividualTransitionView ()
    throws ProcessException
  {
    if (mIndividualTransitionView == null)
      mIndividualTransitionView  = getView(getIndividualTransitionType());
    return mIndividualTransitionView;
  } //-- getIndividualTransitionView()

  //---------------------------------------
  /** 
   * <p>Returns the deletion repository view
   */
  RepositoryView getDeletionView ()
    throws ProcessException
  {
    if (mDeletionView == null)
      mDeletionView  = getView(getDeletionType());
    return mDeletionView;
  } //-- getDeletionView()

  //---------------------------------------
  /** 
   * <p>Returns the migration repository view
   */
  RepositoryView getMigrationView ()
    throws ProcessException
  {
    if (mMigrationView == null)
      mMigrationView  = getView(getMigrationType());
    return mMigrationView;
  } //-- getMigrationView()

  //---------------------------------------
  /** 
   * Returns the repository view with the specified name from the
   * subject repository.
   * Throws a ProcessException if the repository lookup fails
   * or the view name is not valid for the repository in use.
   */
  protected RepositoryView getView (String pViewName)
    throws ProcessException
  {
    Repository repository = getNonNullSubjectRepository();
    RepositoryView view  = null;
    try {
      view  = repository.getView(pViewName);
    }
    catch (RepositoryException exc) {
      // Repository failures are wrapped, so callers only have to handle ProcessException.
      throw new ProcessException(exc);
    }
    // A null view means the repository does not recognise the name. It becomes a ProcessException
    // naming the view, so callers never receive a null view.
    if (view == null) {
      Object params[] = { pViewName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidViewName",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return view;
  } //-- getView()

  //---------------------------------------
  // Debugging and logging switches
  //---------------------------------------

  //---------------------------------------
  /**
   * The <code>ClientLockManager</code> used to coordinate processing amongst servers.
   **/
  ClientLockManager mLockManager;

  //---------------------------------------
  /**
   * The <code>Scheduler</code> is used to schedule tasks to be run at regular
   * intervals.
   *
   **/
  Scheduler mScheduler;

  //---------------------------------------
  /**
   * The <code>Schedule</code> that specifies when migration cleanup will be run.
   *
   */
  Schedule mMigrationCleanupSchedule;

  //---------------------------------------
  /**
   * Logging flag to control whether process invocation requests are being logged. 
   * The default is true.
   **/
  boolean mLoggingDebugUpdates = true;
  
  /**
   * Returns the logging debug updates flag.
   */
  public boolean isLoggingDebugUpdates ()
  {
    return mLoggingDebugUpdates;
  } //-- isLoggingDebugUpdates()
    
  /**
   * Sets the logging debug updates flag.
   */
  public void setLoggingDebugUpdates (boolean pLoggingDebugUpdates)
  {
    mLoggingDebugUpdates = pLoggingDebugUpdates;
  } //-- setLoggingDebugUpdates()
   
  //---------------------------------------
  /**
   * Logging flag to control whether process message sending is being logged. 
   * The default is true.
   */
  boolean mLoggingDebugMessages = true;
  
  /**
   * Returns the logging debug messages flag.
   */
  public boolean isLoggingDebugMessages ()
  {
    return mLoggingDebugMessages;
  } //-- isLoggingDebugMessages()
    
  /**
   * Sets the logging debug messages flag.
   */
  public void setLoggingDebugMessages (boolean pLoggingDebugMessages)
  {
    mLoggingDebugMessages = pLoggingDebugMessages;
  } //-- setLoggingDebugMessages()
   
  //---------------------------------------
  /**
   * Logging flag to control whether process messages and updates related to 
   * particular processes (identified by the debugProcessNames property) are being logged. 
   * The default is false.
   */
  boolean mLoggingDebugProcesses = false;
   
  //---------------------------------------
  /**
   * Returns the logging debug processes flag.
   */
  public boolean isLoggingDebugProcesses ()
  {
    return mLoggingDebugProcesses;
  } //-- isLoggingDebugProcesses()
    
  /**
   * Sets the logging debug processes flag.
   */
  public void setLoggingDebugProcesses (boolean pLoggingDebugProcesses)
  {
    mLoggingDebugProcesses = pLoggingDebugProcesses;
  } //-- setLoggingDebugProcesses()
   
  //---------------------------------------
  /**
   * Array of the names of processes to be debugged.
   */
  String[] mDebugProcessNamesArray;

  /**
   * Object representation of the array of process names to be debugged.
   */
  ProcessNames mDebugProcessNames = null;

  /**
   * Returns the list of debug process names. */
  public String[] getDebugProcessNames ()
  {
    if (mDebugProcessNames == null) return mDebugProcessNamesArray;
    return mDebugProcessNames.getProcessNames();
  } //-- getDebugProcessNames()
    
  /**
   * Sets the list of debug process names. */
  public void setDebugProcessNames (String[] pDebugProcessNamesArray)
  {
    // Until a ProcessNames object exists, only the raw array is kept and the getter returns it as
    // given. Once the object exists, every later set rebuilds it with the current process file
    // extension, and the getter reads the names back from it.
    if (mDebugProcessNames == null){
        mDebugProcessNamesArray = pDebugProcessNamesArray;
    }
    else {
        mDebugProcessNames  = new ProcessNames(pDebugProcessNamesArray, getProcessFileExtension());
    }
  } //-- setDebugProcessNames()

  ProcessNames getDebugProcessNamesObject (){
      // May be null; in that case the names live only in the raw array.
      return mDebugProcessNames;
  }
  
  //---------------------------------------
  // Action error management
  //---------------------------------------

  //---------------------------------------
  /**
   * The list of <code>ActionErrorController</code>s managed by this service.
   */
  List mActionErrorControllers;

  //---------------------------------------
  /**
   * The list of <code>ActionErrorListener</code>s managed by this service.
   */
  List mActionErrorListeners;

  //---------------------------------------
  /**
   * Add an <code>ActionErrorController</code>.
   */
  public void addActionErrorController (ActionErrorController pController)
  {
    // The list is created on first add. The same controller can be added twice and is then called
    // once per registration.
    if (mActionErrorControllers == null) mActionErrorControllers  = new ArrayList();
    mActionErrorControllers.add(pController);
  } //-- addActionErrorController()

  //---------------------------------------
  /**
   * Removes an <code>ActionErrorController</code>.
   */
  public void removeActionErrorController (ActionErrorController pController)
  {
    // Removes a single registration. Nothing happens if none was ever added.
    if (mActionErrorControllers != null) mActionErrorControllers.remove(pController);
  } //-- removeActionErrorController()

  //---------------------------------------
  /**
   * Returns all of the current active <code>ActionErrorController</code>.
   */
  public ActionErrorController[] getActionErrorControllers ()
  {
    if (mActionErrorControllers == null) return new ActionErrorController[0];
    // toArray returns a new array, so changing it does not change the registrations. It is empty
    // before the first add.
    return (ActionErrorController[])mActionErrorControllers.toArray(new ActionErrorController[0]);
  } //-- getActionErrorControllers()

  //---------------------------------------
  /**
   * Returns the number of active <code>ActionErrorController</code>.
   */
  public int getActionErrorControllerCount ()
  {
    // Zero before the first add.
    return mActionErrorControllers == null ? 0 : mActionErrorControllers.size();
  } //-- getActionErrorControllerCount()

  //---------------------------------------
  /**
   * Add an <code>ActionErrorListener</code>.
   */
  public void addActionErrorListener (ActionErrorListener pListener)
  {
    // Created on first add; duplicates are kept, and each copy is notified.
    if (mActionErrorListeners == null) mActionErrorListeners  = new ArrayList();
    mActionErrorListeners.add(pListener);
  } //-- addActionErrorListener()

  //---------------------------------------
  /**
   * Removes an <code>ActionErrorListener</code>.
   */
  public void removeActionErrorListener (ActionErrorListener pListener)
  {
    if (mActionErrorListeners != null) mActionErrorListeners.remove(pListener);
  } //-- removeActionErrorListener()

  //---------------------------------------
  /**
   * Returns all of the current active <code>ActionErrorListener</code>.
   */
  public ActionErrorListener[] getActionErrorListeners ()
  {
    if (mActionErrorListeners == null) return new ActionErrorListener[0];
    // Returns a new array, empty before the first add.
    return (ActionErrorListener[])mActionErrorListeners.toArray(new ActionErrorListener[0]);
  } //-- getActionErrorListeners()

  //---------------------------------------
  /**
   * Returns the number of active <code>ActionErrorListener</code>.
   */
  public int getActionErrorListenerCount ()
  {
    return mActionErrorListeners == null ? 0 : mActionErrorListeners.size();
  } //-- getActionErrorListenerCount()

  //---------------------------------------
  /**
   * Sends a <code>ActionErrorEvent</code> to each registered <code>ActionErrorController</code>
   * and <code>ActionErrorListener</code>.  The pException is updated if one of the controllers
   * changes the action error response code.
   */
  void sendActionErrorEvent (String pProcessName,
                             String pSegmentName,
                             TransitionAction pAction,
                             ActionException pException)
    throws ProcessException
  {
    // Create the event ahead of time so that each listener gets the same event value
    ActionErrorEvent event  = new ActionErrorEvent(pProcessName, pSegmentName, pAction.getElementId(), 
                                                   pException);
    // Force each controller handle the event in turn.  If the error response has
    // changed send it off to the ActionException and use the new error response
    // for the notification of the listeners.
    int errorResponse  = pException.getErrorResponse();
    if (mActionErrorControllers != null) {
      // The count is read once, before the loop starts.
      int numControllers  = getActionErrorControllerCount();
      for (int i = 0; i < numControllers; ++i) {
        ActionErrorController controller  = (ActionErrorController)mActionErrorControllers.get(i);
        int newErrorResponse  = controller.actionError(event);
        // Each controller is compared against the response left by the previous one. When several
        // controllers change it, the last differing one wins, and that value is in pException
        // before any listener runs.
        if (newErrorResponse != errorResponse) {
          pException.setErrorResponse(newErrorResponse);
          errorResponse = newErrorResponse;
        }
       }
    }
    // Listeners run only after every controller, and all receive the same event instance. They
    // therefore see the final response through the exception it carries.
    if (mActionErrorListeners != null) {
      int numListeners  = getActionErrorListenerCount();
      for (int i = 0; i < numListeners; ++i) {
        ActionErrorListener listener  = (ActionErrorListener)mActionErrorListeners.get(i);
        listener.actionError(event);
      }
    }
  } //-- sendActionErrorEvent()

  //---------------------------------------
  // Process update management
  //---------------------------------------

  //---------------------------------------
  /**
   * The list of <code>ProcessUpdateListener</code>s managed by this service.
   */
  List mProcessUpdateListeners;

  //---------------------------------------
  /**
   * Add an <code>ProcessUpdateListener</code>.
   */
  public void addProcessUpdateListener (ProcessUpdateListener pListener)
  {
    // Created on first add; duplicates are kept, and each copy is notified.
    if (mProcessUpdateListeners == null) mProcessUpdateListeners  = new ArrayList();
    mProcessUpdateListeners.add(pListener);
  } //-- addProcessUpdateListener()

  //---------------------------------------
  /**
   * Removes an <code>ProcessUpdateListener</code>.
   */
  public void removeProcessUpdateListener (ProcessUpdateListener pListener)
  {
    if (mProcessUpdateListeners != null) mProcessUpdateListeners.remove(pListener);
  } //-- removeProcessUpdateListener()

  //---------------------------------------
  /**
   * Returns all of the current active <code>ProcessUpdateListener</code>.
   */
  public ProcessUpdateListener[] getProcessUpdateListeners ()
  {
    if (mProcessUpdateListeners == null) return new ProcessUpdateListener[0];
    // Returns a new array, empty before the first add.
    return (ProcessUpdateListener[])mProcessUpdateListeners.toArray(new ProcessUpdateListener[0]);
  } //-- getProcessUpdateListeners()

  //---------------------------------------
  /**
   * Returns the number of active <code>ProcessUpdateListener</code>.
   */
  public int getProcessUpdateListenerCount ()
  {
    return mProcessUpdateListeners == null ? 0 : mProcessUpdateListeners.size();
  } //-- getProcessUpdateListenerCount()

  //---------------------------------------
  /**
   * Sends a <code>ProcessUpdateEvent</code> to each registered <code>ProcessUpdateListener</code>.
   */
  protected void sendProcessUpdateEvent (String pProcessName,
                                         int pUpdateType)
  {
    sendProcessUpdateEvent(pProcessName, pUpdateType, (Map)null);
  } //-- sendProcessUpdateEvent()

  //---------------------------------------
  /**
   * Sends a <code>ProcessUpdateEvent</code> to each registered <code>ProcessUpdateListener</code>.
   */
  protected void sendProcessUpdateEvent (String pProcessName,
                                         int pUpdateType,
                                         Map pProcessAttributes)
  {
    // The event is built even when no listeners are registered. The two-argument overload passes
    // null attributes.
    ProcessUpdateEvent event  = new ProcessUpdateEvent(pProcessName, pUpdateType, pProcessAttributes);
    if (mProcessUpdateListeners != null) {
      int numListeners  = getProcessUpdateListenerCount();
      for (int i = 0; i < numListeners; ++i) {
        ProcessUpdateListener listener  = (ProcessUpdateListener)mProcessUpdateListeners.get(i);
        listener.processUpdate(event);
      }
    }
  } //-- sendProcessUpdateEvent()

  //---------------------------------------
  /**
   * Returns the <code>ClientLockManager</code> that is used to coordinate
   * processing amongst servers.
   */
  public ClientLockManager getLockManager ()
  {
    return mLockManager;
  } //-- getLockManager()

  //---------------------------------------
  /**
   * Sets the <code>ClientLockManager</code> that is used to coordinate
   * processing amongst servers.
   */
  public void setLockManager (ClientLockManager pLockManager)
  {
    mLockManager  = pLockManager;
  } //-- setLockManager()

  //---------------------------------------
  /**
   * Returns the <code>Scheduler</code> used to schedule jobs.
   **/
  public Scheduler getScheduler () 
  {
    return mScheduler;
  } //-- getScheduler()

  //---------------------------------------
  /** 
   * Sets the <code>Scheduler</code> used to schedule jobs.
   **/
  public void setScheduler (Scheduler pScheduler)
  {
    mScheduler  = pScheduler;
  } //-- setScheduler()

  //---------------------------------------
  /**
   * Returns the <code>Schedule</code> that specifies when migration cleanup
   * will be run.
   */
  public Schedule getMigrationCleanupSchedule ()
  {
    return mMigrationCleanupSchedule;
  } //-- getMigrationCleanupSchedule()

  //---------------------------------------
  /**
   * Sets the <code>Schedule</code> that specifies when migration cleanup
   * will be run.
   */
  public void setMigrationCleanupSchedule (Schedule pSchedule)
  {
    mMigrationCleanupSchedule = pSchedule;
  } //-- setMigrationCleanupSchedule()

  //---------------------------------------
  // Edit only mode
  //---------------------------------------
  /**
   * Edit only mode flag. Stays null until set; only the first call to
   * setEditOnlyMode() takes effect, and isEditOnlyMode() returns false while unset.
   */
  private Boolean mEditOnlyMode = null;

  static {
    // Runs once when the class is loaded, before any instance exists, so the mapper is in place
    // for every instance.
    DynamicBeans.registerPropertyMapper(TestMessageBean.class, new TestMessageBeanPropertyMapper());
  }

  public void setEditOnlyMode(boolean pEditOnlyMode) {
    if (null == mEditOnlyMode) {
      // The boolean is autoboxed, so this stores TRUE exactly when pEditOnlyMode is true.
      mEditOnlyMode = Boolean.TRUE.equals(pEditOnlyMode);
    }
  }

  /**
   * Returns true if currently in EditOnly Mode.
   */
  public boolean isEditOnlyMode() {
    // Unboxes the stored flag; an unset flag reads as false.
    return (null == mEditOnlyMode) ? false : mEditOnlyMode;
  }

  // Return the process info for the named process.  Throw an exception if
  // the process name isn't valid.
  //---------------------------------------
  public ProcessInfo getProcessInfo (String pProcessName)
    throws ProcessException
  {
    ProcessInfo processInfo = (ProcessInfo) mProcessInfos.get(pProcessName);

    // Unknown names throw rather than return null, so callers can use the result directly.
    if (processInfo == null) {
      Object params[] = { pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceUnknownProcess",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return processInfo;
  } //-- getProcessInfo()

  // Return the template info for the named template.  Throw an exception if
  // the template name isn't valid.
  //---------------------------------------
  TemplateInfo getTemplateInfo (String pTemplateName)
    throws ProcessException
  {
    TemplateInfo templateInfo = (TemplateInfo) mTemplateInfos.get(pTemplateName);

    // Unknown template names throw rather than return null.
    if (templateInfo == null) {
      Object params[] = { pTemplateName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceUnknownTemplate",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return templateInfo;
  } //-- getTemplateInfo()

  // Return the modification time for the named process.
  //---------------------------------------
  long getModificationTime (String pProcessName)
    throws ProcessException
  {
    // Throws for an unknown process before the time is read.
    ProcessInfo processInfo  = getProcessInfo(pProcessName);
    return processInfo.getModificationTime();
  } //-- getModificationTime()

  // Return the segment info for the named process/segment.
  //---------------------------------------
  SegmentInfo getSegmentInfo(String pProcessName, String pSegmentName)
    throws ProcessException
  {
    ProcessInfo processInfo  = getProcessInfo(pProcessName);
    SegmentInfo segmentInfo = processInfo.getSegmentInfo(pSegmentName);

    // An unknown process fails in getProcessInfo first. Only a known process with an unknown
    // segment reaches this check.
    if (segmentInfo == null) {
      Object params[] = { pSegmentName, pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceUnknownSegment",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return segmentInfo;
  } //-- getSegmentInfo()

  // Returns the retainAfterStop value for the named process/segment.
  //---------------------------------------
  boolean getRetainAfterStop (String pProcessName, String pSegmentName)
    throws ProcessException
  {
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    return segmentInfo.getRetainAfterStop();
  } //-- getRetainAfterStop()

  // Returns the list of migration times for the named process/segment.
  //---------------------------------------
  List getMigrationTimes (String pProcessName, String pSegmentName)
    throws ProcessException
  {
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    return segmentInfo.getMigrationTimes();
  } //-- getMigrationTimes()

  // Returns true if the supplied time is a migration time for the named process/segment.
  //---------------------------------------
  boolean isMigrationTime (String        pProcessName,
                           String        pSegmentName,
                           long          pModificationTime)
    throws ProcessException
  {
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    return segmentInfo.isMigrationTime(pModificationTime);
  } //-- isMigrationTime()

  // Returns the state machine for the named process/segment/migration.
  //---------------------------------------
  StateMachine getMigrationStateMachine (String pProcessName,
                                         String pSegmentName,
                                         long   pModificationTime)
    throws ProcessException
  {
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    StateMachine stateMachine = segmentInfo.getMigrationStateMachine(pModificationTime);
    // No machine is kept for this time, so it is neither current nor a known migration. An error
    // is raised here rather than falling back to the current definition.
    if (stateMachine == null) {
      Object params[] = { pSegmentName, Long.toString(pModificationTime), pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceNoMigrationStateMachine",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return stateMachine;
  } //-- getMigrationStateMachine()

  // Returns the state machine for the named process/segment.
  //---------------------------------------
  StateMachine getStateMachine (String pProcessName,
                                String pSegmentName,
                                long   pModificationTime)
    throws ProcessException
  {
    // If the modification time is no migration (-1) or supplied time matches current time
    // use the current local definition.  If the modification time is different but from a
    // migration supply that state machine.
    if ((pModificationTime != -1L) &&
        (getModificationTime(pProcessName) != pModificationTime)) {
      // -1 means the caller is not tied to a migration. A time that differs from the process's
      // current modification time selects the state machine kept for that migration. E.g. with
      // current time 2000, a supplied 1500 uses the migration machine for 1500, while 2000 or -1
      // both use the current definition.
      return getMigrationStateMachine(pProcessName, pSegmentName, pModificationTime);
    }
    // Reached for -1, or for a time equal to the current modification time.
    SegmentInfo segmentInfo = getSegmentInfo(pProcessName, pSegmentName);
    return segmentInfo.getStateMachine();
  } //-- getStateMachine()

  // Returns the waiting state of the named state for the named process/segment/migration.
  //---------------------------------------
  WaitingState getProcessWaitingState (String pProcessName,
                                       String pSegmentName,
                                       String pStateId,
                                       long   pModificationTime)
    throws ProcessException
  {
    StateMachine stateMachine    = getStateMachine(pProcessName, pSegmentName, pModificationTime);
    State state                  = stateMachine.getState(pStateId);

    if (state == null) {
      // The state id must exist in the machine chosen for this modification time, which may be a
      // migration machine rather than the current one.
      Object params[] = { pStateId, pSegmentName, pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidStateId",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    // A state that exists but is not a waiting state gets its own message, distinct from an
    // unknown id.
    if (!(state instanceof WaitingState)) {
      Object params[] = { pStateId, pSegmentName, pProcessName };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidWaitingStateId",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return (WaitingState)state;
  } //-- getProcessWaitingState()

  // Returns the scheduled transition of the named state for the named process/segment/schedule id.
  //---------------------------------------
  Transition getProcessScheduleTransition (TimerMessage pMessageBean)
    throws ProcessException
  {
    // -1 resolves the transition against the current definition rather than a migration.
    return getProcessScheduleTransition(pMessageBean, -1L);
  } //-- getProcessScheduleTransition()

  // Returns the scheduled transition of the named state for the named process/segment/schedule id/migration time.
  //---------------------------------------
  Transition getProcessScheduleTransition (TimerMessage pMessageBean,
                                           long         pModificationTime)
    throws ProcessException
  {
    String processName  = pMessageBean.getProcessName();
    String segmentName  = pMessageBean.getSegmentName();
    String state        = pMessageBean.getState();
    Schedule            schedule     = pMessageBean.getSchedule();
    WaitingState        waitState    = getProcessWaitingState(processName, segmentName, state, pModificationTime);

    Transition transition   = waitState.getScheduleTransition(schedule);
    // The message's schedule must be one the waiting state defines. Otherwise the error names the
    // state, process, segment and schedule.
    if (transition == null) {
      Object params[] = { state, processName, segmentName, schedule };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidScheduleForState",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return transition;
  } //-- getProcessScheduleTransition()

  // Returns the individual event transition of the named state for the named process/segment/event type.
  //---------------------------------------
  Transition getProcessIndividualEventTransition (String pProcessName,
                                                  String pSegmentName,
                                                  String pState,
                                                  String pEventType)
    throws ProcessException
  {
    // Individual event transitions always resolve against the current definition; no migration
    // time is accepted.
    WaitingState waitState = getProcessWaitingState(pProcessName, pSegmentName, pState, -1L);

    Transition transition   = waitState.getIndividualEventTransition(pEventType);
    if (transition == null) {
      Object params[] = { pState, pProcessName, pSegmentName, pEventType };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidIndividualEventTypeForState",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return transition;
  } //-- getProcessIndividualEventTransition()

  // Returns the global event transition of the named state for the named process/segment/event type.
  //---------------------------------------
  Transition getProcessGlobalEventTransition (String pProcessName,
                                              String pSegmentName,
                                              String pState,
                                              String pEventType)
    throws ProcessException
  {
    // -1 resolves against the current definition.
    return getProcessGlobalEventTransition(pProcessName, pSegmentName, pState, pEventType, -1L);
  } //-- getProcessGlobalEventTransition()

  // Returns the global event transition of the named state for the named process/segment/migration/event type.
  //---------------------------------------
  Transition getProcessGlobalEventTransition (String pProcessName,
                                              String pSegmentName,
                                              String pState,
                                              String pEventType,
                                              long   pModificationTime)
    throws ProcessException
  {
    WaitingState waitState = getProcessWaitingState(pProcessName, pSegmentName, pState, pModificationTime);

    Transition transition   = waitState.getGlobalEventTransition(pEventType);
    if (transition == null) {
      Object params[] = { pState, pProcessName, pSegmentName, pEventType };
      throw new ProcessException
        (ResourceUtils.getMsgResource("processManagerServiceInvalidGlobalEventTypeForState",
                                      "atg.process.ProcessResources", sResourceBundle, params));
    }
    return transition;
  } //-- getProcessGlobalEventTransition()

  // Return the state for the transition.
  //---------------------------------------
  static String getProcessTransitionStateId (String pSourceStateId, Transition pTransition)
  {
    // The result is split again by getProcessSourceStateId at the first "_"; e.g. a state id "w1"
    // with transition id "t4" yields "w1_t4".
    return pSourceStateId + "_" + pTransition.getId();
  } //-- getProcessTransitionStateId()

  // Return the source state for the transition state.  If the source state
  // has no transition then the transitionState will only be the source state.
  //---------------------------------------
  static String getProcessSourceStateId (String pTransitionStateId)
  {
    // getProcessTransitionStateId joins ids as source + "_" + transition id, so this splits at the
    // first underscore; e.g. "s3_t2" gives back "s3". The round trip only holds while source state
    // ids contain no underscore, since "a_b_t2" would give "a".
    int sep = pTransitionStateId.indexOf("_");
    // An id without a separator is taken to be a bare source state id and is returned unchanged.
    if (sep == -1) // No transition, return TransitionState any way
      return pTransitionStateId;
    return pTransitionStateId.substring(0, sep);
  } //-- getProcessSourceStateId()

  // Return the action configuration for the action with the supplied name, or null
  // if the name doesn't exist in the table.
  //---------------------------------------
  Object getActionConfiguration (String pActionName)
  {
    return mActionConfigurationMap.get(pActionName);
  } //-- getActionConfiguration()
  
  // Return the action error response for the action with the supplied name.
  //---------------------------------------
  int getActionErrorResponse (String pActionName)
  {
    // Only valid for action names that have an entry. A missing name casts null, and unboxing it
    // throws NullPointerException rather than a ProcessException.
    return ((Integer)mActionErrorResponseMap.get(pActionName)).intValue();
  } //-- getActionErrorResponse()
  
  // Return the action execution policy for the action with the supplied name.
  //---------------------------------------
  int getActionExecutionPolicy (String pActionName)
  {
    // Same rule as getActionErrorResponse: the name must have an entry, or unboxing null throws
    // NullPointerException.
    return ((Integer)mActionExecutionPolicyMap.get(pActionName)).intValue();
  } //-- getActionExecutionPolicy()
  
  //---------------------------------------
  ProcessExecutionContextImpl createIndividualExecutionContext (String pMessageType, 
                                                            Serializable pMessageBean,
                                                            boolean     pGetSubject)
    throws ProcessException
  {
    DynamoHttpServletRequest  request  = ServletUtil.getCurrentRequest();
    DynamoHttpServletResponse response = ServletUtil.getCurrentResponse();
    RepositoryItem            subject  = null;
    Site                      site     = null;
    // The site is optional. With no site finder, or when its lookup throws, the context is built
    // with a null site and only a warning is logged.
    if (getSiteFinder() != null){
      try{
        site = getSiteFinder().getSite(pMessageBean);
      }catch (BeanPropertyFinderException exc){
        if (isLoggingWarning()){logWarning(exc);}
      }
    }
    // With pGetSubject false the context carries a null subject. With it true, a missing subject
    // is an error rather than a null subject.
    if (pGetSubject) {
      subject = getSubjectFinder().getSubject(pMessageType, pMessageBean);
      if (subject == null) {
        Object params[] = { pMessageBean.toString() };
        throw new ProcessException
          (ResourceUtils.getMsgResource("processManagerServiceNoSubjectForIndividualContext",
                                        "atg.process.ProcessResources", sResourceBundle, params));
      }
    }
    // The instance argument is null here, and the request and response are taken from the current
    // thread.
    ProcessExecutionContextImpl context  = new ProcessExecutionContextImpl(true, null, subject, 
                                                                       pMessageType, pMessageBean, 
                                                                       request, response, this, site);
    if (isLoggingDebug() && isLoggingDebugMessages()) logDebugMessage("created individual execution context "+context);
    return context;
  } //-- createIndividualExecutionContext()

  //---------------------------------------
  ProcessExecutionContextImpl createIndividualExecutionContext (RepositoryItem pIndividualInstance,
                                                                String         pMessageType,
                                                                InstanceTimerMessage bean)
    throws ProcessException
  {
    RepositoryItem subject  = getSubject(pIndividualInstance);
    // Contexts built from a stored instance carry no request, response or site.
    ProcessExecutionContextImpl context  = new ProcessExecutionContextImpl(true, pIndividualInstance, subject, pMessageType, bean, null, null, this, null);
    if (isLoggingDebug() && isLoggingDebugProcess(pIndividualInstance)){
      logDebugProcess(pIndividualInstance,
                      "created individual execution context " + context);
    }
    return context;
  } //-- createIndividualExecutionContext()

  //---------------------------------------
  ProcessExecutionContextImpl[] createIndividualExecutionContexts (RepositoryItem[] pIndividualInstances,
                                                           String         pMessageType,
                                                           BatchTimerMessage bean)
    throws ProcessException
  {
    // Builds one context per instance in the same order, all sharing the same batch bean. An empty
    // input gives an empty array, and the debug log can still report zero contexts.
    ProcessExecutionContextImpl[] contexts  = new ProcessExecutionContextImpl[pIndividualInstances.length];
    for (int i = 0; i < pIndividualInstances.length; ++i) {
      RepositoryItem subject  = getSubject(pIndividualInstances[i]);
      contexts[i]  = new ProcessExecutionContextImpl(true, pIndividualInstances[i], subject, pMessageType, bean, null, null, this, null);
    }
    if (isLoggingDebug() && isLoggingDebugProcess(pIndividualInstances)){
      logDebugProcess(pIndividualInstances,
                       "created " + pIndividualInstances.length + " individual execution contexts for batch timer message " + bean);
    }
    return contexts;
  } //-- createIndividualExecutionContexts()


}
