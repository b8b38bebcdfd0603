/*
 * Covers three process manager features against the shared server: the database table of server
 * roles, reloading a process definition when its file is checked in through the version manager,
 * and the process end message sent when a process is updated and disabled. The tests rewrite
 * process files in the shared registry, so each restores the original bytes and calls
 * updateProcess in its finally block, leaving the running manager with the original definition for
 * the other tests. `registryFile` gives the workspace the item it needs for a checkout.
 */
package atg.process;

import static atg.process.ProcessManagerServiceTest.*;
import static org.junit.Assert.*;

import atg.dms.patchbay.MessageSourceContext;
import atg.dms.local.ObjectMessageImpl;
import atg.process.dms.ProcessEndMessage;
import atg.process.dms.ProcessMessageSource;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.vfs.VirtualFile;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.sql.DataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Server roles in the database, reloading a process on check-in, and process end messages.
 */
public class ClusterAndVersionTest {

  @BeforeClass
  public static void start() { ProcessManagerServiceTest.startServer(); }

  @Test
  public void clusterManagerKeepsTheEditorServerInItsTable() throws Exception {
    ProcessClusterManager cluster = (ProcessClusterManager) sManager.resolveName("/atg/process/ProcessClusterManager");
    // The server is configured as the process editor server, with the id processServer.
    assertTrue(sManager.isProcessEditorServer());
    assertEquals("processServer", cluster.getProcessEditorServerId());
    DataSource ds = cluster.getDataSource();
    try (Connection c = ds.getConnection();
         ResultSet rs = c.createStatement().executeQuery("SELECT server_type FROM process_server_id WHERE server_id = 'processServer'")) {
      assertTrue(rs.next());
      // The row for processServer has server_type 0.
      assertEquals(0, rs.getInt(1));
    }
  }

  /** A checked-in file of the process registry. */
  static ContentRepositoryItem registryFile(final String pPath) {
    // Only the path matters here: it is returned as the path, the id and the display name, and the
    // other members answer null or false.
    return new ContentRepositoryItem() {
      public String getItemPath() { return pPath; }
      public String getRepositoryId() { return pPath; }
      public Object getPropertyValue(String pName) { return null; }
      public RepositoryItemDescriptor getItemDescriptor() { return null; }
      public Repository getRepository() { return null; }
      public boolean isTransient() { return false; }
      public String getItemDisplayName() { return pPath; }
    };
  }

  @Test
  public void checkInReloadsTheProcess() throws Exception {
    String name = "/migrate.pdl";
    byte[] original = (byte[]) sRegistry.getItem(name);
    VersionManager versions = (VersionManager) sManager.resolveName("/atg/epub/version/VersionManagerService");
    try {
      // Only the modification time is changed, from 1000 to 5000; if the file had no such text the
      // bytes would stay the same and the check below would fail.
      sRegistry.putItem(name, new String(original).replace("modification-time=\"1000\"", "modification-time=\"5000\"").getBytes());
      Workspace ws = versions.createWorkspace("processCheckinTest");
      String path = "/atg/registry/data/processes" + name;
      // The asset is checked out of a new workspace and checked in again, and it is the check-in
      // that makes the manager reload the file.
      ws.checkOut(versions.getAsset(path, VirtualFile.class), registryFile(path), null, false);
      ws.checkInAll("admin", "new version");
      // 5000 shows the manager read the rewritten file during the check-in.
      assertEquals(5000L, sManager.getProcessModificationTime(name));
    }
    finally {
      sRegistry.putItem(name, original);
      // Restoring the bytes alone does not reload the process, so updateProcess is called to bring
      // back the original definition.
      sManager.updateProcess(name);
    }
  }

  @Test
  public void updateTriggerSendsProcessEndMessage() throws Exception {
    ProcessMessageSource source = (ProcessMessageSource) sManager.resolveName("/atg/process/ProcessMessageSource");
    final List<Message> sent = Collections.synchronizedList(new ArrayList<>());
    MessageSourceContext old = source.getMessageSourceContext();
    // The replacement context creates local object messages and records what would be sent, so the
    // test can look at the message instead of it being delivered.
    source.setMessageSourceContext(new MessageSourceContext() {
      public ObjectMessage createObjectMessage(String pPort) { return new ObjectMessageImpl(); }
      public ObjectMessage createObjectMessage(String pPort, Serializable pObject) { return new ObjectMessageImpl(pObject); }
      public void sendMessage(String pPort, Message pMessage) { sent.add(pMessage); }
    });
    byte[] original = (byte[]) sRegistry.getItem("/disable.pdl");
    try {
      // Turning enabled from true to false and updating the process is what sends the end message.
      sRegistry.putItem("/disable.pdl", new String(original).replace("enabled=\"true\"", "enabled=\"false\"").getBytes());
      sManager.updateProcess("/disable.pdl");
      assertTrue(waitFor(() -> !sent.isEmpty()));
      ObjectMessage message = (ObjectMessage) sent.get(0);
      // The first recorded message is the one checked; its JMS type and the process name in its
      // payload identify the ended process.
      assertEquals("atg.dss.ProcessEnd", message.getJMSType());
      assertEquals("/disable.pdl", ((ProcessEndMessage) message.getObject()).getProcessName());
    }
    finally {
      // The old context goes back first, so reloading the original definition is sent the normal
      // way.
      source.setMessageSourceContext(old);
      sRegistry.putItem("/disable.pdl", original);
      sManager.updateProcess("/disable.pdl");
    }
  }
}
