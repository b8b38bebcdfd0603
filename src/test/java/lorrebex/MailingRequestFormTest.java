/*
 * Exercises MailingRequestForm through the Lorrebex helpers. Each test takes the form from its
 * Nucleus path, sets fields, and calls Lorrebex.submit with a mailing name, a kind (null,
 * "scheduled" or "eventDriven"), recipient addresses and a template path. It then checks the page
 * returned and the effects left behind. Those effects are read from MailingApplication's scheduled
 * and event-driven lists, the completed results, the Scheduler, the EventHandlerRegistry and the
 * TemplateEmailSender outbox. Mailings with a null kind finish apart from submit, so tests poll
 * with Lorrebex.waitFor before reading results, and the failure tests compare scheduled-mailing
 * counts before and after.
 */
package lorrebex;

import atg.droplet.DropletException;
import atg.service.event.EventHandlerRegistry;
import atg.service.scheduler.Scheduler;
import atg.userprofiling.email.TemplateEmailSender;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class MailingRequestFormTest {
  @Test
  public void submitCreatesRunNowScheduledAndEventDrivenMailings() throws Exception {
    MailingRequestForm form = (MailingRequestForm) Lorrebex.form("/lorrebex/MailingRequestForm");
    MailingApplication app = Lorrebex.app();

    Lorrebex.profile("subscriber@x.test", true);
    Lorrebex.profile("other@x.test", false);
    form.setProfileGroupName("NewsletterSubscribers");
    // Two addresses are listed, yet 3 sends are expected below; the third is counted on to come
    // from the NewsletterSubscribers group set up just above.
    assertEquals("mailings.jsp", Lorrebex.submit(form, "now", null, "a@x.test b@y.test", "/lorrebex/templates/welcome.html"));
    // Sending runs apart from submit, so poll for the completed result, bounded by the 5000 limit
    // given to waitFor, before reading it.
    Lorrebex.waitFor(5000, () -> Lorrebex.result(Lorrebex.completed(), "now") != null);
    MailingResult done = Lorrebex.result(Lorrebex.completed(), "now");
    assertEquals(3, done.getNumberSent());

    form.setSchedule("every 1 hour");
    assertEquals("mailings.jsp", Lorrebex.submit(form, "sched", "scheduled", "c@x.test", "/lorrebex/templates/welcome.html"));
    MailingRequest sched = Lorrebex.request(Collections.list(app.getScheduledMailings()), "sched");
    Scheduler scheduler = (Scheduler) Lorrebex.nucleus().resolveName("/atg/dynamo/service/Scheduler");
    // This is an identity match: the scheduled job must hold the very MailingRequest object kept
    // in the application's list, not an equal copy.
    assertTrue(scheduler.getScheduledJobs().stream().anyMatch(j -> j.getSchedulable() == sched));

    form.setEventChannelRoot("/lorrebex");
    form.setEventChannelDetail("/form");
    form.setEventType("7");
    form.setEventHandlerName("h");
    assertEquals("mailings.jsp", Lorrebex.submit(form, "event", "eventDriven", null, "/lorrebex/templates/welcome.html"));
    MailingRequest event = Lorrebex.request(Collections.list(app.getEventDrivenMailings()), "event");
    EventHandlerRegistry registry = (EventHandlerRegistry) Lorrebex.nucleus().resolveName("/atg/dynamo/service/EventHandlerRegistry");
    // The registry is looked up at root and detail joined, "/lorrebex" + "/form", which is how the
    // test expects the form to build the channel name.
    assertTrue(registry.getHandlers("/lorrebex/form").contains(event));

    // Cancel both so they do not stay with the shared Scheduler and registry after this test.
    app.cancelMailing(sched.getMailingID());
    app.cancelMailing(event.getMailingID());
  }

  @Test
  public void ccAndBccReachTheMessages() throws Exception {
    // Taken before the submit so that the outbox filter below skips mail files left by earlier
    // runs to the same address.
    long start = System.currentTimeMillis();
    MailingRequestForm form = (MailingRequestForm) Lorrebex.form("/lorrebex/MailingRequestForm");
    form.setCc("copy@x.test");
    form.setBcc("hidden@x.test");
    Lorrebex.submit(form, "copies", null, "copied@x.test", "/lorrebex/templates/welcome.html");
    Lorrebex.waitFor(5000, () -> Lorrebex.result(Lorrebex.completed(), "copies") != null);
    File outbox = ((TemplateEmailSender) Lorrebex.nucleus().resolveName("/atg/userprofiling/email/TemplateEmailSender")).getOutboxDir();
    // The 1000 slack allows for file systems whose lastModified is coarser than
    // System.currentTimeMillis, at the cost of possibly matching a file written just before start.
    File[] mails = outbox.listFiles((d, n) -> n.endsWith("-copied@x.test.eml") && new File(d, n).lastModified() >= start - 1000);
    assertTrue(mails.length > 0);
    String mail = new String(Files.readAllBytes(mails[0].toPath()));
    // Headers are matched with LF on both sides, so a mail written with CRLF line endings would
    // fail; the whole mail is the failure message.
    assertTrue(mail, mail.contains("\nCc: copy@x.test\n") && mail.contains("\nBcc: hidden@x.test\n"));
  }

  @Test
  public void submitWithMissingOrBadFieldGivesFormErrorAndQueuesNothing() throws Exception {
    MailingRequestForm form = (MailingRequestForm) Lorrebex.form("/lorrebex/MailingRequestForm");
    MailingApplication app = Lorrebex.app();
    int scheduled = Collections.list(app.getScheduledMailings()).size();
    form.setSchedule("every 1 hour");
    // The schedule is valid, so the missing name is the only error, hence exactly one form
    // exception is expected below.
    assertEquals("newMailing.jsp", Lorrebex.submit(form, null, "scheduled", "d@x.test", "/lorrebex/templates/welcome.html"));
    List errors = form.getFormExceptions();
    assertEquals(1, errors.size());
    assertEquals("mailingNameNotDefined", ((DropletException) errors.get(0)).getErrorCode());
    assertEquals(scheduled, Collections.list(app.getScheduledMailings()).size());

    form.setSchedule("every now and then");
    assertEquals("newMailing.jsp", Lorrebex.submit(form, "bad", "scheduled", "d@x.test", "/lorrebex/templates/welcome.html"));
    // Reading get(0) expects the earlier mailingNameNotDefined error to be gone once this submit
    // runs.
    assertEquals("scheduleSyntaxInvalid", ((DropletException) form.getFormExceptions().get(0)).getErrorCode());
    assertEquals(scheduled, Collections.list(app.getScheduledMailings()).size());
  }

  @Test
  public void submitWithFormErrorAndNoFailureURLQueuesNothing() throws Exception {
    MailingRequestForm form = (MailingRequestForm) Lorrebex.form("/lorrebex/MailingRequestForm");
    form.setSubmitFailureURL(null);
    MailingApplication app = Lorrebex.app();
    int scheduled = Collections.list(app.getScheduledMailings()).size();
    form.setSchedule("every 1 hour");
    // With no failure URL, the same two errors are expected to make submit return null rather than
    // a page; the count check below shows that neither submit queued anything.
    assertNull(Lorrebex.submit(form, null, "scheduled", "e@x.test", "/lorrebex/templates/welcome.html"));
    form.setSchedule("every now and then");
    assertNull(Lorrebex.submit(form, "bad", "scheduled", "e@x.test", "/lorrebex/templates/welcome.html"));
    assertEquals(scheduled, Collections.list(app.getScheduledMailings()).size());
  }
}
