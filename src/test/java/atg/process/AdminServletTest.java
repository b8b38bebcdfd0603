/*
 * Reads the process manager's admin pages over HTTP from the running server and checks what they
 * list: the process list, one process's definition and its instances. A login event is sent first
 * so that at least one instance of the login process exists to be listed. `get` fetches a page by
 * appending a query string to a base URL that is built once per class.
 */
package atg.process;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process manager's admin page at /nucleus/atg/process/ProcessManager.
 */
public class AdminServletTest {
  static String sBase;

  @BeforeClass
  public static void start() {
    ProcessManagerServiceTest.startServer();
    // The port comes from the global Nucleus, which is running once the shared server has started.
    sBase = "http://localhost:" + Nucleus.getGlobalNucleus().getHttpPort() + "/nucleus/atg/process/ProcessManager";
  }

  static String get(String pQuery) throws Exception {
    // try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
    try (InputStream in = new URL(sBase + pQuery).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void listsProcessesAndShowsDefinitionStateMachineAndInstances() throws Exception {
    // Waiting for the adult status proves the login instance exists before the instance page is
    // read.
    final String user = ProcessManagerServiceTest.newUser(60, "new");
    ProcessManagerServiceTest.send("dps.IndividualEvents", "atg.dps.Login", user, null);
    assertTrue(ProcessManagerServiceTest.waitFor(() -> "adult".equals(ProcessManagerServiceTest.property(user, "status"))));

    assertTrue(get("").contains("/login.pdl"));
    String definition = get("?action=seedefinition&process=/login.pdl");
    assertTrue(definition, definition.contains("atg.dps.Logout"));
    // Either spelling of the initial state is accepted in the definition page.
    assertTrue(definition.contains("InitialState") || definition.contains("initial"));
    String instances = get("?action=seeinstances&process=/login.pdl");
    assertTrue(instances, instances.contains(user));
  }

  @Test
  public void processTableOpensItsHeaderRow() throws Exception {
    String page = get("");
    // Matches the table's opening tag, then its first row and bold centred header cell, with any
    // whitespace between the table tag and the row.
    assertTrue(page, java.util.regex.Pattern.compile("<table border>\\s*<tr><td align=center><b>").matcher(page).find());
  }
}
