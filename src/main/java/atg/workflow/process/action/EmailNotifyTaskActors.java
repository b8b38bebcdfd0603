package atg.workflow.process.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.EmailNotify;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.Persona;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.TaskInfo;
import atg.workflow.TaskQueryOptions;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * EmailNotify user(s) that are associated with a TaskInfo.
 */
public class EmailNotifyTaskActors extends EmailNotify {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/action/EmailNotifyTaskActors.java#2 $$Change: 651448 $";
  
  /**
   * The name of the resource bundle for this package.
   */
  static final String MY_RESOURCE_NAME = "atg.workflow.process.WorkflowProcessResources";
  
  /**
   * The bundle is loaded once, at class initialization, for the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
      MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  /**
   * The name of the parameter that contains the element ID of the task.
   */
  public final static String PARAM_TASK_ELEMENT_ID = "taskElementId";

  /**
   * The name of the parameter that contains specific person(s) who will be
   * notified.
   */
  public final static String PARAM_RECIPIENT_SET = "recipientSet";

  /**
   * The value of the <tt>recipientSet</tt> parameter which indicates that the
   * owner of the task is notified.
   */
  public final static String RECIPIENT_SET_VALUE_OWNER = "owner";

  /**
   * The value of the <tt>recipientSet</tt> parameter which indicates that the
   * people who are granted permission to the acl of the task
   * are notified.
   */
  public final static String RECIPIENT_SET_VALUE_PERMITTED_ACTORS =
    "permittedActors";

  /**
   * The value of the <tt>recipientSet</tt> parameter which indicates that the
   * owner of the task is notified. If the owner of the task is not set, then
   * the people who are granted permission to the acl of the task
   * are notified.
   *
   */
  public final static String RECIPIENT_SET_VALUE_OWNER_OR_PERMITTED_ACTORS =
    "ownerOrPermittedActors";

  /**
   * The value of the <tt>recipientSet</tt> parameter which indicates that the
   * last actor of the task is notified.
   *
   */
  public final static String RECIPIENT_SET_VALUE_LAST_ACTOR =
    "lastActor";

  //-------------------------------------
  // Members
  //-------------------------------------

  UserDirectoryUserAuthority mUserDirectoryUserAuthority;
  /**
   * Tasks are queried through this manager. configure() rejects null.
   */
  WorkflowManager mWorkflowManager;

  //-------------------------------------
  public TaskInfo getTaskInfo(ProcessExecutionContext pContext) 
    throws ProcessException {
    // get the task info
    String taskElementId = (String) getParameterValue(PARAM_TASK_ELEMENT_ID,
                                                                   pContext);

    // A task is identified by the subject id, the process and segment names from the process
    // instance, and the task element id.
    String subjectId = pContext.getSubject().getRepositoryId();
    RepositoryItem instance = pContext.getProcessInstance();
   
    // Both names are read from the process instance properties and cast to String.
    String processName = (String) instance.getPropertyValue("processName");
    String segmentName = (String) instance.getPropertyValue("segmentName");
    
    Collection tasks;
    try {
	    TaskQueryOptions queryOptions =
	      new TaskQueryOptions(processName, segmentName, taskElementId);
	    tasks = 
	      mWorkflowManager.getAllTasks(subjectId, queryOptions);
    }
    catch(WorkflowException we) {
      // The WorkflowException is wrapped with its toString() as the message.
      throw new ProcessException(we.toString(), we);
    }
 
    // When no task matches, the action fails with an error instead of notifying nobody.
    if (tasks.isEmpty()) {
      Object[] args = {taskElementId};

      String msg =
        ResourceUtils.getMsgResource("emailNotifyTaskActorsNoTaskInfo",
                                     MY_RESOURCE_NAME, sResourceBundle, args);
      throw new ProcessException(msg);
    }
    // When several tasks match, the first one from the collection's iterator is used.
    return (TaskInfo) tasks.iterator().next();
  } // getTaskInfo()

  //-------------------------------------
  /**
   * Get the principals for all personae listed in the ACL of the task.
   */
   DirectoryPrincipal[] getPermittedActors(TaskInfo pTaskInfo) {
    // This returns null, not an empty array, when there is no ACL or it lists no personae.
    // getRecipientIds() treats that as having no recipients.
    DirectoryPrincipal[] principals = null;

    AccessControlList acl = pTaskInfo.getAccessControlList();

    if (acl != null) {
      Persona[] personae = acl.getPersonae();

      if ((personae != null) && (personae.length > 0)) {
        principals = new DirectoryPrincipal[personae.length];

        for (int i = 0; i < personae.length; ++i) {
          // The result holds one principal per persona, in ACL order.
          principals[i] =
            mUserDirectoryUserAuthority.getPrincipalForPersona(personae[i]);
        }
      }
    }

    return principals;
  } // getPermittedActors()

  //-------------------------------------
  /**
   * Return a list of all users that are in the set of given principals,
   * recursively unwinding groups into their members.
   *
   * <P>NOTE: the list contains no duplicates
   */
  List getAllUsers(DirectoryPrincipal[] pPrincipals) {
    List users = new ArrayList();

    // pPrincipals must not be null. getRecipientIds() calls this only after its own null check.
    for (int i=0; i<pPrincipals.length; ++i) {
      getAllUsers(pPrincipals[i], users);
    }

    return users;
  } // getAllUsers()

  //-------------------------------------
  void getAllUsers(DirectoryPrincipal pPrincipal, List pUsers) {
    // Users are added once, tested with List.contains, and keep first-seen order. For example,
    // group G = {A, B} followed by A directly gives [A, B].
    if (pPrincipal instanceof User) {
      if (! pUsers.contains(pPrincipal)) {
        pUsers.add(pPrincipal);
      }
    }
    else {
      // Any principal that is not a User is expanded through its members.
      Collection members = pPrincipal.getMembers();
      for (Iterator iter = members.iterator(); iter.hasNext();) {
        getAllUsers((DirectoryPrincipal) iter.next(), pUsers);
      }
    }
  } // getAllUsers()

  //-------------------------------------
  // implementation of EmailNotify.getRecipientIds
  //-------------------------------------
  /**
   * Get the recipients based on the recipientSet parameter.
   */
  @Override
  public String[] getRecipientIds(ProcessExecutionContext pContext)
    throws ProcessException {
    // get the task info
    TaskInfo taskInfo = getTaskInfo(pContext);

    DirectoryPrincipal[] principals = null;
    // The parameter is declared required in initialize().
    String recipientSet = (String) getParameterValue(PARAM_RECIPIENT_SET, pContext);

    //
    // Process the recipient set parameter. If we don't understand it then
    // throw a exception.
    //
    if (recipientSet.equalsIgnoreCase(RECIPIENT_SET_VALUE_OWNER)) {
      // With no owner, principals stays null and no one is notified.
      DirectoryPrincipal owner = taskInfo.getOwner();

      if (owner != null) {
        principals = new DirectoryPrincipal[] {owner};
      }
    }
    else if (recipientSet.equals(RECIPIENT_SET_VALUE_PERMITTED_ACTORS)) {
      principals = getPermittedActors(taskInfo);
    }
    else if (recipientSet.equals(RECIPIENT_SET_VALUE_OWNER_OR_PERMITTED_ACTORS)) {
      // The ACL personae are used only when the task has no owner.
      DirectoryPrincipal owner = taskInfo.getOwner();

      if (owner != null) {
        principals = new DirectoryPrincipal[] {owner};
      }
      else {
        principals = getPermittedActors(taskInfo);
      }
    }
    else if (recipientSet.equals(RECIPIENT_SET_VALUE_LAST_ACTOR)) {
      // With no last actor, principals stays null and no one is notified.
      DirectoryPrincipal lastActor = taskInfo.getLastActor();

      if (lastActor != null) {
        principals = new DirectoryPrincipal[] {lastActor};
      }
    }
    else {
      // The message lists the rejected value followed by every accepted value.
      Object[] args = {
        recipientSet, RECIPIENT_SET_VALUE_OWNER,
        RECIPIENT_SET_VALUE_PERMITTED_ACTORS,
        RECIPIENT_SET_VALUE_OWNER_OR_PERMITTED_ACTORS,
        RECIPIENT_SET_VALUE_LAST_ACTOR
      };

      String msg = ResourceUtils.getMsgResource(
        "emailNotifyTaskActorsInvalidRecipientSetValue", MY_RESOURCE_NAME,
        sResourceBundle, args);
      throw new ProcessException(msg);
    }

    // A null return means no recipients were resolved. This is not treated as an error.
    if (principals == null) {
      return null;
    }
    else {
      List users = getAllUsers(principals);
      // The array holds one id per distinct user after group expansion. For example, owner group
      // {A, B} gives two ids.
      String[] recipientIds = new String[users.size()];
      
      for(int i=0; i < recipientIds.length; i++){
         User user = (User) users.get(i);
         // Each user's primary key, cast to String, is used as the recipient id.
         recipientIds[i] = (String)user.getPrimaryKey();
      }
      
      return recipientIds;
    }
  } // getRecipientIds()

  //-------------------------------------
  @Override
  public void configure(Object pConfiguration) throws ProcessException {
    // The superclass is configured first. The configuration must be an
    // EmailNotifyTaskActorsConfiguration, or the cast below throws.
    super.configure(pConfiguration);

    // get all configuration data for this class
    EmailNotifyTaskActorsConfiguration config =
      (EmailNotifyTaskActorsConfiguration) pConfiguration;

    mWorkflowManager = config.getWorkflowManager();

    if (mWorkflowManager == null) {
      Object[] args = {getActionName()};

      String msg =
        ResourceUtils.getMsgResource("emailNotifyTaskActorsNoWorkflowManager", 
                                     MY_RESOURCE_NAME, sResourceBundle, args);
      throw new ProcessException(msg);
    }

    mUserDirectoryUserAuthority = config.getUserDirectoryUserAuthority();

    if (mUserDirectoryUserAuthority == null) {
      Object[] args = {getActionName()};

      String msg =
        ResourceUtils.getMsgResource(
          "emailNotifyTaskActorsNoUserDirectoryUserAuthority", 
                                     MY_RESOURCE_NAME, sResourceBundle, args);
      throw new ProcessException(msg);
    }
  } // configure()

  //-------------------------------------
  /**
   * Initialize this action according to the set of action parameters. The
   * following parameters are supported:
   *
   * <P>The following parameters are not required:
   * <UL>
   * <LI>template
   * <LI>scenarioPathInfo
   * </UL>
   *
   * <P>The following parameters are required:
   * <UL>
   * <LI>taskElementId
   * <LI>recipientSet
   * </UL>
   */
  @Override
  public void initialize(Map pParameters) throws ProcessException {
    storeOptionalParameter(pParameters, "template", String.class);
    storeOptionalParameter(pParameters, "scenarioPathInfo", String.class);
    // The task element id is required because getTaskInfo() needs it to find the task.
    storeRequiredParameter(pParameters, PARAM_TASK_ELEMENT_ID, String.class);

    // Override the declaration of the recipient set parameter in EmailNotify.
    storeRequiredParameter(pParameters, PARAM_RECIPIENT_SET, String.class);
  } // initialize()

  //-------------------------------------
  public String getActionName() {
    // This name is passed into the configuration error messages.
    return "emailNotifyTaskActors";
  }
} // EmailNotifyTaskActors
