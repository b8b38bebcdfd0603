/*
 * Checks that a login event sends the welcome mail with the attachment files. The test writes
 * welcome.pdf into the working folder, creates a user with an email address and sends an
 * atg.dps.Login message through PatchBay. It then polls the TemplateEmailSender outbox for that
 * user's .eml file. The mail must hold welcome.pdf as a Base64 attachment and must not mention the
 * absent terms.pdf.
 */
package atg.scenario.action;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.userprofiling.email.TemplateEmailSender;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Test;

/** test/LoginWelcome.sdl: the welcome mail in the outbox carries the files its sendEmail action attaches. */
public class SendEmailAttachmentsTest {
  @Test
  public void welcomeMailCarriesItsAttachments() throws Exception {
    // Outbox files last modified before this moment, less one second of slack for coarse file
    // times, are older runs' mail and are ignored.
    long start = System.currentTimeMillis();
    Nucleus nucleus = Nucleus.startNucleus("config");
    // the sample attaches welcome.pdf and terms.pdf of the working folder; only welcome.pdf is there
    File pdf = new File("welcome.pdf");
    // The file must exist before the login so that the send action can read it; its bytes are
    // compared, Base64-encoded, with the mail body below.
    Files.write(pdf.toPath(), "%PDF-1.4 welcome".getBytes());
    try {
      MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
      MutableRepositoryItem user = profiles.createItem("user");
      user.setPropertyValue("login", "attachee");
      user.setPropertyValue("email", "attachee@localhost");
      profiles.addItem(user);
      ObjectMessageImpl msg = new ObjectMessageImpl(new EventMessage("atg.dps.Login", user.getRepositoryId()));
      msg.setJMSType("atg.dps.Login");
      PatchBay patchBay = (PatchBay) nucleus.resolveName("/atg/dynamo/messaging/PatchBay");
      // Waiting once before sending lets the scenarios start, so the login is not missed.
      assertTrue(patchBay.waitUntilIdle(10000));
      patchBay.sendMessage("dps.IndividualEvents", null, msg);
      assertTrue(patchBay.waitUntilIdle(10000));

      File outbox = ((TemplateEmailSender) nucleus.resolveName("/atg/userprofiling/email/TemplateEmailSender")).getOutboxDir();
      String mail = "";
      // The loop polls up to 100 times at 50 ms (about 5 s) until the mail ends with the closing
      // "--mixed--" boundary, that is, until a complete multipart message is read. When several
      // files match, the last one listed wins.
      for (int i = 0; i < 100 && !mail.endsWith("--mixed--\n"); i++, Thread.sleep(50))
        for (File f : outbox.listFiles((d, n) -> n.endsWith("-attachee@localhost.eml") && new File(d, n).lastModified() >= start - 1000))
          mail = new String(Files.readAllBytes(f.toPath()));
      assertTrue(mail, mail.contains("Content-Disposition: attachment; filename=\"welcome.pdf\"")
                 && mail.contains(Base64.getEncoder().encodeToString("%PDF-1.4 welcome".getBytes())));
      // terms.pdf was never written, so it must not show up in the mail at all, not even as a
      // header.
      assertFalse(mail, mail.contains("terms.pdf"));
    } finally {
      // The pdf is removed even when an assertion fails, so later runs start without it.
      pdf.delete();
    }
  }
}
