package atg.workflow.servlet;

import atg.core.util.ResourceUtils;
import atg.droplet.DropletException;
import atg.droplet.TransactionalFormHandler;
import atg.nucleus.ServiceException;
import atg.process.ProcessException;
import atg.process.ProcessWaitState;
import atg.process.action.ActionConstants;
import atg.process.action.ActionException;
import atg.repository.MutableRepository;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.RequestLocale;
import atg.userdirectory.DirectoryPrincipal;
import atg.workflow.ActorAccessException;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.TaskDescriptor;
import atg.workflow.TaskInfo;
import atg.workflow.TaskInfoFactory;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowManagerImpl;
import atg.workflow.WorkflowView;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;

/**
 *
 * This is the base form handler for handling tasks.  It allows
 * the setting of task owners and priorities, claiming and releasing
 * tasks, and firing outcomes.
 * Subclasses can add properties for updating the task subject.
 * The subject can be updated at the same time as task manipulations
 * are performed, when UpdateSubjectOnSubmit is true.  This is done
 * through a WorkflowTaskFormSubject (or a subclass named by
 * SubjectClassName), whose handleUpdate() method is called to update
 * the properties on the task subject with the values submitted in
 * the form.
 *
 */
public class WorkflowTaskFormHandler
  extends TransactionalFormHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/servlet/WorkflowTaskFormHandler.java#2 $$Change: 651448 $";

  static final String RESOURCE_BUNDLE_NAME =
    "atg.workflow.servlet.WorkflowServletResources";
  /**
   * Loaded once at class initialization in the licensed default locale, for log messages that have
   * no request to take a locale from.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
                RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // property: WorkflowManager

  /**
   * The workflow manager used to access workflows and task info.  This is required.
   */
  WorkflowManagerImpl mWorkflowManager;

  /**
   * Return the WorkflowManager.
   */
  public WorkflowManager getWorkflowManager() { return mWorkflowManager; }

  /**
   * Set the WorkflowManager.
   */
  public void setWorkflowManager(WorkflowManager pWorkflowManager) {
    // The field is typed as WorkflowManagerImpl, so any other WorkflowManager implementation fails
    // here with a ClassCastException when the property is set. All later workflow manager calls go
    // through this field.
    mWorkflowManager = (WorkflowManagerImpl)pWorkflowManager; }

  //-------------------------------------
  // property: WorkflowView

  /**
   * The workflow view used to manipulate tasks.
   */
  WorkflowView mWorkflowView;

  /**
   * Return the WorkflowView.
   */
  public WorkflowView getWorkflowView() { return mWorkflowView; }

  /**
   * Set the WorkflowView.
   */
  public void setWorkflowView(WorkflowView pWorkflowView) {
    mWorkflowView = pWorkflowView; }

  //-------------------------------------
  // property: SubjectRepository

  /**
   * The repository holding the task subjects.
   */
  MutableRepository mSubjectRepository;

  /**
   * Return the subject repository.
   */
  public MutableRepository getSubjectRepository() { return mSubjectRepository; }

  /**
   * Set the subject repository.
   */
  public void setSubjectRepository(MutableRepository pSubjectRepository) {
    mSubjectRepository = pSubjectRepository; }

  //-------------------------------------
  // property: SubjectType

  /**
   * The repository item descriptor name for the subject's type.
   */
  String mSubjectType;

  /**
   * Return the subject repository item descriptor name.
   */
  public String getSubjectType() { return mSubjectType; }

  /**
   * Set the subject repository item descriptor name.
   */
  public void setSubjectType(String pSubjectType) {
    mSubjectType = pSubjectType; }

  //-------------------------------------
  // property: ProcessName

  /**
   * The process name of the task.
   */
  String mProcessName;

  /**
   * Return the process name.
   */
  public String getProcessName() { return mProcessName; }

  /**
   * Set the process name.
   */
  public void setProcessName(String pProcessName) {
    // The cached descriptor and task info were both looked up using the process name, so they are
    // dropped and rebuilt lazily. The subject does not depend on it and is kept.
    mProcessName = pProcessName;
    mTaskDescriptor = null;
    mTaskInfo = null;
  }

  //-------------------------------------
  // property: SegmentName

  /**
   * The segment name of the task.  By default, this is
   * "main".
   */
  String mSegmentName = "main";

  /**
   * Return the segment name.
   */
  public String getSegmentName() { return mSegmentName; }

  /**
   * Set the segment name.  This defaults to
   * "main".
   */
  public void setSegmentName(String pSegmentName) {
    // Same rule as setProcessName, because the segment name is part of the descriptor lookup.
    mSegmentName = pSegmentName;
    mTaskDescriptor = null;
    mTaskInfo = null;
  }

  //-------------------------------------
  // property: SubjectId

  /**
   * The repository item Id of the subject of the task.
   */
  String mSubjectId;

  /**
   * Return the subject's repository Id.
   */
  public String getSubjectId() { return mSubjectId; }

  /**
   * Set the subject's repository Id.
   */
  public void setSubjectId(String pSubjectId) {
    // The subject id keys the task info and the subject object but not the descriptor, so only
    // those two are dropped.
    mSubjectId = pSubjectId;
    mTaskInfo = null;
    mSubject = null;
  }

  //-------------------------------------
  // property: TaskElementId

  /**
   * The element Id of the task in the workflow.
   */
  String mTaskElementId;

  /**
   * Return the task element Id.
   */
  public String getTaskElementId() { return mTaskElementId; }

  /**
   * Set the task element Id.
   */
  public void setTaskElementId(String pTaskElementId) {
    // The element id selects the descriptor within the workflow, so the descriptor and the task
    // info built from it are dropped.
    mTaskElementId = pTaskElementId;
    mTaskDescriptor = null;
    mTaskInfo = null;
  }

  //-------------------------------------
  // property: TaskDescriptor

  /**
   * The descriptor of the task, looked up lazily from the
   * workflow descriptor.
   */
  TaskDescriptor mTaskDescriptor;

  /**
   * Return the TaskDescriptor.
   */
  public TaskDescriptor getTaskDescriptor() {
    // The lookup runs only once process name, segment name and element id are all set. Until then,
    // or when the workflow or task is not found, null is returned and nothing is cached, so the
    // lookup is retried on the next call.
    if (mTaskDescriptor == null &&
        mProcessName != null &&
        mSegmentName != null &&
        mTaskElementId != null) {
      WorkflowDescriptor workflowDescriptor =
        mWorkflowManager.getWorkflowDescriptor(mProcessName, mSegmentName);
      if (workflowDescriptor != null) {
        mTaskDescriptor =
          workflowDescriptor.getTaskByElementId(mTaskElementId);
      }
    }
    return mTaskDescriptor;
  }

  /**
   * Return the TaskOutcomeDescriptors.
   */
  public List getOutcomeDescriptors() {
    TaskDescriptor taskDescriptor = getTaskDescriptor();
    // Returns null, not an empty list, when no descriptor can be resolved.
    return taskDescriptor == null ? null : taskDescriptor.getOutcomes();
  }

  //-------------------------------------
  // property: TaskInfo

  /**
   * The TaskInfo object associated with this task.  It will
   * be initialized lazily.
   */
  TaskInfo mTaskInfo;

  /**
   * Return the TaskInfo.
   */
  public TaskInfo getTaskInfo() {
    // Needs both a subject id and a resolvable descriptor; otherwise null is returned and nothing
    // is cached.
    if (mTaskInfo == null &&
        mSubjectId != null) {
      TaskDescriptor taskDescriptor = getTaskDescriptor();
      if (taskDescriptor != null) {
        mTaskInfo =
          mWorkflowManager.getWorkflowSubjectAccess().getTaskInfo(
            mSubjectId, taskDescriptor);
        // No stored task info exists for this subject yet. A fresh one is built from the
        // descriptor, so callers still get an object for a task that has no saved state.
        if (mTaskInfo == null) {
          mTaskInfo = TaskInfoFactory.createTaskInfo(
            taskDescriptor, mWorkflowManager);
          mTaskInfo.setSubjectId(mSubjectId);
        }
        // The active flag is only ever raised here. It is set when at least one process instance
        // for the subject waits at this task's wait state, and left at its default otherwise. A
        // ProcessException is logged, and the task info is still cached and returned without the
        // flag.
        try {
          ProcessWaitState waitState = taskDescriptor.getWaitState();
          Collection workflowInstances =
            mWorkflowManager.getProcessManager().getProcessInstanceInfos(
              mSubjectId, new ProcessWaitState[] {waitState});
          if (!workflowInstances.isEmpty()) {
            mTaskInfo.setActive(true);
          }
        }
        catch(ProcessException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }
      }
    }
    return mTaskInfo;
  }

  //-------------------------------------
  // property: SubjectClassName

  /**
   * The class name of the subject.  The class must be
   * derived from WorkflowTaskFormSubject.
   */
  String mSubjectClassName = WorkflowTaskFormSubject.class.getName();

  /**
   * Return the name of the subject class.
   */
  public String getSubjectClassName() { return mSubjectClassName; }

  /**
   * Set the name of the subject class.  The class name
   * must be the fully-qualified name.
   */
  public void setSubjectClassName(String pSubjectClassName) {
    mSubjectClassName = pSubjectClassName;
  }

  //-------------------------------------
  // property: Subject

  /**
   * The specific subject of the task.  It is not set directly in
   * a form, but may be used by sub-classes for storing values
   * submitted by the form.
   */
  WorkflowTaskFormSubject mSubject;

  /**
   * Return the subject.
   */
  public WorkflowTaskFormSubject getSubject() {
    // The subject is created at most once per subject id. On a class loading or instantiation
    // failure the error is logged and null is returned; nothing is cached, so the next call tries
    // again.
    if (mSubject == null &&
        mSubjectId != null) {
      try {
        mSubject = createSubject();
        // createSubject returns null when the named class is not a WorkflowTaskFormSubject.
        if (mSubject != null) {
          initializeSubject(mSubject);
        }
      }
      catch (ClassNotFoundException e) {
        if (isLoggingError()) {
          logError(e);
        }
        return null;
      }
      catch (InstantiationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
      catch (IllegalAccessException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
    return mSubject;
  }

  //-------------------------------------
  // property: UpdateSubjectOnSubmit

  /**
   * This property is set to true if the subject
   * should be updated when one of the submit
   * methods in this handler are called.
   */
  boolean mUpdateSubjectOnSubmit = false;

  /**
   * Return UpdateSubjectOnSubmit.
   */
  public boolean getUpdateSubjectOnSubmit() {
    return mUpdateSubjectOnSubmit; }

  /**
   * Set UpdateSubjectOnSubmit.  This determines
   * if the subject should be updated before a
   * submit method executes.
   */
  public void setUpdateSubjectOnSubmit(boolean pUpdateSubjectOnSubmit) {
    mUpdateSubjectOnSubmit = pUpdateSubjectOnSubmit; }

  //-------------------------------------
  // property: NewPriority

  /**
   * The new task priority.
   */
  int mNewPriority = 0;

  /**
   * Return the new task priority.
   */
  public int getNewPriority() {
    return mNewPriority; }

  /**
   * Set the new task priority.
   */
  public void setNewPriority(int pNewPriority) {
    mNewPriority = pNewPriority; }

  //-------------------------------------
  // property: NewOwnerName

  /**
   * The login name of the new task owner.
   */
  String mNewOwnerName;

  /**
   * Return the new owner's login name.
   */
  public String getNewOwnerName() {
    return mNewOwnerName; }

  /**
   * Set the new owner's login name.
   */
  public void setNewOwnerName(String pNewOwnerName) {
    mNewOwnerName = pNewOwnerName; }

  //-------------------------------------
  // property: OutcomeElementId

  /**
   * The element Id of the task outcome to fire.
   */
  String mOutcomeElementId;

  /**
   * Return the outcome element Id.
   */
  public String getOutcomeElementId() {
    return mOutcomeElementId; }

  /**
   * Set the outcome element Id.
   */
  public void setOutcomeElementId(String pOutcomeElementId) {
    mOutcomeElementId = pOutcomeElementId; }

  //-------------------------------------
  // property: SetTaskPrioritySuccessURL
  String mSetTaskPrioritySuccessURL;

  public String getSetTaskPrioritySuccessURL() {
    return mSetTaskPrioritySuccessURL; }
  public void setSetTaskPrioritySuccessURL(String pURL) {
    mSetTaskPrioritySuccessURL = pURL; }

  //-------------------------------------
  // property: SetTaskPriorityErrorURL
  String mSetTaskPriorityErrorURL;

  public String getSetTaskPriorityErrorURL() {
    return mSetTaskPriorityErrorURL; }
  public void setSetTaskPriorityErrorURL(String pURL) {
    mSetTaskPriorityErrorURL = pURL; }

  //-------------------------------------
  // property: SetTaskOwnerSuccessURL
  String mSetTaskOwnerSuccessURL;

  public String getSetTaskOwnerSuccessURL() {
    return mSetTaskOwnerSuccessURL; }
  public void setSetTaskOwnerSuccessURL(String pURL) {
    mSetTaskOwnerSuccessURL = pURL; }

  //-------------------------------------
  // property: SetTaskOwnerErrorURL
  String mSetTaskOwnerErrorURL;

  public String getSetTaskOwnerErrorURL() {
    return mSetTaskOwnerErrorURL; }
  public void setSetTaskOwnerErrorURL(String pURL) {
    mSetTaskOwnerErrorURL = pURL; }

  //-------------------------------------
  // property: ClaimTaskSuccessURL
  String mClaimTaskSuccessURL;

  public String getClaimTaskSuccessURL() {
    return mClaimTaskSuccessURL; }
  public void setClaimTaskSuccessURL(String pURL) {
    mClaimTaskSuccessURL = pURL; }

  //-------------------------------------
  // property: ClaimTaskErrorURL
  String mClaimTaskErrorURL;

  public String getClaimTaskErrorURL() {
    return mClaimTaskErrorURL; }
  public void setClaimTaskErrorURL(String pURL) {
    mClaimTaskErrorURL = pURL; }

  //-------------------------------------
  // property: ReleaseTaskSuccessURL
  String mReleaseTaskSuccessURL;

  public String getReleaseTaskSuccessURL() {
    return mReleaseTaskSuccessURL; }
  public void setReleaseTaskSuccessURL(String pURL) {
    mReleaseTaskSuccessURL = pURL; }

  //-------------------------------------
  // property: ReleaseTaskErrorURL
  String mReleaseTaskErrorURL;

  public String getReleaseTaskErrorURL() {
    return mReleaseTaskErrorURL; }
  public void setReleaseTaskErrorURL(String pURL) {
    mReleaseTaskErrorURL = pURL; }

  //-------------------------------------
  // property: FireOutcomeSuccessURL
  String mFireOutcomeSuccessURL;

  public String getFireOutcomeSuccessURL() {
    return mFireOutcomeSuccessURL; }
  public void setFireOutcomeSuccessURL(String pURL) {
    mFireOutcomeSuccessURL = pURL; }

  //-------------------------------------
  // property: FireOutcomeErrorURL
  String mFireOutcomeErrorURL;

  public String getFireOutcomeErrorURL() {
    return mFireOutcomeErrorURL; }
  public void setFireOutcomeErrorURL(String pURL) {
    mFireOutcomeErrorURL = pURL; }

  //-------------------------------------
  // Handler methods
  //-------------------------------------

  /**
   * This method handles a form on which the priority of the task is being set.
   * <p>
   * Form subclasses should not extend this method, but rather should
   * override the following methods:
   * <UL>
   *   <LI>{@link #preSetTaskPriority}
   *   <LI>{@link #setTaskPriority}
   *   <LI>{@link #postSetTaskPriority}
   *
   * </UL>
   * @param pRequest The request object
   * @param pResponse The response object
   */
  public boolean handleSetTaskPriority(DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    String successURL = getSetTaskPrioritySuccessURL();
    String errorURL   = getSetTaskPriorityErrorURL();

    // Each step is guarded by checkFormRedirect with no success URL, so these checks act only on
    // errors recorded so far. That includes errors from applying form properties and from the
    // previous step. Only the final call passes the success URL and settles the redirect for the
    // whole submission.
    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    preSetTaskPriority(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    setTaskPriority(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    postSetTaskPriority(pRequest, pResponse);

    return checkFormRedirect(successURL, errorURL, pRequest, pResponse);
  }

  /**
   * This method sets the task's priority.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void setTaskPriority(DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // Check if all required properties have been set
    if (getProcessName() == null) {
      addFormException(
        "taskFormNoProcessName", pRequest); }
    if (getSegmentName() == null) {
      addFormException(
        "taskFormNoSegmentName", pRequest); }
    if (getSubjectId() == null) {
      addFormException(
        "taskFormNoSubjectId", pRequest); }
    if (getTaskElementId() == null) {
      addFormException(
        "taskFormNoTaskElementId", pRequest); }
    // All missing properties are reported together before returning. The transaction is marked for
    // rollback, so changes made earlier in the same request, such as a subject update, are not
    // committed.
    if (getFormError()) {
      setRollbackTransaction(true);
      return; }

    try {
      if (isLoggingDebug()) {
        logDebug("setting task priority: " +
                 "processName=" + getProcessName() +
                 ", segmentName=" + getSegmentName() +
                 ", subjectId=" + getSubjectId() +
                 ", taskElementId=" + getTaskElementId() +
                 ", newPriority=" + getNewPriority()); }

      // NewPriority is 0 unless the form sets it, so a form without a priority field sends 0.
      getWorkflowView().setTaskPriority(
        getProcessName(),
        getSegmentName(),
        getSubjectId(),
        getTaskElementId(),
        getNewPriority());
    }
    catch (MissingWorkflowDescriptionException e) {
      // The two arguments fill the message pattern in this order: process name, then segment name.
      Object[] args = {getProcessName(), getSegmentName()};
      addFormException(
        "taskFormMissingWorkflow", args, e, pRequest);
      setRollbackTransaction(true);
    }
    catch (ActorAccessException e) {
      addFormException(
        "taskFormAccessDenied", e, pRequest);
      setRollbackTransaction(true);
    }
  }

  /**
   * This method performs additional processing before the priority is
   * set, such as updating the subject, if requested.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void preSetTaskPriority(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // The subject is updated before the task operation, so its errors can stop the operation at
    // the next check in the handle method.
    if (getUpdateSubjectOnSubmit()) {
      updateSubject(pRequest, pResponse); }
  }

  /**
   * This method can be overriden by a sub-class to perform any necessary post
   * processing after the task priority has been updated.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void postSetTaskPriority(DynamoHttpServletRequest pRequest,
                                     DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

  }

  /**
   * This method handles a form on which the owner of a task is being changed.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  public boolean handleSetTaskOwner(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    String successURL = getSetTaskOwnerSuccessURL();
    String errorURL   = getSetTaskOwnerErrorURL();

    // Same guarded order as handleSetTaskPriority: a check before each step, then the success
    // redirect.
    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    preSetTaskOwner(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    setTaskOwner(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    postSetTaskOwner(pRequest, pResponse);

    return checkFormRedirect(successURL, errorURL, pRequest, pResponse);
  }

  /**
   * This method sets the task's owner.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void setTaskOwner(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // Check if all required properties have been set
    if (getProcessName() == null) {
      addFormException(
        "taskFormNoProcessName", pRequest); }
    if (getSegmentName() == null) {
      addFormException(
        "taskFormNoSegmentName", pRequest); }
    if (getSubjectId() == null) {
      addFormException(
        "taskFormNoSubjectId", pRequest); }
    if (getTaskElementId() == null) {
      addFormException(
        "taskFormNoTaskElementId", pRequest); }
    if (getFormError()) {
      setRollbackTransaction(true);
      return; }

    try {
      if (isLoggingDebug()) {
        logDebug("setting task owner: " +
                 "processName=" + getProcessName() +
                 ", segmentName=" + getSegmentName() +
                 ", subjectId=" + getSubjectId() +
                 ", taskElementId=" + getTaskElementId() +
                 ", newOwnerName=" + getNewOwnerName()); }

      // Without an owner name, a null principal is passed to the view. The name is resolved
      // through the workflow manager only when it is present.
      DirectoryPrincipal newOwner =
        getNewOwnerName() == null ? null :
        mWorkflowManager.getDirectoryPrincipal(getNewOwnerName());

      getWorkflowView().setTaskOwner(
        getProcessName(),
        getSegmentName(),
        getSubjectId(),
        getTaskElementId(),
        newOwner);
    }
    catch (MissingWorkflowDescriptionException e) {
      Object[] args = {getProcessName(), getSegmentName()};
      addFormException(
        "taskFormMissingWorkflow", args, e, pRequest);
      setRollbackTransaction(true);
    }
    catch (ActorAccessException e) {
      addFormException(
        "taskFormAccessDenied", e, pRequest);
      setRollbackTransaction(true);
    }
  }

  /**
   * This method performs additional processing before the owner is
   * set, such as updating the subject, if requested.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void preSetTaskOwner(DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    if (getUpdateSubjectOnSubmit()) {
      updateSubject(pRequest, pResponse); }
  }

  /**
   * This method can be overriden by a sub-class to perform any necessary post
   * processing after the task owner has been updated.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void postSetTaskOwner(DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

  }

  /**
   * This method handles a form on which the task is being claimed.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  public boolean handleClaimTask(DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    String successURL = getClaimTaskSuccessURL();
    String errorURL   = getClaimTaskErrorURL();

    // Same guarded order as handleSetTaskPriority.
    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    preClaimTask(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    claimTask(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    postClaimTask(pRequest, pResponse);

    return checkFormRedirect(successURL, errorURL, pRequest, pResponse);
  }

  /**
   * This method claims (makes the current user the owner) of
   * the task.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void claimTask(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // Check if all required properties have been set
    if (getProcessName() == null) {
      addFormException(
        "taskFormNoProcessName", pRequest); }
    if (getSegmentName() == null) {
      addFormException(
        "taskFormNoSegmentName", pRequest); }
    if (getSubjectId() == null) {
      addFormException(
        "taskFormNoSubjectId", pRequest); }
    if (getTaskElementId() == null) {
      addFormException(
        "taskFormNoTaskElementId", pRequest); }
    if (getFormError()) {
      setRollbackTransaction(true);
      return; }

    try {
      if (isLoggingDebug()) {
        logDebug("claiming task: " +
                 "processName=" + getProcessName() +
                 ", segmentName=" + getSegmentName() +
                 ", subjectId=" + getSubjectId() +
                 ", taskElementId=" + getTaskElementId()); }

      getWorkflowView().claimTask(
        getProcessName(),
        getSegmentName(),
        getSubjectId(),
        getTaskElementId());
    }
    catch (MissingWorkflowDescriptionException e) {
      Object[] args = {getProcessName(), getSegmentName()};
      addFormException(
        "taskFormMissingWorkflow", args, e, pRequest);
      setRollbackTransaction(true);
    }
    catch (ActorAccessException e) {
      addFormException(
        "taskFormAccessDenied", e, pRequest);
      setRollbackTransaction(true);
    }
  }

  /**
   * This method performs additional processing before the task is
   * claimed, such as updating the subject, if requested.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void preClaimTask(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    if (getUpdateSubjectOnSubmit()) {
      updateSubject(pRequest, pResponse); }
  }

  /**
   * This method can be overriden by a sub-class to perform any necessary post
   * processing after the task has been claimed.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void postClaimTask(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

  }

  /**
   * This method handles a form on which the task is being released.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  public boolean handleReleaseTask(DynamoHttpServletRequest pRequest,
                                   DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    String successURL = getReleaseTaskSuccessURL();
    String errorURL   = getReleaseTaskErrorURL();

    // Same guarded order as handleSetTaskPriority.
    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    preReleaseTask(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    releaseTask(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    postReleaseTask(pRequest, pResponse);

    return checkFormRedirect(successURL, errorURL, pRequest, pResponse);
  }

  /**
   * This method releases the task owner.  After this
   * call, no one will own the task.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void releaseTask(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // Check if all required properties have been set
    if (getProcessName() == null) {
      addFormException(
        "taskFormNoProcessName", pRequest); }
    if (getSegmentName() == null) {
      addFormException(
        "taskFormNoSegmentName", pRequest); }
    if (getSubjectId() == null) {
      addFormException(
        "taskFormNoSubjectId", pRequest); }
    if (getTaskElementId() == null) {
      addFormException(
        "taskFormNoTaskElementId", pRequest); }
    if (getFormError()) {
      setRollbackTransaction(true);
      return; }

    try {
      if (isLoggingDebug()) {
        logDebug("releasing task: " +
                 "processName=" + getProcessName() +
                 ", segmentName=" + getSegmentName() +
                 ", subjectId=" + getSubjectId() +
                 ", taskElementId=" + getTaskElementId()); }

      getWorkflowView().releaseTask(
        getProcessName(),
        getSegmentName(),
        getSubjectId(),
        getTaskElementId());
    }
    catch (MissingWorkflowDescriptionException e) {
      Object[] args = {getProcessName(), getSegmentName()};
      addFormException(
        "taskFormMissingWorkflow", args, e, pRequest);
      setRollbackTransaction(true);
    }
    catch (ActorAccessException e) {
      addFormException(
        "taskFormAccessDenied", e, pRequest);
      setRollbackTransaction(true);
    }
  }

  /**
   * This method performs additional processing before the task is
   * released, such as updating the subject, if requested.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void preReleaseTask(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    if (getUpdateSubjectOnSubmit()) {
      updateSubject(pRequest, pResponse); }
  }

  /**
   * This method can be overriden by a sub-class to perform any necessary post
   * processing after the task has been released.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void postReleaseTask(DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

  }

  /**
   * Shortcut for setting the OutcomeElementId property, e.g. from a
   * submit button or link.
   *
   * @param pOutcomeElementId The outcome element id to fire
   */
  public void setFireOutcome(String pOutcomeElementId) {
    // Lets the value of a submit button or link select the outcome. It sets the same field as
    // OutcomeElementId, so whichever is applied last wins.
    setOutcomeElementId(pOutcomeElementId);
  }

  /**
   * This method handles a form on which the outcome of a task is being set.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  public boolean handleFireOutcome(DynamoHttpServletRequest pRequest,
                                   DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    String successURL = getFireOutcomeSuccessURL();
    String errorURL   = getFireOutcomeErrorURL();

    // Same guarded order as handleSetTaskPriority. An outcome treated as already deleted in
    // fireOutcome still reaches the success redirect.
    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    preFireOutcome(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    fireOutcome(pRequest, pResponse);

    if (!checkFormRedirect(null, errorURL, pRequest, pResponse)) {
      return false; }
    postFireOutcome(pRequest, pResponse);

    return checkFormRedirect(successURL, errorURL, pRequest, pResponse);
  }

  /**
   * This method fires an outcome on a task.  An ActionException with
   * error response 4 is treated as the workflow instance having been
   * deleted and is not reported as a form error.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void fireOutcome(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // Check if all required properties have been set
    if (getProcessName() == null) {
      addFormException(
        "taskFormNoProcessName", pRequest); }
    if (getSegmentName() == null) {
      addFormException(
        "taskFormNoSegmentName", pRequest); }
    if (getSubjectId() == null) {
      addFormException(
        "taskFormNoSubjectId", pRequest); }
    // Firing an outcome is keyed by the outcome element id rather than the task element id, so
    // TaskElementId is not checked here.
    if (getOutcomeElementId() == null) {
      addFormException(
        "taskFormNoOutcomeElementId", pRequest); }
    if (getFormError()) {
      setRollbackTransaction(true);
      return; }

    try {
      if (isLoggingDebug()) {
        logDebug("firing task outcome: " +
                 "processName=" + getProcessName() +
                 ", segmentName=" + getSegmentName() +
                 ", subjectId=" + getSubjectId() +
                 ", outcomeElementId=" + getOutcomeElementId()); }

      getWorkflowView().fireTaskOutcome(
        getProcessName(),
        getSegmentName(),
        getSubjectId(),
        getOutcomeElementId(),
        0);
    }
    catch (MissingWorkflowDescriptionException e) {
      Object[] args = {getProcessName(), getSegmentName()};
      addFormException(
        "taskFormMissingWorkflow", args, e, pRequest);
      setRollbackTransaction(true);
    }
    catch (ActorAccessException e) {
      addFormException(
        "taskFormAccessDenied", e, pRequest);
      setRollbackTransaction(true);
    }
    catch (ActionException e) {
      // An error response of 4 is taken to mean the workflow instance is already gone, so it is
      // only logged at debug level. No form error is added and no rollback is requested, so the
      // handler goes on to postFireOutcome and the success redirect as if the outcome had fired.
      if (e.getErrorResponse() == ActionConstants.ERROR_RESPONSE_INSTANCE_DELETED) {
        if (isLoggingDebug()) {
          logDebug("workflow instance deleted"); }
      }
      else {
        addFormException(
          "taskFormActionException", e, pRequest);
        setRollbackTransaction(true);
      }
    }
  }

  /**
   * This method performs additional processing,
   * such as updating the subject, if requested.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void preFireOutcome(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    if (getUpdateSubjectOnSubmit()) {
      updateSubject(pRequest, pResponse); }
  }

  /**
   * This method can be overriden by a sub-class to perform any necessary post
   * processing after the task outcome is fired.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void postFireOutcome(DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

  }

  /**
   * This method returns an object of the type specified by subjectClassName.
   * If the named class is not a subclass of WorkflowTaskFormSubject, null is
   * returned; other failures to load or instantiate the class are thrown.
   */
  protected WorkflowTaskFormSubject createSubject()
    throws ClassNotFoundException, InstantiationException,
      IllegalAccessException {

    try {
      // Class.forName resolves the name with this class's loader, and newInstance needs an
      // accessible no-argument constructor. A class that loads but is not a
      // WorkflowTaskFormSubject fails the cast and yields null instead of an exception.
      return (WorkflowTaskFormSubject)
        Class.forName(
          getSubjectClassName()).newInstance();
    }
    catch (ClassCastException e) {
      if (isLoggingError()) {
        logError(e);
      }
      return null;
    }
  }

  /**
   * This method initialized a WorkflowTaskFormSubject object.
   *
   * @param pSubject The subject object
   */
  protected void initializeSubject(WorkflowTaskFormSubject pSubject) {
    // The subject receives the handler's repository, item type and id, plus a back reference to
    // this handler, before handleUpdate runs on it.
    pSubject.setRepository(getSubjectRepository());
    pSubject.setItemDescriptorName(getSubjectType());
    pSubject.setRepositoryId(getSubjectId());
    pSubject.setFormHandler(this);
  }

  /**
   * This method will get the specified subject and apply form values to it
   * using its handleUpdate() method.
   *
   * @param pRequest The request object
   * @param pResponse The response object
   */
  protected void updateSubject(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // Checked here as well, because subject updates run before the task operation's own property
    // checks.
    if (getSubjectId() == null) {
      addFormException(
        "taskFormNoSubjectId", pRequest);
      setRollbackTransaction(true);
      return;
    }

    if (isLoggingDebug()) {
      logDebug("updating subject: " +
               "subjectId=" + getSubjectId()); }

    WorkflowTaskFormSubject subject = getSubject();
    if (subject == null) {
      addFormException(new DropletException(
        "unable to create subject of class " + getSubjectClassName()));
      setRollbackTransaction(true);
      return;
    }
    // The subject object stays cached until the subject id changes, so errors left from an earlier
    // handleUpdate call are cleared first. Otherwise they would be copied into this handler's
    // errors again below.
    subject.resetFormExceptions();
    subject.handleUpdate(pRequest, pResponse);

    // Copying the subject's errors into this handler lets the next checkFormRedirect in the handle
    // method see them and stop before the task operation runs. Each error keeps its own error
    // code.
    if (subject.getFormError()) {
      Vector exceptions = subject.getFormExceptions();
      int numExceptions = exceptions.size();
      for (int i = 0; i < numExceptions; i++) {
        // The subject's exception vector holds DropletExceptions, which are added unchanged.
        addFormException((DropletException) exceptions.elementAt(i));
      }
      setRollbackTransaction(true);
    }
  }

  //-------------------------------------

  protected void addFormException(String pErrorKey,
                                  DynamoHttpServletRequest pRequest) {
    // The error key doubles as the DropletException error code. The message text is looked up in
    // the request's locale.
    String msg = getStringResource(pErrorKey, getUserLocale(pRequest));
    addFormException(new DropletException(msg, pErrorKey));
  }

  protected void addFormException(String pErrorKey,
                                  Throwable pException,
                                  DynamoHttpServletRequest pRequest) {
    // Overloads that take an exception log it at error level before attaching it as the cause.
    if (isLoggingError()) {
      logError(pException); }
    String msg = getStringResource(pErrorKey, getUserLocale(pRequest));
    addFormException(new DropletException(msg, pException, pErrorKey));
  }

  protected void addFormException(String pErrorKey,
                                  Object[] pArgs,
                                  DynamoHttpServletRequest pRequest) {
    String msg = getStringResource(pErrorKey, getUserLocale(pRequest));
    // MessageFormat fills the numbered placeholders from pArgs. A pattern "{0} in {1}" with args
    // {"p", "main"} gives "p in main". Single quotes in the resource text act as quoting and must
    // be doubled to appear.
    msg = new MessageFormat(msg).format(pArgs);
    addFormException(new DropletException(msg, pErrorKey));
  }

  protected void addFormException(String pErrorKey,
                                  Object[] pArgs,
                                  Throwable pException,
                                  DynamoHttpServletRequest pRequest) {
    if (isLoggingError()) {
      logError(pException); }
    String msg = getStringResource(pErrorKey, getUserLocale(pRequest));
    msg = new MessageFormat(msg).format(pArgs);
    addFormException(new DropletException(msg, pException, pErrorKey));
  }

  /**
   * Return the locale of the request, or the default locale if the
   * request has none.
   */
  protected Locale getUserLocale(DynamoHttpServletRequest pRequest) {
    // Falls back to the JVM default locale when the request carries no RequestLocale.
    RequestLocale requestLocale = pRequest.getRequestLocale();
    if (requestLocale != null) {
      return requestLocale.getLocale();
    }
    return Locale.getDefault();
  }

  protected String getStringResource(String pResource, Locale pLocale) {
    // The bundle is loaded on each call for the caller's locale. sResourceBundle, by contrast, is
    // fixed to the licensed default locale and used only for startup messages.
    ResourceBundle bundle = ResourceUtils.getBundle(RESOURCE_BUNDLE_NAME,
                                                    pLocale);
    return ResourceUtils.getMsgResource(pResource,
                                        RESOURCE_BUNDLE_NAME,
                                        bundle);
  }

  //-------------------------------------
  // ServiceOverrides
  //-------------------------------------

  /**
   * This method verifies that the FormHandler is properly
   * configured.  If not, it logs an error.
   */
  public void doStartService()
    throws ServiceException
  {
    // Missing components are only logged and nothing is thrown, so the service still starts
    // without them.
    if (getWorkflowManager() == null &&
        isLoggingError()) {
      logError(ResourceUtils.getMsgResource("taskFormNoWorkflowManager",
                                            RESOURCE_BUNDLE_NAME,
                                            sResourceBundle));
    }

    if (getWorkflowView() == null &&
        isLoggingError()) {
      logError(ResourceUtils.getMsgResource("taskFormNoWorkflowView",
                                            RESOURCE_BUNDLE_NAME,
                                            sResourceBundle));
    }

    if (getSubjectRepository() == null &&
        isLoggingError()) {
      logError(ResourceUtils.getMsgResource("taskFormNoSubjectRepository",
                                            RESOURCE_BUNDLE_NAME,
                                            sResourceBundle));
    }
  }
}
