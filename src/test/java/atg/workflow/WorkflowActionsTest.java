/*
 * Observes workflow actions by their side effects. A listener on the template email sender records
 * "subjectId login" for each sent mail whose message parameter is a WorkflowMessage, and the
 * version manager shows whether a workspace was checked in. mailed(...) polls that record because
 * mails go out on another thread; approve(...) fires outcome 5.1.1 on the author task and waits
 * for message delivery. Each check-in test creates a workspace under the same name it gives the
 * document.
 */
package atg.workflow;

import static atg.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.email.TemplateEmailSender;
import atg.versionmanager.Asset;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.workflow.servlet.WorkflowTaskFormHandler;
import atg.repository.RepositoryItem;
import atg.userprofiling.email.TemplateEmailEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow actions inside the engine: declareAsset and emailNotifyTaskActors run when the workflow
 * starts, checkInWorkspace when the author task is approved.
 */
public class WorkflowActionsTest {
  static VersionManager sVersions;
  /**
   * Synchronized because the listener adds from the mail thread while mailed() reads; iterating
   * still needs the explicit lock taken there.
   */
  static List<String> sMails = Collections.synchronizedList(new ArrayList<>());

  @BeforeClass
  public static void start() throws Exception {
    WorkflowFixture.start();
    sVersions = (VersionManager) sNucleus.resolveName("/atg/epub/version/VersionManagerService");
    ((TemplateEmailSender) sNucleus.resolveName("/atg/userprofiling/email/TemplateEmailSender"))
      .addTemplateEmailListener(e -> {
        Object message = e.getEmailInfo().getTemplateParameters().get("message");
        if (e.getType() == TemplateEmailEvent.EMAIL_SENT && message instanceof WorkflowMessage)
          sMails.add(((WorkflowMessage) message).getSubjectId() + " " + ((RepositoryItem) e.getRecipient()).getPropertyValue("login"));
      });
  }

  /** Logins mailed about pDoc, once there are pCount of them (mails are sent on another thread). */
  static List<String> mailed(String pDoc, int pCount) throws InterruptedException {
    List<String> logins = new ArrayList<>();
    // Up to 50 passes, 100 ms apart, until at least pCount logins are found; on timeout it returns
    // what it has, so the equality assertions fail showing the shortfall.
    for (int i = 0; i < 50 && logins.size() < pCount; i++) {
      if (i > 0) Thread.sleep(100);
      logins.clear();
      synchronized (sMails) {
        // Matching pDoc plus a space keeps a longer id that starts with pDoc from counting;
        // substring drops the id and space, e.g. "doc7-99 wfBob" gives "wfBob".
        for (String m : sMails) if (m.startsWith(pDoc + " ")) logins.add(m.substring(pDoc.length() + 1));
      }
    }
    // Sorted so tests compare with a fixed alphabetical list whatever the send order.
    Collections.sort(logins);
    return logins;
  }

  static String approve(String pLogin, String pDoc) throws Exception {
    WorkflowTaskFormHandler form = form(pLogin, pDoc);
    form.setFireOutcome("5.1.1");
    form.handleFireOutcome(sRequest, new DynamoHttpServletResponse());
    deliver();
    return error(form);
  }

  @Test
  public void permittedActorsAreMailedThroughTheirGroups() throws Exception {
    String doc = startedDocument("ws-mail");
    // Starting the workflow mails each of the three permitted actors once.
    assertEquals(Arrays.asList("wfAlice", "wfBob", "wfCarol"), mailed(doc, 3));
  }

  @Test
  public void ownerIsMailedOnRejection() throws Exception {
    String doc = startedDocument("ws-mail");
    form("wfBob", doc).handleClaimTask(sRequest, new DynamoHttpServletResponse());
    WorkflowTaskFormHandler form = form("wfBob", doc);
    // Fired as owner wfBob; the expected list is the three start mails plus a second mail to
    // wfBob.
    form.setFireOutcome("5.2.1");
    form.handleFireOutcome(sRequest, new DynamoHttpServletResponse());
    assertEquals(Arrays.asList("wfAlice", "wfBob", "wfBob", "wfCarol"), mailed(doc, 4));
  }

  @Test
  public void approvalChecksInTheWorkspace() throws Exception {
    Workspace ws = sVersions.createWorkspace("ws-ok");
    Asset page = sVersions.getAsset("/pages/ok.html", String.class);
    ws.checkOut(page, null, null, false);
    String doc = startedDocument("ws-ok");
    assertNull(approve("wfAlice", doc));
    assertTrue(ws.getWorkingVersions().isEmpty());
    // The page's main version after this check-in is version 1.
    assertEquals(1, page.getMainVersion().getVersion().getVersion());
    // The newest check-in history entry starts with the approver's login and "|".
    assertTrue(sVersions.getCheckInHistory().get(sVersions.getCheckInHistory().size() - 1).toString().startsWith("wfAlice|"));
    // Six mails: the three start mails and a second round to all three after approval.
    assertEquals("an unowned task mails its permitted actors again",
                 Arrays.asList("wfAlice", "wfAlice", "wfBob", "wfBob", "wfCarol", "wfCarol"), mailed(doc, 6));
  }

  @Test
  public void outOfDateWorkspaceIsNotCheckedIn() throws Exception {
    Asset page = sVersions.getAsset("/pages/conflict.html", String.class);
    Workspace mine = sVersions.createWorkspace("ws-mine");
    mine.checkOut(page, null, null, false);
    Workspace other = sVersions.createWorkspace("ws-other");
    other.checkOut(page, null, null, false);
    // Another workspace checks in the same page first, so approving ws-mine fails with
    // taskFormActionException, its working version stays, and the author task remains active.
    other.checkInAll("wfBob", "first");
    String doc = startedDocument("ws-mine");
    assertEquals("taskFormActionException", approve("wfAlice", doc));
    assertEquals(1, mine.getWorkingVersions().size());
    assertEquals(1, sManager.getActiveTasks(doc, null).size());
  }
}
