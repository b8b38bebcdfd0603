package atg.workflow;

import atg.dms.patchbay.PatchBay;
import atg.droplet.DropletException;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.security.User;
import atg.servlet.DynamoHttpServletRequest;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.process.WorkflowProcessManagerService;
import atg.workflow.servlet.WorkflowTaskFormHandler;

/**
 * The workflow part as config/ joins it. The people the document review workflow names come from
 * config/atg/userprofiling/userProfile.workflow.data: wfAlice and wfBob in organization wfEditors, wfCarol outside it.
 */
class WorkflowFixture {
  static final String PROCESS = "/documentReview.wdl";
  static final String SEGMENT = "main";

  static Nucleus sNucleus;
  static WorkflowProcessManagerService sProcessManager;
  static WorkflowManagerImpl sManager;
  static MutableRepository sSubjects;
  static UserDirectoryUserAuthority sAuthority;
  static PatchBay sPatchBay;
  static int sDocuments;

  static synchronized void start() throws Exception {
    if (sNucleus != null) return;
    sNucleus = Nucleus.startNucleus("config");
    sProcessManager = (WorkflowProcessManagerService) sNucleus.resolveName("/atg/workflow/process/WorkflowProcessManager");
    sManager = (WorkflowManagerImpl) sNucleus.resolveName("/atg/workflow/WorkflowManager");
    sSubjects = (MutableRepository) sNucleus.resolveName("/atg/workflow/WorkflowSubjectRepository");
    sAuthority = (UserDirectoryUserAuthority) sNucleus.resolveName("/atg/dynamo/security/UserAuthority");
    sPatchBay = (PatchBay) sNucleus.resolveName("/atg/dynamo/messaging/PatchBay");
  }

  /** Lets the messages sent so far be delivered. */
  static void deliver() throws Exception {
    sPatchBay.waitUntilIdle(10000);
  }

  /** A new document on which wfAlice has started the document review workflow. */
  static String startedDocument(String pWorkspace) throws Exception {
    String doc = newDocument(pWorkspace);
    sManager.getWorkflowView(user("wfAlice")).startWorkflow(PROCESS, SEGMENT, doc, 0);
    deliver();
    return doc;
  }

  /** The signed-in user with the given login. */
  static User user(String pLogin) {
    User user = new User();
    user.addPersona(sAuthority.getPersona(pLogin));
    return user;
  }

  /** A request whose session's workflow view (/atg/workflow/WorkflowView) belongs to pLogin. */
  static DynamoHttpServletRequest request(String pLogin) {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    ((WorkflowViewImpl) request.resolveName("/atg/workflow/WorkflowView")).setUser(user(pLogin));
    return request;
  }

  /** The request of the last form(...) call. */
  static DynamoHttpServletRequest sRequest;

  /** The request-scoped task form of pLogin's session, set to the author task of pDoc. */
  static WorkflowTaskFormHandler form(String pLogin, String pDoc) {
    DynamoHttpServletRequest req = WorkflowFixture.request(pLogin);
    WorkflowTaskFormHandler form = (WorkflowTaskFormHandler) req.resolveName("/atg/workflow/servlet/WorkflowTaskFormHandler");
    form.setProcessName(WorkflowFixture.PROCESS);
    form.setSubjectId(pDoc);
    form.setTaskElementId("3");
    sRequest = req;
    return form;
  }

  static String error(WorkflowTaskFormHandler pForm) {
    return pForm.getFormError() ? ((DropletException) pForm.getFormExceptions().get(0)).getErrorCode() : null;
  }

  /** A new document subject whose changes are made in workspace pWorkspace. */
  static String newDocument(String pWorkspace) throws Exception {
    MutableRepositoryItem doc = sSubjects.createItem("doc" + (++sDocuments) + "-" + System.nanoTime(), "document");
    doc.setPropertyValue("workspace", pWorkspace);
    sSubjects.addItem(doc);
    return doc.getRepositoryId();
  }

  /** The stored task state of the author task for pDocument, or null. */
  static RepositoryItem taskInfo(String pDocument) throws Exception {
    for (Object o : (java.util.Set) sSubjects.getItem(pDocument, "document").getPropertyValue("taskInfos"))
      if ("3".equals(((RepositoryItem) o).getPropertyValue("taskElementId"))) return (RepositoryItem) o;
    return null;
  }
}
