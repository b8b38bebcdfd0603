package atg.workflow.process;

import atg.core.util.ArrayCompactor;
import atg.core.util.ResourceUtils;
import atg.core.util.SoftUnsynchronizedHashtable;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.process.ProcessInstanceInfo;
import atg.process.ProcessService;
import atg.process.ProcessUpdateEvent;
import atg.process.ProcessUpdateListener;
import atg.process.ProcessWaitState;
import atg.process.definition.Branch;
import atg.process.definition.Element;
import atg.process.definition.ElementAttributeUtils;
import atg.process.definition.EventWaitElement;
import atg.process.definition.Fork;
import atg.process.definition.Segment;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.AliasedPersona;
import atg.security.GenericSecuredObject;
import atg.security.Persona;
import atg.security.SecuredObject;
import atg.security.SecurityConfiguration;
import atg.security.SecurityContext;
import atg.security.SecurityException;
import atg.security.SecurityPolicy;
import atg.security.User;
import atg.security.UserAuthority;
import atg.service.dynamo.LangLicense;
import atg.workflow.AssetDescriptor;
import atg.workflow.ElementDescriptor;
import atg.workflow.FileAssetDescriptor;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.OutcomeDescriptor;
import atg.workflow.RepositoryAssetDescriptor;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskDescriptor;
import atg.workflow.WorkflowAccessRights;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowKey;
import atg.workflow.WorkflowViewImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This class is a central repository of workflow and task definitions,
 * responsible for converting segment process definitions into
 * corresponding {@link WorkflowDescriptor}s.
 * <p>
 * This class also does security checking to see if a given persona or user
 * has access a workflow. The basis for the security checking is the
 * {@link AccessControlList} of both workflows and tasks.
 *
 */
@SuppressWarnings("unchecked")
public class WorkflowDefinitionRegistry
  extends GenericService
  implements ProcessUpdateListener, WorkflowDefinitionConstants 
{
  /**
   * CLASS_VERSION String
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/WorkflowDefinitionRegistry.java#2 $$Change: 651448 $";
  
  /** 
   *  The name of the resource bundle where the strings are stored 
   */
  static final String RESOURCE_NAME = "atg.workflow.WorkflowResources";

  /** 
   * Used to get localized error resource strings
   */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Member variables
  //-------------------------------------

  /** Maps WorkflowKeys to WorkflowDescriptor */
  Map mWorkflowsByKey = new HashMap();
  
  /** Maps process names to Collections of WorkflowKeys */
  Map mKeysByProcess = new HashMap();
  
  /** Tracks per-user accessibility data */
  Map mViewInfos = new WeakHashMap();
  
  //-------------------------------------
  // security and workflow-related properties
  //-------------------------------------
  
  /**
   * The process manager we listen to
   */
  ProcessService mProcessManager;

  /** Cached workflow SecurityContext */
  SecurityContext mWorkflowSecurityContext;
  
  /** Cached task SecurityContext */
  SecurityContext mTaskSecurityContext;
  
  /** Cached SecuredObject for workflow checking */
  SecuredObject mWorkflowSecuredObject;
  
  /** Cached SecuredObject for task checking */
  SecuredObject mTaskSecuredObject;
  
  /** Cache of task ACLs */
  Dictionary mTaskAclCache = new SoftUnsynchronizedHashtable();
  
 //-------------------------------------------------------------------------
  // properties
  //-------------------------------------------------------------------------
  
  //----------------------------------------
  // securityConfiguration
  //----------------------------------------
  
  /** 
   * this is set to the global singleton security configuration.
   **/
  SecurityConfiguration mSecurityConfiguration;

  /**
   * Set the security configuration
   **/
  public void setSecurityConfiguration (SecurityConfiguration pSecurityConfiguration)
  {
    mSecurityConfiguration = pSecurityConfiguration;
  }

  /**
   * Return the security configuration
   **/
  public SecurityConfiguration getSecurityConfiguration ()
  {
    return mSecurityConfiguration;
  }

  //----------------------------------------
  // processManager
  //----------------------------------------
  
  /**
   *  Set the process manager
   */
  public void setProcessManager(ProcessService pProcessManager) 
  {
    mProcessManager = pProcessManager;
  }

  /**
   * Get the process manager
   */
  public ProcessService getProcessManager() 
  {
    return(mProcessManager);
  }

  /**
   *  Handle updates to any managed process.
   */
  public synchronized void processUpdate(ProcessUpdateEvent pProcessUpdateEvent) 
  {
    // Update types: 1 added, 2 removed, 3 modified, 4 initialized.
    // Any other value changes no descriptors but is still passed on to the view infos below. The
    // registry maps are updated first, so when a view info recomputes an added or modified process
    // it reads the new descriptors.
    String processName = pProcessUpdateEvent.getProcessName();
    atg.process.definition.Process p;
    
    switch (pProcessUpdateEvent.getUpdateType()) {
      case ProcessUpdateEvent.ADD: // process added
        if (isLoggingDebug())
          logDebug("Handling added process name " + processName);
        p = getProcessManager().getProcessDefinition(processName);
        if (p != null)
          analyzeWorkflowDefinition(processName, p);
        break;
      case ProcessUpdateEvent.REMOVE: // process removed
        if (isLoggingDebug())
          logDebug("Handling removed process name " + processName);
        break;
      case ProcessUpdateEvent.MODIFY: // process modified
        if (isLoggingDebug())
          logDebug("Handling modified process name " + processName);
        p = getProcessManager().getProcessDefinition(processName);
        if (p != null)
          analyzeWorkflowDefinition(processName, p);

        break;
      case ProcessUpdateEvent.INITIALIZE: // process initialized
        if (isLoggingDebug())
          logDebug("Handling initialized process name " + processName);
        p = getProcessManager().getProcessDefinition(processName);
        if (p != null)
          analyzeWorkflowDefinition(processName, p);
    }
    
    // propagate the update event to the view infos
    for (Iterator i = mViewInfos.values().iterator(); i.hasNext(); ) {
      ViewInfo vi = (ViewInfo) i.next();
      vi.processUpdate(pProcessUpdateEvent);
    }
    // A removed process's descriptors are purged only after the view infos have purged the
    // access data they find through them.
    if (pProcessUpdateEvent.getUpdateType() == ProcessUpdateEvent.REMOVE)
      purgeWorkflowDescriptors(processName);
  }

  //-------------------------------------
  // service methods
  //-------------------------------------
  
  /**
   * Start the service
   */
  public void doStartService() throws ServiceException {
    super.doStartService();
    
    getProcessManager().addProcessUpdateListener(this);
    
    // create the internal SecurityContexts
    Map workflowRightsMap = new HashMap();
    // Each rights map is keyed by the right's name and covers every entry of the corresponding
    // ACCESS_RIGHTS array.
    for (int i = 0; i < WorkflowAccessRights.ACCESS_RIGHTS.length; i++) {
      AccessRight right = WorkflowAccessRights.ACCESS_RIGHTS[i];
      workflowRightsMap.put(right.getName(), right);
    }
    
    // Both security contexts must exist before processAllWorkflows runs at the end of this method.
    // Analyzing a definition parses every workflow and task ACL string against these contexts.
    mWorkflowSecurityContext = new SecurityContext(
      getSecurityConfiguration(),
      WorkflowAccessRights.ACCESS_RIGHTS,
      workflowRightsMap,
      null);
      
    Map taskRightsMap = new HashMap();
    for (int i = 0; i < TaskAccessRights.ACCESS_RIGHTS.length; i++) {
      AccessRight right = TaskAccessRights.ACCESS_RIGHTS[i];
      taskRightsMap.put(right.getName(), right);
    }
    
    mTaskSecurityContext = new SecurityContext(
      getSecurityConfiguration(),
      TaskAccessRights.ACCESS_RIGHTS,
      taskRightsMap,
      null);
      
    // create secured objects
    GenericSecuredObject wso = new GenericSecuredObject();
    // One secured object of each kind is shared by the accessibility computations. Its ACL is replaced through
    // unsecuredSetAccessControlList immediately before each test, so the ACL it holds only means
    // something right after that call.
    wso.setSecurityContext(mWorkflowSecurityContext);
    mWorkflowSecuredObject = wso;
    
    GenericSecuredObject tso = new GenericSecuredObject();
    tso.setSecurityContext(mTaskSecurityContext);
    mTaskSecuredObject = tso;
    
    processAllWorkflows();    
  }
  //-------------------------------------
  // workflow info conversion api
  //-------------------------------------
  
  /**
   * Process all workflows.  This method causes all workflows definitions
   * to be read from the underlying ProcessManager.  It is normally called
   * automatically during startup, but can also be directly invoked, such
   * as if access to uninitialized process definitions is required.
   */
  public synchronized void processAllWorkflows()
  {
    // Each process is re-analyzed with a purge first, so calling this again does not duplicate
    // keys. This method does not notify the view infos, so per-view data that is already cached is
    // not recomputed.
    String[] pn = getProcessManager().getAllProcessNames();
    if (pn != null)
        for (int i = 0; i < pn.length; i++) {
        String processName = pn[i];
        if (isLoggingDebug())
          logDebug("Analyzing process name " + processName);
        atg.process.definition.Process p = getProcessManager().getProcessDefinition(processName);
        if (p != null)
          analyzeWorkflowDefinition(processName, p);
        else if (isLoggingDebug())
          logDebug("Process definition for " + processName + "not found");
      }
    else if (isLoggingDebug())
      logDebug("ProcessManager returned no processes to analyze");

  }

  /**
   * Return the WorkflowDescriptor corresponding to a ProcessInstanceInfo,
   * or null if none found.  The ProcessInstanceInfo can be for any
   * of a process' instances, since all instances share the same workflow
   * information.
   *
   * @param pProcessInstanceInfo the process instance
   * @return the corresponding workflow information
   */
  public WorkflowDescriptor 
  getWorkflowDescriptor(ProcessInstanceInfo pProcessInstanceInfo)
  {
    // Every instance of a process maps to the same key, so any instance gives the same descriptor.
    return(getWorkflowDescriptor(pProcessInstanceInfo.getProcessName(), 
                                 pProcessInstanceInfo.getSegmentName()));
  }

  /**
   * Return the WorkflowDescriptor corresponding to a given process and
   * segment, or null if none found.
   *
   * @param pProcessName the process' name
   * @param pSegmentName the segment's name
   * @return the corresponding workflow information
   */
  public synchronized WorkflowDescriptor 
  getWorkflowDescriptor(String pProcessName, String pSegmentName)
  {
    WorkflowKey wk = new WorkflowKey(pProcessName, pSegmentName);
    return((WorkflowDescriptor) mWorkflowsByKey.get(wk));
  }

  // --------------------------------------
  // security api
  // --------------------------------------
  
  /**
   * Checks whether the given workflow is accessible when the given
   * process and segment names are in effect.
   * 
   * @param pWorkflowView a WorkflowView object the designates the
   * person accessing the workflow
   * @param pProcessName the name of the process who's workflows
   * descriptors should be returned
   * @param pSegmentName the name of the segment for which to return
   * workflow descriptor
   * @param pAccessRight the access right to check for
   */
  public boolean 
  isWorkflowAccessible(WorkflowViewImpl pWorkflowView,
                       String pProcessName, String pSegmentName,
                       AccessRight pAccessRight) 
    throws MissingWorkflowDescriptionException
  {
    WorkflowKey wk = new WorkflowKey(pProcessName, pSegmentName);
    return(getViewInfo(pWorkflowView).isWorkflowAccessible(wk, pAccessRight));
  }

  /**
   * Return the PWorkflowTasks accessible to the given persona
   * when the given process and segment names are active and
   * the given access rights satisfied.
   * 
   * @param pWorkflowView a WorkflowView object the designates the
   * person accessing the workflow
   * @param pProcessName the name of the process who's workflows
   * descriptors should be returned
   * @param pSegmentName the name of the segment for which to return
   * workflow descriptor
   * @return set of tasks
   */
  public Set 
  getAccessibleTasks(WorkflowViewImpl pWorkflowView, 
                     String pProcessName, String pSegmentName,
                     AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    WorkflowKey wk = new WorkflowKey(pProcessName, pSegmentName);
    return(getViewInfo(pWorkflowView).getAccessibleTasks(wk, pAccessRight));
  }

  /**
   * Return the ProcessWaitStates corresponding to all the accessible tasks
   * when the given process and segment names are active and
   * the given access rights satisfied.
   * 
   * @param pWorkflowView a WorkflowView object the designates the
   * person accessing the workflow
   * @param pProcessName the name of the process who's workflows
   * descriptors should be returned
   * @param pSegmentName the name of the segment for which to return
   * workflow descriptor
   * @param pAccessRight the access right to use for testing
   */
  public ProcessWaitState[] 
  getAccessibleWaitStates(WorkflowViewImpl pWorkflowView, 
                          String pProcessName, String pSegmentName,
                          AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    WorkflowKey wk = new WorkflowKey(pProcessName, pSegmentName);
    return(getViewInfo(pWorkflowView).getAccessibleWaitStates(wk, pAccessRight));
  }

  /**
   * Return the ProcessWaitStates corresponding to all the accessible tasks
   * when the given process and access right
   * 
  	 * @param pWorkflowView is a WorkflowView object the designates the
   * person accessing the workflow
   * @param pProcessName is the name of the process who's workflows
   * descriptors should be returned
   * @param pAccessRight is access right to use for accessibility testing
   * @return an array of ProcessWaitStates
   */
  public synchronized ProcessWaitState[] 
  getAccessibleWaitStates(WorkflowViewImpl pWorkflowView, 
                          String pProcessName,
                          AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    // An unknown process throws, while a known process whose keys were all purged still throws
    // because the entry itself is removed. A process with exactly one segment returns that
    // segment's array directly without merging.
    Collection wKeys = (Collection) mKeysByProcess.get(pProcessName);
    if (wKeys == null)
      throw new MissingWorkflowDescriptionException(pProcessName);

    int numKeys = wKeys.size();
    if (numKeys == 0)
      return(new ProcessWaitState[0]);
      
    if (numKeys == 1) {
      String segmentName = ((WorkflowKey) wKeys.iterator().next()).segmentName;
      return(getAccessibleWaitStates(pWorkflowView, pProcessName, segmentName, pAccessRight));
    }

    ProcessWaitState[][] allStates = new ProcessWaitState[numKeys][];
    int j = 0;
    for (Iterator i = wKeys.iterator(); i.hasNext(); j++) {
      String segmentName = ((WorkflowKey) i.next()).segmentName;
      allStates[j] = getAccessibleWaitStates(pWorkflowView, pProcessName, segmentName, pAccessRight);
    }
    
    // The per-segment arrays are merged into one. For example, segments with 2 and 3 accessible
    // wait states give 5.
    return((ProcessWaitState[]) ArrayCompactor.merge(allStates));
  }

  /**
   * Return the ProcessWaitStates corresponding to all the tasks
   * the given person can access in the given workflow, across all
   * processes.
   */
  public ProcessWaitState[] 
  getAccessibleWaitStates(WorkflowViewImpl pWorkflowView, 
                          AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    return(getViewInfo(pWorkflowView).getAccessibleWaitStates(pAccessRight));
  }

  /**
   * Return true if a given task should be accessible to
   * the given workflow view, or false. The nature of the test
   * is governed by the given access right.
   */
  public boolean 
  isTaskAccessible(WorkflowViewImpl pWorkflowView, String pAclString, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
  {
    return(getViewInfo(pWorkflowView).isTaskAccessible(pAclString, pAccessRight));
  }

  // --------------------------------------
  // more security api
  // --------------------------------------
  
  /**
   * Parse and return a new AccessControlList corresponding to a
   * given ACL string.  A string consists of a set of
   * clauses separated by semicolons.  See the ulc for the
   * syntax of the clauses.
   *
   * @param pAclString the ACL string for the object.
   */
  public AccessControlList 
  parseAccessControlList(String pAclString, SecurityContext pSecurityContext)
  {
    if (pAclString == null)
      return(null);

    AccessControlList acl = null;
    // The ACL is parsed strictly first. On failure the error is logged and the string is parsed
    // again in best-effort mode, passing true. If that also fails, null is returned. A null string
    // returns null without parsing.
    try {
      acl = AccessControlList.parse(pAclString, pSecurityContext);
    } catch (SecurityException e) {
      // ACL string is invalid, so we report having problems with it, then
      // we parse with "best effort" and return that
      if (isLoggingError()) {
        String errorMsg = ResourceUtils.getMsgResource("workflowDefinitionAclParseError",
                                                RESOURCE_NAME, sResourceBundle,
                                                new Object[] {pAclString});
        logError(errorMsg, e);
      }

      try {
        acl = AccessControlList.parse(pAclString, pSecurityContext, true);
      } catch (SecurityException e2) {}
    }
    
    return(acl);
  }
  
  /**
   * Parse an ACL string for a task and return the resulting
   * AccessControlList object, using the {@link TaskAccessRights#ACCESS_RIGHTS}
   * as the available access rights.  Since ACLS are
   * never created with the desire to modify them, and since computing them is an
   * expensive operation, this method caches previously computed ACLs.
   *
   * @param pAclString the ACL string for the task.
   */
  public AccessControlList parseTaskAccessControlList(String pAclString)
  {
    // Equal ACL strings share one parsed AccessControlList object, so callers must not modify a
    // list returned here.
    AccessControlList acl = (AccessControlList) mTaskAclCache.get(pAclString);
    if (acl == null) {
      acl = parseAccessControlList(pAclString, getTaskSecurityContext());
      mTaskAclCache.put(pAclString, acl);
    }
    
    return(acl);
  }
  
  /**
   * Get the SecurityContext governing access to workflow objects
   */
  public SecurityContext getWorkflowSecurityContext()
  {
    return(mWorkflowSecurityContext);
  }
  
  /**
   * Get the SecurityContext governing access to task objects
   */
  public SecurityContext getTaskSecurityContext()
  {
    return(mTaskSecurityContext);
  }

  // --------------------------------------
  // debugging api
  // --------------------------------------
  
  /**
   * Return the contents as a string.
   */
  public String contentsAsString()
  {
    return(mWorkflowsByKey.toString());
  }

  /**
   * Return the contents (access infos) for a given view as a string.
   */
  public String viewContentsAsString(WorkflowViewImpl pWorkflowView)
  {
    return(getViewInfo(pWorkflowView).toString());
  }

  // --------------------------------------
  // internals
  // --------------------------------------
  
  /**
   * Analyze a given process definition for a given process
   * and convert it into corresponding workflow descriptors.
   */
  void analyzeWorkflowDefinition(String pProcessName, atg.process.definition.Process pProcess)
  {
    // Purging first drops every key of a modified process, including segments that no longer
    // exist. It also stops addWorkflowDescriptor from appending a second copy of the same key to
    // the process's key list.
    purgeWorkflowDescriptors(pProcessName);
    int numSegments = pProcess.getNumSegments();
    for (int i = 0; i < numSegments; i++) {
      Segment seg = pProcess.getSegment(i);
      WorkflowDescriptor wd = new WorkflowDescriptor(pProcessName, seg.getName());
      
      // map task descriptors to subjects (asset descriptor names, currently),
      // which we'll do a subsequent pass on to connect task descriptors to subjects
      Map taskSubjects = new HashMap();
      // Subjects are resolved only after the whole branch has been walked, because a task may name
      // an asset that is declared later in the same segment.
      analyzeBranch(wd, null, seg.getBranch(), taskSubjects);
      
      for (Iterator taskSubjectsIter = taskSubjects.entrySet().iterator(); taskSubjectsIter.hasNext(); ) {
        Map.Entry entry = (Map.Entry) taskSubjectsIter.next();
        TaskDescriptor task = (TaskDescriptor) entry.getKey();
        String subjectName = (String) entry.getValue();
        AssetDescriptor subject = wd.getAssetByName(subjectName);
        // A subject name that matches no declared asset is logged, and the task is kept without a
        // subject.
        if (subject != null) {
          task.setSubject(subject);
        } else {
          if (isLoggingError()) {
            Object[] args = {subjectName, task.getTaskElementId()};
            String errorMsg = ResourceUtils.getMsgResource("workflowDefinitionInvalidTaskSubject",
                                                           RESOURCE_NAME, sResourceBundle,
                                                           args);
            logError(errorMsg);
          }
        }
      }
      
      addWorkflowDescriptor(wd);
    }
  }

  /**
   * Analyze a given branch, currently-in-scope task.
   */
  void analyzeBranch(WorkflowDescriptor pWorkflowDescriptor,
                     TaskDescriptor pTaskScope, 
                     Branch pBranch,
                     Map pTaskSubjects)
  {
    int numElements = pBranch.getNumElements();
    // The task scope is threaded through the branch in order. A task element becomes the scope for
    // the outcomes and task-outcome waits that follow it in the same branch, until the next task
    // element replaces it.
    TaskDescriptor taskScope = pTaskScope;
    for (int i = 0; i < numElements; i++) {
      taskScope = analyzeElement(pWorkflowDescriptor, taskScope, pBranch.getElement(i), pTaskSubjects);
    }
  }
  
  /**
   * Interprets the given element.  Returns the task in scope at this point, which
   * is the element's scope if the element is a task, the passed-in task scope
   * otherwise.
   */
  TaskDescriptor 
  analyzeElement(WorkflowDescriptor pWorkflowDescriptor, 
                 TaskDescriptor pTaskScope, 
                 Element pElement,
                 Map pTaskSubjects)
  {
    // Note the process element steals many of the 'atg.workflow.x" attribute
    // names from the workflow namespace.  This is OK, because the workflow
    // and process namespaces are separate.  It also is useful, because elements
    // in the process namespace, if they define the same parameter named in
    // a workflow namespace, actually inherit the value.
    
    TaskDescriptor taskScope = pTaskScope;
    
    String elementType = (String) pElement.getAttribute("atg.workflow.elementType");
    if (elementType == null) {
      // Every fork branch starts from the scope in effect at the fork. Because the fork's own
      // return value is the unchanged scope, tasks declared inside a fork branch never become the
      // scope after the fork. Elements with no workflow type that are not forks add no descriptor
      // data, but they still reach the task-outcome wait check below.
      if (pElement instanceof Fork) {
        Fork f = (Fork) pElement;
        int numBranches = f.getNumBranches();
        for (int i = 0; i < numBranches; i++)
          analyzeBranch(pWorkflowDescriptor, pTaskScope, f.getBranch(i), pTaskSubjects);
      }
    } else if (elementType.equals("startWorkflow")) {
      pWorkflowDescriptor.setName((String) pElement.getAttribute("atg.workflow.name"));
      pWorkflowDescriptor.setFormURI((String) pElement.getAttribute("atg.workflow.formURI"));
      pWorkflowDescriptor.setDisplayName((String) pElement.getAttribute("atg.workflow.displayName"));
      pWorkflowDescriptor.setDescription((String) pElement.getAttribute("atg.workflow.description"));
      copyLocalizedAttributes(pElement, pWorkflowDescriptor);
      String aclString = (String) pElement.getAttribute("atg.workflow.acl");
      pWorkflowDescriptor.setAccessControlList(parseAccessControlList(aclString, getWorkflowSecurityContext()));
    } else if (elementType.equals("task")) {
      String aclString = (String) pElement.getAttribute("atg.workflow.acl");
      taskScope = new TaskDescriptor(pWorkflowDescriptor, 
                                     ElementAttributeUtils.getOriginalId(pElement),
                                     (String) pElement.getAttribute("atg.workflow.name"));
      taskScope.setAccessControlList(parseAccessControlList(aclString, getTaskSecurityContext()));
      Integer priority = (Integer) pElement.getAttribute("atg.workflow.priority");
      // Priority is only set when the attribute is present, so the descriptor's own default stays
      // in place otherwise. The same applies to assetRequired below.
      if (priority != null)
        taskScope.setPriority(priority);
      taskScope.setAssignable((Boolean) pElement.getAttribute("atg.workflow.assignable"));
      taskScope.setDisplayName((String) pElement.getAttribute("atg.workflow.displayName"));
      taskScope.setDescription((String) pElement.getAttribute("atg.workflow.description"));
      copyLocalizedAttributes(pElement, taskScope);
      
      pWorkflowDescriptor.addTask(taskScope);
      
      String subject = (String) pElement.getAttribute("atg.workflow.taskSubject");
      if (subject != null)
        pTaskSubjects.put(taskScope, subject);
    } else if (elementType.equals("outcome")) {
      // An outcome seen before any task in this branch (or the branch enclosing its fork) is
      // logged and dropped.
      if (taskScope == null) {
        if (isLoggingError()) {
          Object[] args = {pElement.getId()};
          String errorMsg = ResourceUtils.getMsgResource("workflowDefinitionNoTaskInScope",
                                                         RESOURCE_NAME, sResourceBundle,
                                                         args);
          logError(errorMsg);
        }
      } else {
        OutcomeDescriptor od = new OutcomeDescriptor(taskScope, 
                                                     ElementAttributeUtils.getOriginalId(pElement), 
                                                     (String) pElement.getAttribute("atg.workflow.name"));
        od.setFormURI((String) pElement.getAttribute("atg.workflow.formURI"));
        od.setDisplayName((String) pElement.getAttribute("atg.workflow.displayName"));
        od.setDescription((String) pElement.getAttribute("atg.workflow.description"));
        copyLocalizedAttributes(pElement, od);
        
        taskScope.addOutcome(od);
      }
    } else if (elementType.equals("declareAsset")) {
      String repositoryPath = (String) pElement.getAttribute("atg.workflow.assetRepositoryPath");
      String itemType = (String) pElement.getAttribute("atg.workflow.assetItemType");
      String vfsPath = (String) pElement.getAttribute("atg.workflow.assetVFSPath");
      String fileType = (String) pElement.getAttribute("atg.workflow.assetFileType");  
      
      AssetDescriptor ad = null;
      // A repository asset takes precedence when both the repository and the VFS attribute pairs
      // are present. Each pair needs both of its values. A declaration with neither complete pair
      // is logged and not added.
      if (repositoryPath != null && itemType != null) {
        ad = new RepositoryAssetDescriptor(pWorkflowDescriptor, (String) pElement.getAttribute("atg.workflow.name"), 
                                           repositoryPath, itemType);
      } else if (vfsPath != null && fileType != null) {
        ad = new FileAssetDescriptor(pWorkflowDescriptor, (String) pElement.getAttribute("atg.workflow.name"), 
                                           vfsPath, fileType);
      } else {
        if (isLoggingError()) {
          Object[] args = {pElement.getId()};
          String errorMsg = ResourceUtils.getMsgResource("workflowDefinitionInvalidAssetDeclaration",
                                                         RESOURCE_NAME, sResourceBundle,
                                                         args);
          logError(errorMsg);
        }
      }
      
      if (ad != null) {
        Boolean required = (Boolean) pElement.getAttribute("atg.workflow.assetRequired");
        if (required != null)
          ad.setRequired(required);
        ad.setDescription((String) pElement.getAttribute("atg.workflow.description"));
        copyLocalizedAttributes(pElement, ad);
        
        pWorkflowDescriptor.addAsset(ad);
      }
    }
      
    // if we're waiting on a task outcome, record this for quick access to task waits
    if (pElement instanceof EventWaitElement &&
        ((EventWaitElement) pElement).getEventType().equals("atg.workflow.TaskOutcome")) 
    {
      if (taskScope != null)
        taskScope.addWaitElementId(pElement.getId());
    }
    
    return(taskScope);
  }
  
  /**
   * Copy the locale-suffixed display name and description attributes of
   * the element into the descriptor.
   */
  void copyLocalizedAttributes(Element pElement, ElementDescriptor pDescriptor)
  {
    for (Iterator i = pElement.attributeNames().iterator(); i.hasNext(); ) {
      String attrName = (String) i.next();
      // The text after the prefix is passed on as the localization suffix. For example
      // "atg.workflow.displayName_fr" gives "_fr", and the plain "atg.workflow.displayName" gives
      // "". Any attribute name beginning with either prefix matches.
      if (attrName.startsWith("atg.workflow.displayName")) {
        pDescriptor.addDisplayName(pElement.getAttribute(attrName).toString(),
                                  attrName.substring("atg.workflow.displayName".length()));
      } else if (attrName.startsWith("atg.workflow.description")) {
        pDescriptor.addDescription(pElement.getAttribute(attrName).toString(),
                                  attrName.substring("atg.workflow.description".length()));
      }
    }
  }

  /**
   * Return a SecuredObject instance allowing access checks on {@link WorkflowDescriptor}s.
   */
  SecuredObject getWorkflowSecuredObject()
  {
    return(mWorkflowSecuredObject);
  }

  /**
   * Return a SecuredObject instance allowing access checks on PWorkflwoTasks.
   */
  SecuredObject getTaskSecuredObject()
  {
    return(mTaskSecuredObject);
  }
  
  /**
   * Add a workflow descriptor to the repository.
   */
  void addWorkflowDescriptor(WorkflowDescriptor pWorkflowDescriptor)
  {
    String processName = pWorkflowDescriptor.getProcessName();
    WorkflowKey wk = new WorkflowKey(processName, pWorkflowDescriptor.getSegmentName());
    // A descriptor for an existing key replaces the old one, but the key is appended to the
    // process's list each time. Callers purge the process first so the list holds each key once.
    mWorkflowsByKey.put(wk, pWorkflowDescriptor);
    Collection wKeys = (Collection) mKeysByProcess.get(processName);
    if (wKeys == null) {
      wKeys = new ArrayList();
      mKeysByProcess.put(processName, wKeys);
    }
    wKeys.add(wk);
  }
  
  /**
   * Purge all the workflow descriptor's associated with the given process
   * name.
   */
  void purgeWorkflowDescriptors(String pProcessName)
  {
    // An unknown process name leaves both maps unchanged.
    Collection wKeys = (Collection) mKeysByProcess.get(pProcessName);
    if (wKeys != null)
      for (Iterator i = wKeys.iterator(); i.hasNext(); ) {
        WorkflowKey wk = (WorkflowKey) i.next();
        mWorkflowsByKey.remove(wk);
      }
    mKeysByProcess.remove(pProcessName);
  }

  /**
   * Get the ViewInfo Object corresponding to a view, creating it if
   * necessary.
   */
  synchronized ViewInfo getViewInfo(WorkflowViewImpl pView)
  {
    // mViewInfos is a WeakHashMap, so an entry is dropped once its view is no longer referenced
    // elsewhere. A new entry is fully computed before it is stored.
    ViewInfo vi = (ViewInfo) mViewInfos.get(pView);
    if (vi == null) {
      // A user takes precedence over a persona. If the view has neither, the ViewInfo holds no
      // principal, and every access check on it grants access.
      if (pView.getUser() != null)
        vi = new ViewInfo(pView.getUser());
      else
        vi = new ViewInfo(pView.getPersona());
      vi.initialize();
      // Initialization runs under this registry's lock, so the computed data reflects one
      // consistent state of the descriptor maps.
      mViewInfos.put(pView, vi);
    }
    
    return(vi);
  }
  
  //----------------------------------------------------------------------
  // Helper classes
  //----------------------------------------------------------------------

  /**
   * Represents secured-object-derived information for a given user or
   * persona.  This information is used to record the accessibility of all
   * workflows and tasks for a given user or persona.
   */
  class ViewInfo
  {
    /** CLASS_VERSION string */
    public static final String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/WorkflowDefinitionRegistry.java#2 $$Change: 651448 $";

    User mUser;
    Persona mPersona;
    Map mWorkflowAccessRightInfos = new HashMap();
    Map mTaskAccessRightInfos = new HashMap();

    //-------------------------------------
    // Member Functions:
    //-------------------------------------
    ViewInfo(User pUser)
    {
      mUser = pUser;
    }
    
    ViewInfo(Persona pPersona)
    {
      mPersona = pPersona;
    }
    
    /** Returns workflow accessibility, or throws if workflow is unknown */
    synchronized 
    boolean isWorkflowAccessible(WorkflowKey pWorkflowKey, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
    {
      // An access right outside WorkflowAccessRights.ACCESS_RIGHTS has no info and throws. A
      // workflow whose access check threw a SecurityException was never recorded, so it throws
      // here just like an unknown workflow.
      WorkflowAccessRightInfo winfo = (WorkflowAccessRightInfo) mWorkflowAccessRightInfos.get(pAccessRight);
      if (winfo == null) {
        String msg = ResourceUtils.getMsgResource("workflowDefinitionInvalidWorkflowAccessRight",
                                               RESOURCE_NAME, sResourceBundle,
                                               new Object[] {pAccessRight.getName()});
        throw new MissingWorkflowDescriptionException(msg);
      }

      Boolean accessible = winfo.getWorkflowAccessibility(pWorkflowKey);
      if (accessible == null)
        throw new MissingWorkflowDescriptionException(pWorkflowKey.processName + ':' + pWorkflowKey.segmentName);
      return(accessible.booleanValue());
    }

    /** Returns set of accessible tasks */
    synchronized
    Set getAccessibleTasks(WorkflowKey pWorkflowKey, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
    {
      TaskAccessRightInfo tinfo = (TaskAccessRightInfo) mTaskAccessRightInfos.get(pAccessRight);
      if (tinfo == null) {
        String msg = ResourceUtils.getMsgResource("workflowDefinitionInvalidTaskAccessRight",
                                               RESOURCE_NAME, sResourceBundle,
                                                new Object[] {pAccessRight.getName()});
        throw new MissingWorkflowDescriptionException(msg);
      }
      
      // A TaskAccessInfo is only created while looping over a workflow's tasks. A workflow with no
      // tasks therefore yields null here, and a workflow whose tasks are all inaccessible yields
      // an empty set. The returned set is the live internal set.
      TaskAccessInfo accessInfo = tinfo.getTaskAccessInfo(pWorkflowKey);
      if (accessInfo == null)
        return(null);
      return(accessInfo.getAccessibleTasks());
    }
    
    /** Returns accessible wait states for a given workflow */
    synchronized
    ProcessWaitState[] getAccessibleWaitStates(WorkflowKey pWorkflowKey, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
    {
      TaskAccessRightInfo tinfo = (TaskAccessRightInfo) mTaskAccessRightInfos.get(pAccessRight);
      if (tinfo == null) {
        String msg = ResourceUtils.getMsgResource("workflowDefinitionInvalidTaskAccessRight",
                                               RESOURCE_NAME, sResourceBundle,
                                                new Object[] {pAccessRight.getName()});
        throw new MissingWorkflowDescriptionException(msg);
      }
      
      // Unlike getAccessibleTasks, a workflow with no recorded task info throws here instead of
      // returning null.
      TaskAccessInfo accessInfo = tinfo.getTaskAccessInfo(pWorkflowKey);
      if (accessInfo == null)
        throw new MissingWorkflowDescriptionException(pWorkflowKey.processName + ':' + pWorkflowKey.segmentName);
      
      return(accessInfo.getAccessibleWaitStates());
    }

    /** Returns accessible wait states, across all workflows */
    synchronized
    ProcessWaitState[] getAccessibleWaitStates(AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
    {
      TaskAccessRightInfo tinfo = (TaskAccessRightInfo) mTaskAccessRightInfos.get(pAccessRight);
      if (tinfo == null) {
        String msg = ResourceUtils.getMsgResource("workflowDefinitionInvalidTaskAccessRight",
                                               RESOURCE_NAME, sResourceBundle,
                                                new Object[] {pAccessRight.getName()});
        throw new MissingWorkflowDescriptionException(msg);
      }
      
      return (tinfo.getAccessibleWaitStates());
    }

    /** Returns true if a task is accessible */
    synchronized
    boolean isTaskAccessible(String pAclString, AccessRight pAccessRight)
    throws MissingWorkflowDescriptionException
    {
      TaskAccessRightInfo tinfo = (TaskAccessRightInfo) mTaskAccessRightInfos.get(pAccessRight);
      if (tinfo == null) {
        String msg = ResourceUtils.getMsgResource("workflowDefinitionInvalidTaskAccessRight",
                                               RESOURCE_NAME, sResourceBundle,
                                                new Object[] {pAccessRight.getName()});
        throw new MissingWorkflowDescriptionException(msg);
      }
      
      // Results are cached per access right and keyed by the raw ACL string.
      Boolean result = tinfo.getTaskAclAccessibility(pAclString);
      if (result != null)
        return(result.booleanValue());
      
      
      AccessControlList acl = parseTaskAccessControlList(pAclString);
      try {
        GenericSecuredObject so = new GenericSecuredObject();
        so.setSecurityContext(getTaskSecurityContext());
        SecurityPolicy policy = getTaskSecurityContext().getSecurityPolicy();
        // A task secured object owned by this check is loaded with this ACL immediately before the check.
        so.unsecuredSetAccessControlList(acl);
        boolean accessible = isObjectAccessible(so, policy, pAccessRight);
        tinfo.setTaskAclAccessibility(pAclString, accessible ? Boolean.TRUE : Boolean.FALSE);
        return(accessible);
      } catch (SecurityException e) {
        if (isLoggingError()) {
          String errorMessage = ResourceUtils.getMsgResource("workflowDefinitionAclCheckError",
                                                  RESOURCE_NAME, sResourceBundle);
          logError(errorMessage, e);
        }
        return(false);
      }
    }
    
    /**  Initialize the access rights data */
    synchronized
    void initialize()
    {
      computeAccessibilityData();
    }

    /**  Handle a process update event by updating workflow and task data */
    synchronized
    void processUpdate(ProcessUpdateEvent pProcessUpdateEvent)
    {
      //  We don't care unless a process configuration changes.
      String processName = pProcessUpdateEvent.getProcessName();
      // Only types 1 and 3 trigger recomputation. Type 2 purges. Initialized (4) and any other
      // type are ignored.
      switch (pProcessUpdateEvent.getUpdateType()) {
        case ProcessUpdateEvent.ADD: // process added
        case ProcessUpdateEvent.MODIFY: // process modified
          computeAccessibilityData(processName);
          break;
        case ProcessUpdateEvent.REMOVE: // process removed
          purgeAccessibilityData(processName);
      }
    }

    /** Purge all access rights data related to the given process */
    void purgeAccessibilityData(String pProcessName)
    {
      // The keys are read from the registry's current process map.
      Collection wKeys = (Collection) mKeysByProcess.get(pProcessName);
      if (wKeys != null)
        for (Iterator i = wKeys.iterator(); i.hasNext(); ) {
          WorkflowKey wk = (WorkflowKey) i.next();
          Collection winfos = mWorkflowAccessRightInfos.values();
          for (Iterator j = winfos.iterator(); j.hasNext(); ) {
            WorkflowAccessRightInfo winfo = (WorkflowAccessRightInfo) j.next();
            winfo.removeWorkflowAccessibility(wk);
          }
          
          Collection tinfos = mTaskAccessRightInfos.values();
          for (Iterator j = tinfos.iterator(); j.hasNext(); ) {
            TaskAccessRightInfo tinfo = (TaskAccessRightInfo) j.next();
            tinfo.removeTaskAccessInfo(wk);
          }
        }
    }
    
    /** We've discovered modified data, so we recompute information */
    void computeAccessibilityData(String pProcessName)
    {
      purgeAccessibilityData(pProcessName);
      Collection wKeys = (Collection) mKeysByProcess.get(pProcessName);
      if (wKeys != null)
        for (Iterator i = wKeys.iterator(); i.hasNext(); ) {
          WorkflowKey wk = (WorkflowKey) i.next();
          computeAccessibilityData(wk);
        }
    }
    
    /** Compute accessibility data for all workflow keys */
    void computeAccessibilityData()
    {
      // One info is created for every known right, so lookups for rights in the ACCESS_RIGHTS
      // arrays never return null after initialization. Every registered workflow is then computed
      // from scratch.
      mWorkflowAccessRightInfos.clear();
      for (int i = 0; i < WorkflowAccessRights.ACCESS_RIGHTS.length; i++) {
        AccessRight accessRight = WorkflowAccessRights.ACCESS_RIGHTS[i];
        mWorkflowAccessRightInfos.put(accessRight, new WorkflowAccessRightInfo());
      }
      
      mTaskAccessRightInfos.clear();
      for (int i = 0; i < TaskAccessRights.ACCESS_RIGHTS.length; i++) {
        AccessRight accessRight = TaskAccessRights.ACCESS_RIGHTS[i];
        mTaskAccessRightInfos.put(accessRight, new TaskAccessRightInfo());
      }

      SecuredObject wso = getWorkflowSecuredObject();
      SecurityPolicy wsp = getWorkflowSecurityContext().getSecurityPolicy();
      SecuredObject tso = getTaskSecuredObject();
      SecurityPolicy tsp = getTaskSecurityContext().getSecurityPolicy();
      
      Set entries = mWorkflowsByKey.entrySet();
      for (Iterator i = entries.iterator(); i.hasNext(); ) {
        Map.Entry entry = (Map.Entry) i.next();
        WorkflowKey wk = (WorkflowKey) entry.getKey();
        WorkflowDescriptor wd = (WorkflowDescriptor) entry.getValue();
        computeAccessibilityData(wk, wd, wso, wsp, tso, tsp);
      }
    }
    
    /** Compute accessibility data for the given workflow key */
    void computeAccessibilityData(WorkflowKey pWorkflowKey)
    {
      SecuredObject wso = getWorkflowSecuredObject();
      SecurityPolicy wsp = getWorkflowSecurityContext().getSecurityPolicy();
      SecuredObject tso = getTaskSecuredObject();
      SecurityPolicy tsp = getTaskSecurityContext().getSecurityPolicy();
      
      // The descriptor is looked up by key in the registry's current map.
      WorkflowDescriptor wd = (WorkflowDescriptor) mWorkflowsByKey.get(pWorkflowKey);
      computeAccessibilityData(pWorkflowKey, wd, wso, wsp, tso, tsp);
    }
    
    /** Compute accessibility data for the given workflow key/descriptor pair */
    private void computeAccessibilityData(WorkflowKey pWorkflowKey, 
                           WorkflowDescriptor pWorkflowDescriptor,
                           SecuredObject pWorkflowSecuredObject,
                           SecurityPolicy pWorkflowPolicy,
                           SecuredObject pTaskSecuredObject,
                           SecurityPolicy pTaskPolicy)
    {
      if (isLoggingDebug())
        logDebug("Computing accessibility data for workflow " + pWorkflowKey);
      
      // do workflow accessibility checking
      try {
        // The outer try covers setting the ACL. If that fails, no right is recorded for this
        // workflow. The inner try skips only the right whose check failed.
        pWorkflowSecuredObject.unsecuredSetAccessControlList(pWorkflowDescriptor.getAccessControlList());
        for (int i = 0; i < WorkflowAccessRights.ACCESS_RIGHTS.length; i++) {
          AccessRight accessRight = WorkflowAccessRights.ACCESS_RIGHTS[i];
          WorkflowAccessRightInfo winfo = (WorkflowAccessRightInfo) mWorkflowAccessRightInfos.get(accessRight);
          try {
            boolean accessible = isObjectAccessible(pWorkflowSecuredObject, pWorkflowPolicy, accessRight);
            if (isLoggingDebug())
              logDebug("Workflow " + pWorkflowKey + " is" + 
                (accessible ? "" : " not") + " accessible to " + getPersonaName());
            winfo.setWorkflowAccessibility(pWorkflowKey, accessible ? Boolean.TRUE : Boolean.FALSE);
          } catch (SecurityException e) {
            if (isLoggingError()) {
              String errorMessage = ResourceUtils.getMsgResource("workflowDefinitionAclCheckError",
                                                      RESOURCE_NAME, sResourceBundle);
              logError(errorMessage, e);
            }
          }
        }
      } catch (SecurityException e) {
        if (isLoggingError()) {
          String errorMessage = ResourceUtils.getMsgResource("workflowDefinitionAclCheckError",
                                                  RESOURCE_NAME, sResourceBundle);
          logError(errorMessage, e);
        }
      }

      // do task accessibility checking
      List tasks = pWorkflowDescriptor.getTasks();
      for (Iterator t = tasks.iterator(); t.hasNext(); ) {
        TaskDescriptor task = (TaskDescriptor) t.next();
        try {
          pTaskSecuredObject.unsecuredSetAccessControlList(task.getAccessControlList());
          for (int i = 0; i < TaskAccessRights.ACCESS_RIGHTS.length; i++) {
            AccessRight accessRight = TaskAccessRights.ACCESS_RIGHTS[i];
            TaskAccessRightInfo tinfo = (TaskAccessRightInfo) mTaskAccessRightInfos.get(accessRight);
            TaskAccessInfo accessInfo = tinfo.getTaskAccessInfo(pWorkflowKey);
            // The info is created before the check, so a workflow with at least one task always
            // has an entry for every task right, even when nothing is accessible. Tasks are only
            // added here, never removed.
            if (accessInfo == null) {
              accessInfo = new TaskAccessInfo();
              tinfo.putTaskAccessInfo(pWorkflowKey, accessInfo);
            }
            try {
              boolean accessible = isObjectAccessible(pTaskSecuredObject, pTaskPolicy, accessRight);
              if (isLoggingDebug())
                logDebug("Task " + task.getTaskElementId() + " (" + task.getName() + 
                           ") is" + (accessible ? "" : " not") + " " + accessRight.getName() + 
                           " accessible to " + getPersonaName());
              if (accessible)
                accessInfo.addAccessibleTask(task);
            } catch (SecurityException e) {
              if (isLoggingError()) {
                String errorMessage = ResourceUtils.getMsgResource("workflowDefinitionAclCheckError",
                                                        RESOURCE_NAME, sResourceBundle);
                logError(errorMessage, e);
              }
            }
          }
        } catch (SecurityException e) {
          if (isLoggingError()) {
            String errorMessage = ResourceUtils.getMsgResource("workflowDefinitionAclCheckError",
                                                    RESOURCE_NAME, sResourceBundle);
            logError(errorMessage, e);
          }
        }
      }
    }
    
    boolean isObjectAccessible(SecuredObject pSecuredObject, SecurityPolicy pPolicy, AccessRight pAccessRight)
    throws SecurityException
    {
      if (mUser != null) {
        // A user is checked through hasAccess. A persona is checked against the effective ACL, and
        // only a result of exactly 1 counts as access.
        return(pPolicy.hasAccess(pSecuredObject, mUser, pAccessRight));
      } else if (mPersona != null) {
        AccessControlList acl = pPolicy.getEffectiveAccessControlList(pSecuredObject);
        int access = pPolicy.getAccess(acl, pSecuredObject, mPersona, pAccessRight, false);
        return(access == 1);
      }
      // neither user nor persona: access is granted
      return(true);
    }
    
    String getPersonaName()
    {
      Persona persona = null;
      if (mUser == null) {
        persona = mPersona;
      } else {
        // For a user, a name is only found when there is exactly one user authority. Otherwise the
        // result is null, which only affects debug text.
        UserAuthority[] userAuthorities = mUser.getUserAuthorities();
        if (userAuthorities != null && userAuthorities.length == 1)
          persona = mUser.getPrimaryPersona(userAuthorities[0]);
      }
        
      if (persona == null) return(null);
      return(AliasedPersona.unalias(persona).getName());
    }
    
    public String toString() 
    {
      // When both fields are set, the persona is shown.
      return("[ViewInfo: " + ((mPersona != null) ? "persona=" + mPersona : "user=" + mUser) +
                ", workflow infos=" + mWorkflowAccessRightInfos +
                ", task infos=" +  mTaskAccessRightInfos + 
                ']');
    }
  }
  
  static class WorkflowAccessRightInfo
  {
    Map mWorkflowAccessByKey = new HashMap();  // maps workflow key to Boolean
    
    WorkflowAccessRightInfo()
    {
    }
    
    Boolean getWorkflowAccessibility(WorkflowKey pWorkflowKey)
    {
      return((Boolean) mWorkflowAccessByKey.get(pWorkflowKey));
    }
    
    void setWorkflowAccessibility(WorkflowKey pWorkflowKey, Boolean pAccessible)
    {
      mWorkflowAccessByKey.put(pWorkflowKey, pAccessible);
    }
    
    void removeWorkflowAccessibility(WorkflowKey pWorkflowKey)
    {
      mWorkflowAccessByKey.remove(pWorkflowKey);
    }
    
    public String toString() 
    {
      StringBuilder appendTo;
      appendTo = new StringBuilder("[WorkflowAccessRightInfo: ").append("workflow access=");

      return(appendTo
                .append(mWorkflowAccessByKey)
                .append(']')
                .toString());
    }
  }
  
  static class TaskAccessRightInfo
  {
    Map mTaskAccessByKey = new HashMap(); // maps workflow key to TaskAccessInfo
    ProcessWaitState[] mWaitStates = null;  // we lazy compute these
    Map mTaskAclAccessCache = new HashMap();
    
    TaskAccessRightInfo()
    {
    }
    
    TaskAccessInfo getTaskAccessInfo(WorkflowKey pWorkflowKey)
    {
      return((TaskAccessInfo) mTaskAccessByKey.get(pWorkflowKey));
    }
    
    void putTaskAccessInfo(WorkflowKey pWorkflowKey, TaskAccessInfo pTaskAccessInfo)
    {
      mTaskAccessByKey.put(pWorkflowKey, pTaskAccessInfo);
      // The merged wait-state cache is cleared whenever an entry is put or removed, and it is
      // rebuilt on the next read.
      mWaitStates = null;
    }
    
    void removeTaskAccessInfo(WorkflowKey pWorkflowKey)
    {
      mTaskAccessByKey.remove(pWorkflowKey);
      mWaitStates = null;
    }
    
    ProcessWaitState[] getAccessibleWaitStates()
    {
      // Concatenates the arrays of every workflow for this right. For example, two workflows with
      // 1 and 2 accessible tasks give an array of 3.
      if (mWaitStates == null) {
        List allWaitStates = new ArrayList();
        for (Iterator i = mTaskAccessByKey.values().iterator(); i.hasNext(); ) {
          ProcessWaitState[] waitStates = ((TaskAccessInfo) i.next()).getAccessibleWaitStates();
          for (int j = 0; j < waitStates.length; j++) {
            allWaitStates.add(waitStates[j]);
          }
        }
          
        mWaitStates = (ProcessWaitState[]) 
          allWaitStates.toArray(new ProcessWaitState[allWaitStates.size()]);
      }
      
      return(mWaitStates);
    }
    
    Boolean getTaskAclAccessibility(String pAclString)
    {
      return((Boolean) mTaskAclAccessCache.get(pAclString));
    }
    
    void setTaskAclAccessibility(String pAclString, Boolean pAccessible)
    {
      mTaskAclAccessCache.put(pAclString, pAccessible);
    }
    
    public String toString() 
    {
      StringBuilder appendTo;
      appendTo = new StringBuilder("[TaskAccessRightInfo: ").append("task access=");

      // Building this string fills the wait-state cache as a side effect.
      return(appendTo
                .append(mTaskAccessByKey)
                .append(", wait states=")
                .append(Arrays.asList(getAccessibleWaitStates()))
                .append(", task ACL access cache=")
                .append(mTaskAclAccessCache)
                .append(']')
                .toString());
    }
  }
  
  static class TaskAccessInfo
  {
    Set mTasks = new HashSet();  
    ProcessWaitState[] mWaitStates = null;  // we lazy compute these
    
    TaskAccessInfo()
    {
    }
    
    void addAccessibleTask(TaskDescriptor pTask)
    {
      // Adding a task that is already present leaves the set unchanged, but the wait-state cache
      // is still cleared.
      mTasks.add(pTask);
      mWaitStates = null;
    }
    
    /**
     * The returned set is the live internal set, not a copy.
     */
    Set getAccessibleTasks()
    {
      return(mTasks);
    }
    
    ProcessWaitState[] getAccessibleWaitStates()
    {
      if (mWaitStates == null) {
        List waitStates = new ArrayList();
        // The order of the wait states follows HashSet iteration and is not specified.
        for (Iterator t = mTasks.iterator(); t.hasNext(); ) {
          TaskDescriptor task = (TaskDescriptor) t.next();
          waitStates.add(task.getWaitState());
        }
        mWaitStates = (ProcessWaitState[]) waitStates.toArray(new ProcessWaitState[waitStates.size()]);
      }
      
      return(mWaitStates);
    }

    public String toString() 
    {
      return(new StringBuilder("[TaskAccessInfo: ")
                .append("tasks=")
                .append(mTasks)
                .append(", wait states=")
                .append(Arrays.asList(getAccessibleWaitStates()))
                .append(']')
                .toString());
    }
  }
}
