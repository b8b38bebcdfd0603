/*
 * Submits an event-driven mailing that listens on channel /lorrebex/signup for event type 7 with
 * handler "welcome". It then sends two profile events through the event handler registry and
 * checks, by completed results and the mail outbox, that only the type 7 event produced a mail,
 * sent to that event's profile. The mailing is cancelled at the end so it does not react to later
 * events in the shared server.
 */
package lorrebex;

import atg.service.event.EventHandlerRegistry;
import atg.service.event.GenericEvent;

import atg.userprofiling.email.TemplateEmailSender;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

public class EventDrivenMailingRequestTest {
  /** An event of a given type carrying a profile. */
  public static class ProfileEvent extends GenericEvent {
    final Object mProfile;
    public ProfileEvent(int pType, Object pProfile) { super("test", pType); mProfile = pProfile; }
    public Object getProfile() { return mProfile; }
  }

  @Test
  public void sendsOnItsEventTypeOnlyToTheEventsProfile() throws Exception {
    MailingRequestForm form = (MailingRequestForm) Lorrebex.form("/lorrebex/MailingRequestForm");
    form.setEventChannelRoot("/lorrebex");
    form.setEventChannelDetail("/signup");
    // The type is given as the string "7" and matches the int type 7 of the event sent below.
    form.setEventType("7");
    form.setEventHandlerName("welcome");
    Lorrebex.submit(form, "welcome", "eventDriven", null, "/lorrebex/templates/welcome.html");
    MailingRequest request = Lorrebex.request(Collections.list(Lorrebex.app().getEventDrivenMailings()), "welcome");
    EventHandlerRegistry registry = (EventHandlerRegistry) Lorrebex.nucleus().resolveName("/atg/dynamo/service/EventHandlerRegistry");

    // Type 8 does not match the mailing's type 7, so no result is recorded.
    registry.sendEvent("/lorrebex/signup", new ProfileEvent(8, Lorrebex.profile("other8@x.test", false)));
    assertTrue(Lorrebex.results(Lorrebex.completed(), request).isEmpty());
    registry.sendEvent("/lorrebex/signup", new ProfileEvent(7, Lorrebex.profile("newbie@x.test", false)));
    assertEquals(1, Lorrebex.results(Lorrebex.completed(), request).size());
    assertEquals(1, Lorrebex.results(Lorrebex.completed(), request).get(0).getNumberSent());
    File outbox = ((TemplateEmailSender) Lorrebex.nucleus().resolveName("/atg/userprofiling/email/TemplateEmailSender")).getOutboxDir();
    // Outbox file names end with "-" plus the recipient address.
    assertTrue(Arrays.stream(outbox.listFiles()).anyMatch(f -> f.getName().endsWith("-newbie@x.test.eml")));
    assertFalse(Arrays.stream(outbox.listFiles()).anyMatch(f -> f.getName().endsWith("-other8@x.test.eml")));
    Lorrebex.app().cancelMailing(request.getMailingID());
  }
}
