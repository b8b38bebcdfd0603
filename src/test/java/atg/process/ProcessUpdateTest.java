/*
 * Tests how the process manager handles a registry definition that changes while instances of it
 * run, and how a disable message stops a process. Both tests read the stored definition bytes
 * first, and in finally they write them back and call updateProcess, so later tests see the
 * original definition. The first test starts an instance, puts an edited copy into the registry,
 * asks the manager to reload it, and then follows listener events, profile status and instance
 * infos. Waiting and messaging go through the polling helpers of ProcessManagerServiceTest.
 */
package atg.process;

import static atg.process.ProcessManagerServiceTest.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Changing and disabling a registered definition while instances of it run.
 */
public class ProcessUpdateTest {
  /**
   * Registry key of the definition the first test edits and then restores.
   */
  static final String NAME = "/migrate.pdl";

  @BeforeClass
  public static void start() { ProcessManagerServiceTest.startServer(); }

  /** The definition with another modification time and final status, its instances migrated to it or not. */
  static byte[] changed(byte[] pOriginal, long pTime, boolean pMigrate) {
    // Each edit is a plain text replacement, so it only takes effect if the original holds exactly
    // that text. For example, pTime 2000 turns modification-time="1000" into
    // modification-time="2000". With pMigrate false the migrate-subjects attribute is removed
    // rather than set to false.
    return new String(pOriginal).replace("modification-time=\"1000\"", "modification-time=\"" + pTime + "\"")
      .replace("<constant>m2</constant>", "<constant>m3</constant>")
      .replace("migrate-subjects=\"true\"", pMigrate ? "migrate-subjects=\"true\" migrate-from=\"*\"" : "").getBytes();
  }

  /**
   * The returned profile has an instance that has already reached the step setting status m1, so a
   * later update finds it running.
   */
  static String startInstance() throws Exception {
    final String user = newUser(50, "new");
    send("dps.IndividualEvents", "atg.dps.PageVisit", user, "migrate");
    assertTrue(waitFor(() -> "m1".equals(property(user, "status"))));
    return user;
  }

  @Test
  public void changedDefinitionMigratesOrRemovesRunningInstances() throws Exception {
    byte[] original = (byte[]) sRegistry.getItem(NAME);
    // Wrapped as a synchronized list because the listener adds to it while the waitFor polling
    // streams over it.
    final List<ProcessUpdateEvent> updates = Collections.synchronizedList(new ArrayList<>());
    ProcessUpdateListener listener = updates::add;
    sManager.addProcessUpdateListener(listener);
    try {
      final String migrated = startInstance();
      // Writing to the registry alone is not what the test relies on: the following updateProcess
      // call makes the manager load version 2000, whose migrate-from="*" asks for running
      // instances to move to it.
      sRegistry.putItem(NAME, changed(original, 2000, true));
      assertTrue(sManager.updateProcess(NAME));
      assertTrue("listeners hear of the change",
                 waitFor(() -> updates.stream().anyMatch(u -> NAME.equals(u.getProcessName()))));
      // The Logout moves the instance on, and its status becomes m3 only if it now runs the edited
      // definition, where m3 replaced m2.
      send("dps.IndividualEvents", "atg.dps.Logout", migrated, null);
      assertTrue("the migrated instance runs the new version", waitFor(() -> "m3".equals(property(migrated, "status"))));

      final String removed = startInstance();
      // Version 3000 drops the migration attributes, so the instance started under 2000 is
      // expected to be removed, not migrated.
      sRegistry.putItem(NAME, changed(original, 3000, false));
      assertTrue(sManager.updateProcess(NAME));
      assertTrue("instances of a version not migrated are removed",
                 waitFor(() -> sManager.getProcessInstanceInfos(removed, NAME, "main").isEmpty()));
    }
    finally {
      // Order matters: the listener is removed first, then the original bytes are written back,
      // and only then does updateProcess reload them.
      sManager.removeProcessUpdateListener(listener);
      sRegistry.putItem(NAME, original);
      sManager.updateProcess(NAME);
    }
  }

  @Test
  public void disableProcessActionStopsTheProcess() throws Exception {
    final String name = "/disable.pdl";
    byte[] original = (byte[]) sRegistry.getItem(name);
    // Kept so that any status other than the starting one counts as disabled.
    int enabledStatus = sManager.getProcessStatus(name);
    try {
      send("dps.IndividualEvents", "atg.dps.PageVisit", newUser(70, "new"), "disable");
      assertTrue("the disable message disables the process", waitFor(() -> sManager.getProcessStatus(name) != enabledStatus));
      // The disable action also rewrote the stored definition, not only the manager's in-memory
      // status.
      assertTrue(new String((byte[]) sRegistry.getItem(name)).contains("enabled=\"false\""));
      final String later = newUser(71, "new");
      send("dps.IndividualEvents", "atg.dps.PageVisit", later, "disable");
      // Waiting for the bay to go idle and then sleeping gives the second visit time to be
      // delivered. An empty instance list then shows the disabled process started nothing.
      sPatchBay.waitUntilIdle(5000);
      Thread.sleep(300);
      assertTrue(sManager.getProcessInstanceInfos(later, name, "main").isEmpty());
    }
    finally {
      sRegistry.putItem(name, original);
      sManager.updateProcess(name);
    }
  }
}
