/*
 * Logs a fresh profile in through ProfileFormHandler and out through ProfileServices, and checks
 * that login.pdl and the Welcome slot scenarios react to each step. The request is installed as
 * the current request so the form handler can be resolved and run, and it is cleared in finally.
 */
package atg.process;

import static atg.process.ProcessManagerServiceTest.*;
import static org.junit.Assert.*;

import atg.scenario.targeting.Slot;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.userprofiling.ProfileFormHandler;
import atg.userprofiling.ProfileServices;
import java.util.Arrays;
import org.junit.Test;

/**
 * The host's profile events: logging in and out through the profile form and services runs login.pdl and the
 * login/logout scenarios for the profile (the start event: ProcessManagerServiceTest).
 */
public class ProfileEventsTest {

  @Test
  public void loginAndLogoutSendTheirEvents() throws Exception {
    ProcessManagerServiceTest.startServer();
    final String user = newUser(40, "new");
    Slot welcome = (Slot) sManager.resolveName("/atg/registry/Slots/Welcome");
    // Emptied first so that anything found in the slot afterwards comes from this login and
    // logout.
    welcome.clear();
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    ServletUtil.setCurrentRequest(request);
    try {
      ProfileFormHandler form = (ProfileFormHandler) request.resolveName("/atg/userprofiling/ProfileFormHandler");
      form.getValue().put("login", user);
      assertTrue(form.handleLogin(request, new DynamoHttpServletResponse()));
      // login.pdl marks the logged-in profile by setting status to adult.
      assertTrue("login.pdl", waitFor(() -> "adult".equals(property(user, "status"))));
      assertTrue("LoginWelcome.sdl", waitFor(() -> Arrays.asList(welcome.target(sManager)).contains("news")));

      ((ProfileServices) sManager.resolveName("/atg/userprofiling/ProfileServices")).logoutUser();
      assertTrue("login.pdl's logout", waitFor(() -> "left".equals(property(user, "status"))));
      // After logout the slot must hold exactly welcome-back, so "news" from the login scenario
      // must be gone.
      assertTrue("LogoutEmpty.sdl", waitFor(() -> Arrays.asList("welcome-back").equals(Arrays.asList(welcome.target(sManager)))));
    }
    finally {
      ServletUtil.setCurrentRequest(null);
    }
  }
}
