/*
 * Checks built-in process actions by sending events that trigger definitions in the process
 * registry, then watching what the actions leave behind: a sent template e-mail, a random number,
 * a deleted user, a changed status and lines printed to System.out. It reuses the shared server
 * and helpers of ProcessManagerServiceTest, and each test makes its own user, so tests do not
 * share subjects.
 */
package atg.process;

import static atg.process.ProcessManagerServiceTest.*;
import static org.junit.Assert.*;

import atg.userprofiling.email.TemplateEmailEvent;
import atg.userprofiling.email.TemplateEmailSender;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The built-in actions as the definitions in config/atg/registry/data/processes use them.
 */
public class ActionsTest {

  @BeforeClass
  public static void start() { ProcessManagerServiceTest.startServer(); }

  @Test
  public void setRandomEmailNotifyAndDeleteSubject() throws Exception {
    // Synchronized because the listener can add events while the test thread is reading the list
    // in waitFor.
    final List<TemplateEmailEvent> mails = Collections.synchronizedList(new ArrayList<>());
    TemplateEmailSender sender = (TemplateEmailSender) sManager.resolveName("/atg/userprofiling/email/TemplateEmailSender");
    sender.addTemplateEmailListener(mails::add);
    final String user = newUser(33, "new");
    send("dps.IndividualEvents", "atg.dps.PageVisit", user, "actions");
    // The user's e-mail is id@localhost, so a sent event whose recipient contains the id belongs
    // to this user.
    assertTrue(waitFor(() -> mails.stream().anyMatch(e -> e.getType() == TemplateEmailEvent.EMAIL_SENT
                                                         && String.valueOf(e.getRecipient()).contains(user))));
    Double lucky = (Double) property(user, "lucky");
    // The action stores a Double in lucky, and the check requires it to lie in [0, 1).
    assertTrue(lucky >= 0 && lucky < 1);
    send("dps.IndividualEvents", "atg.dps.PageVisit", user, "bye");
    // property returns null once the item is gone, so waiting for getItem to return null covers
    // the deletion.
    assertTrue("deleteSubject removes the user", waitFor(() -> sRepository.getItem(user, "user") == null));
  }

  @Test
  public void modifyAndTestActionRunWithTheirParameters() throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    final String user = newUser(44, "new");
    // The user is created before output is captured; only the events' output goes to the buffer.
    System.setOut(new PrintStream(out, true));
    try {
      send("dps.IndividualEvents", "atg.dps.Login", user, null);
      // Login must have run first, since logout only prints once the instance is in place.
      assertTrue(waitFor(() -> "adult".equals(property(user, "status"))));
      send("dps.IndividualEvents", "atg.dps.Logout", user, null);
      // 44 is the same number as the age the user was created with.
      assertTrue(waitFor(() -> out.toString().contains("integer value = 44")));
    }
    finally { System.setOut(old); }
    assertTrue(out.toString().contains("string value = left"));
  }
}
