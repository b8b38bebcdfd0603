/*
 * Checks the NewsletterMailing component queued when the application starts. The first test waits
 * up to 15 seconds for at least two more completed runs, then counts outbox files written since
 * the test began that are addressed to newsletter-readers@localhost. The second test fetches the
 * application's Nucleus admin page over HTTP and looks for the scheduled queue row.
 */
package lorrebex;

import atg.userprofiling.email.TemplateEmailSender;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

public class MailingApplicationTest {
  @Test
  public void startQueuesInitialMailingAndMailsOnEachFiring() throws Exception {
    long start = System.currentTimeMillis();
    MailingApplication app = Lorrebex.app();
    Object initial = Lorrebex.nucleus().resolveName("/lorrebex/mailings/NewsletterMailing");
    assertTrue(Collections.list(app.getScheduledMailings()).contains(initial));
    // Results from runs before this test are counted so they are not mistaken for new firings.
    int before = Lorrebex.results(Lorrebex.completed(), (MailingRequest) initial).size();
    Lorrebex.waitFor(15000, () -> Lorrebex.results(Lorrebex.completed(), (MailingRequest) initial).size() >= before + 2);
    // get(before) is the first result produced during this wait.
    assertTrue(Lorrebex.results(Lorrebex.completed(), (MailingRequest) initial).get(before).getNumberSent() >= 1);
    File outbox = ((TemplateEmailSender) Lorrebex.nucleus().resolveName("/atg/userprofiling/email/TemplateEmailSender")).getOutboxDir();
    int mails = 0;
    // start - 1000 leaves a one-second margin before the test began when comparing file times.
    for (File f : outbox.listFiles())
      if (f.lastModified() >= start - 1000 && new String(Files.readAllBytes(f.toPath())).contains("To: newsletter-readers@localhost"))
        mails++;
    assertTrue(mails >= 2);
  }

  @Test
  public void adminPageListsTheQueues() throws Exception {
    URL page = new URL("http://localhost:" + Lorrebex.nucleus().getHttpPort() + "/nucleus/lorrebex/MailingApplication");
    String html;
    try (InputStream in = page.openStream()) { html = new String(in.readAllBytes(), "UTF-8"); }
    // The page is the failure message, so a failed match shows what was served.
    assertTrue(html, html.contains("<td>scheduledMailings</td><td>[/lorrebex/mailings/NewsletterMailing"));
  }
}
