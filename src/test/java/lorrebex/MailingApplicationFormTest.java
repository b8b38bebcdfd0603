/*
 * Uses the mailing application form to find a scheduled request by id and cancel it, then to find
 * a completed result by id and clear the completed and failed queues. After cancelling, both the
 * application queue and the Scheduler's job list are checked. Two one-off mailings follow, one
 * with an existing template and one with none.html, and the test waits until they reach the
 * completed and failed queues.
 */
package lorrebex;

import atg.service.scheduler.Scheduler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

public class MailingApplicationFormTest {
  @Test
  public void findsByIdCancelsScheduledAndClearsQueues() throws Exception {
    MailingRequestForm requestForm = (MailingRequestForm) Lorrebex.form("/lorrebex/MailingRequestForm");
    MailingApplicationForm form = (MailingApplicationForm) Lorrebex.form("/lorrebex/MailingApplicationForm");
    MailingApplication app = Lorrebex.app();
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();

    requestForm.setSchedule("every 1 hour");
    Lorrebex.submit(requestForm, "weekly", "scheduled", "e@x.test", "/lorrebex/templates/welcome.html");
    MailingRequest weekly = Lorrebex.request(Collections.list(app.getScheduledMailings()), "weekly");
    form.setMailingID(weekly.getMailingID());
    assertSame(weekly, form.getMailingRequest());
    assertEquals("scheduled", form.getRunWhen());
    form.handleCancel(req, res);
    assertFalse(Collections.list(app.getScheduledMailings()).contains(weekly));
    Scheduler scheduler = (Scheduler) Lorrebex.nucleus().resolveName("/atg/dynamo/service/Scheduler");
    // Cancelling also removes the job: no scheduled job still has weekly as its schedulable.
    assertFalse(scheduler.getScheduledJobs().stream().anyMatch(j -> j.getSchedulable() == weekly));

    Lorrebex.submit(requestForm, "once", null, "f@x.test", "/lorrebex/templates/welcome.html");
    // none.html is the template that sends this mailing to the failed queue.
    Lorrebex.submit(requestForm, "broken", null, "g@x.test", "/lorrebex/templates/none.html");
    Lorrebex.waitFor(5000, () -> Lorrebex.result(Lorrebex.completed(), "once") != null
                              && Lorrebex.result(Lorrebex.failed(), "broken") != null);
    MailingResult once = Lorrebex.result(Lorrebex.completed(), "once");
    form.setResultID(once.getResultID());
    assertSame(once, form.getMailingResult());
    MailingResult broken = Lorrebex.result(Lorrebex.failed(), "broken");
    assertTrue(broken.getHasFailed());

    form.handleClearCompleted(req, res);
    form.handleClearFailed(req, res);
    assertFalse(Lorrebex.completed().contains(once) || Lorrebex.failed().contains(broken));
    // After clearing, the same result id no longer finds a result, and the failed result's id is
    // cleared.
    assertNull(form.getMailingResult());
    assertNull(broken.getResultID());
  }
}
