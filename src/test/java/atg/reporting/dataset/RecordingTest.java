/*
 * Checks that events are recorded into the configured datasets in three ways. A PageVisit runs
 * record.pdl, which writes table rows and a log line. Recorders are called directly to test
 * sampling by event and by session. RecordEvent is checked for refusing a missing manager and an
 * unknown dataset. Helpers resolve components from a config Nucleus, count or delete rows over
 * JDBC on JTDataSource, and poll queries until they return a value. manager() calls
 * flushRecorderCache before any recorder is taken from the manager.
 */
package atg.reporting.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContextImpl;
import atg.process.action.RecordActionConfiguration;
import atg.process.action.RecordEvent;
import atg.process.expression.ConstantExpression;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.service.datacollection.FormattingFileLogger;
import atg.servlet.DynamoHttpServletRequest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;

/** Events recorded into the configured datasets: rows through the SQL loggers, lines through the file logger. */
public class RecordingTest {

  static Nucleus nucleus() { return Nucleus.startNucleus("config"); }

  static RecorderManager manager() {
    RecorderManager rm = (RecorderManager) nucleus().resolveName("/atg/reporting/RecorderManager");
    rm.flushRecorderCache();
    return rm;
  }

  /** Rows of a dataset in a table; the table's rows of other datasets are left. */
  static int rows(String pTable, String pDataset, boolean pDelete) throws Exception {
    // The table and dataset are put into the SQL text directly, so they must be plain names
    // without quotes. With pDelete the delete runs first, so the count returned is then 0.
    DataSource ds = (DataSource) nucleus().resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection()) {
      if (pDelete) c.createStatement().executeUpdate("DELETE FROM " + pTable + " WHERE dataset_id = '" + pDataset + "'");
      ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + pTable + " WHERE dataset_id = '" + pDataset + "'");
      rs.next();
      return rs.getInt(1);
    }
  }

  static ProcessExecutionContextImpl context(DynamoHttpServletRequest pRequest) {
    // Only the request is set. A null request gives a context with no session, which the session
    // sampling test relies on.
    ProcessExecutionContextImpl c = new ProcessExecutionContextImpl(true, null);
    c.setRequest(pRequest);
    return c;
  }

  /** Waits (up to 10 s) until the text query gives a value. */
  static String waitForValue(String pQuery) throws Exception {
    DataSource ds = (DataSource) nucleus().resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    // Retries every 50 ms until the deadline. Each try opens a new connection and returns the
    // first column of the first row. null means nothing appeared within 10 seconds.
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery(pQuery)) {
        if (rs.next()) return rs.getString(1);
      }
    }
    return null;
  }

  @Test
  public void recordActionsInAProcess() throws Exception {
    manager();
    MutableRepository users = (MutableRepository) nucleus().resolveName("/atg/userprofiling/ProfileAdapterRepository");
    // The nanoTime suffix makes the id unique per run, so queries by profile_id match only this
    // test's rows.
    MutableRepositoryItem user = users.createItem("rec-" + System.nanoTime(), "user");
    users.addItem(user);
    String id = user.getRepositoryId();
    FormattingFileLogger file = (FormattingFileLogger) nucleus().resolveName("/atg/reporting/datacollection/ProcessEventFileLogger");
    // The log file is located from the logger's own directory and file name settings.
    File log = new File(file.getLoggingDir(), file.getLogFileName());

    // record.pdl: a visit to the page "record" runs recordEvent twice (table, file) and recordAuditTrail
    EventMessage visit = new EventMessage("atg.dps.PageVisit", id);
    visit.setValue("record");
    // The event is wrapped in an ObjectMessage whose JMS type repeats the event type before it is
    // sent to dps.IndividualEvents.
    ObjectMessageImpl message = new ObjectMessageImpl(visit);
    message.setJMSType("atg.dps.PageVisit");
    ((PatchBay) nucleus().resolveName("/atg/dynamo/messaging/PatchBay")).sendMessage("dps.IndividualEvents", null, message);

    // Each check polls on its own, because the rows are written after the message is handled, not
    // during sendMessage.
    assertEquals("/processEvents.xml", waitForValue("SELECT dataset_id FROM dss_process_event WHERE profile_id = '" + id + "'"));
    assertEquals("page visited", waitForValue("SELECT label FROM dss_audit_trail WHERE profile_id = '" + id + "'"));
    assertEquals("/record.pdl", waitForValue("SELECT process_name FROM dss_audit_trail WHERE profile_id = '" + id + "'"));
    String line = null;
    // Polls the log for up to 10 seconds. When several lines contain the id, the last one is kept.
    for (long end = System.currentTimeMillis() + 10000; line == null && System.currentTimeMillis() < end; Thread.sleep(50))
      if (log.isFile())
        for (String l : Files.readAllLines(log.toPath())) if (l.contains(id)) line = l;
    assertNotNull(line);
    // one field per primary mapping: dataset, time, process, segment, profile
    List fields = Arrays.asList(line.split("\t"));
    // The time field is counted but not matched by value. The four containsAll values cover the
    // other fields.
    assertEquals(5, fields.size());
    assertTrue(line, fields.containsAll(Arrays.asList("/processEventsFile.xml", "/record.pdl", "main", id)));
  }

  @Test
  public void samplingByEventAndSession() throws Exception {
    // Both datasets are emptied first, so the counts below include only this test's records.
    rows("dss_process_event", "/sampledEvents.xml", true);
    rows("dss_process_event", "/sessionEvents.xml", true);
    RecorderManager rm = manager();

    // 50% of the events: the 1st, 3rd, 5th ...
    Recorder events = rm.getRecorder("/sampledEvents.xml");
    // Six events at a rate of 50 keep every other one, starting with the first, giving 3 rows.
    for (int i = 0; i < 6; i++) events.record(context(null));
    assertEquals(3, rows("dss_process_event", "/sampledEvents.xml", false));

    // 50% of the sessions, all events of a kept session: sessions 1, 2 and 4 of 4 are kept
    Recorder sessions = rm.getRecorder("/sessionEvents.xml");
    // Four requests act as four sessions, and each records twice, giving 8 events. Keeping
    // sessions 1, 2 and 4 with both of their events gives 3 × 2 = 6 rows. The session-less event
    // adds nothing.
    DynamoHttpServletRequest[] requests = new DynamoHttpServletRequest[4];
    for (int s = 0; s < requests.length; s++) requests[s] = new DynamoHttpServletRequest();
    for (int round = 0; round < 2; round++)
      for (int s = 0; s < requests.length; s++) sessions.record(context(requests[s]));
    sessions.record(context(null));   // no session: dropped
    assertEquals(6, rows("dss_process_event", "/sessionEvents.xml", false));
  }

  @Test
  public void recordActionRefusals() throws Exception {
    RecordEvent action = new RecordEvent();
    try {
      // An empty configuration has no recorder manager, and the refusal names the action,
      // recordEvent.
      action.configure(new RecordActionConfiguration());
      fail("configured without a recorder manager");
    } catch (ProcessException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("recordEvent"));
    }
    // With the real configuration, configure succeeds. The failure then moves to getRecorder,
    // whose message names the unknown dataset.
    action.configure(nucleus().resolveName("/atg/reporting/RecordActionConfiguration"));
    Map params = new HashMap();
    params.put("dataset", new ConstantExpression("/noSuchDataset.xml"));
    action.initialize(params);
    try {
      action.getRecorder(context(null));
      fail("recorder of an unknown dataset");
    } catch (ProcessException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("/noSuchDataset.xml"));
    }
  }
}
