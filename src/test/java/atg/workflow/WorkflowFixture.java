package atg.workflow;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.security.User;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.process.WorkflowDefinitionRegistry;
import atg.workflow.process.WorkflowProcessManagerService;

/**
 * The workflow part as config/ joins it, plus the people the document review workflow names:
 * wfAlice and wfBob in organization wfEditors, wfCarol outside it.
 */
class WorkflowFixture {
  static final String PROCESS = "/documentReview.wdl";
  static final String SEGMENT = "main";

  static Nucleus sNucleus;
  static WorkflowProcessManagerService sProcessManager;
  static WorkflowDefinitionRegistry sRegistry;
  static WorkflowManagerImpl sManager;
  static MutableRepository sSubjects;
  static MutableRepository sProfiles;
  static UserDirectoryUserAuthority sAuthority;
  static int sDocuments;

  static synchronized void start() throws Exception {
    if (sNucleus != null) return;
    sNucleus = Nucleus.startNucleus("config");
    sProcessManager = (WorkflowProcessManagerService) sNucleus.resolveName("/atg/workflow/process/WorkflowProcessManager");
    sRegistry = (WorkflowDefinitionRegistry) sNucleus.resolveName("/atg/workflow/process/WorkflowDefinitionRegistry");
    sManager = (WorkflowManagerImpl) sNucleus.resolveName("/atg/workflow/WorkflowManager");
    sSubjects = (MutableRepository) sNucleus.resolveName("/atg/workflow/WorkflowSubjectRepository");
    sProfiles = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    sAuthority = (UserDirectoryUserAuthority) sNucleus.resolveName("/atg/dynamo/security/UserAuthority");
  }

  /** The signed-in user with the given login. */
  static User user(String pLogin) {
    User user = new User();
    user.addPersona(sAuthority.getPersona(pLogin));
    return user;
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
