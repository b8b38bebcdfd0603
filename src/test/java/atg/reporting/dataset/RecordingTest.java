package atg.reporting.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.nucleus.Nucleus;
import atg.process.ProcessExecutionContextImpl;
import atg.service.datacollection.FormattingFileLogger;
import atg.servlet.DynamoHttpServletRequest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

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
    DataSource ds = (DataSource) nucleus().resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection()) {
      if (pDelete) c.createStatement().executeUpdate("DELETE FROM " + pTable + " WHERE dataset_id = '" + pDataset + "'");
      ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + pTable + " WHERE dataset_id = '" + pDataset + "'");
      rs.next();
      return rs.getInt(1);
    }
  }

  static ProcessExecutionContextImpl context(DynamoHttpServletRequest pRequest) {
    ProcessExecutionContextImpl c = new ProcessExecutionContextImpl(true, null);
    c.setRequest(pRequest);
    return c;
  }

  @Test
  public void samplingByEventAndSession() throws Exception {
    rows("dss_process_event", "sampledEvents", true);
    rows("dss_process_event", "sessionEvents", true);
    RecorderManager rm = manager();

    // 50% of the events: the 1st, 3rd, 5th ...
    Recorder events = rm.getRecorder("/sampledEvents.xml");
    for (int i = 0; i < 6; i++) events.record(context(null));
    assertEquals(3, rows("dss_process_event", "sampledEvents", false));

    // 50% of the sessions, all events of a kept session: sessions 1, 2 and 4 of 4 are kept
    Recorder sessions = rm.getRecorder("/sessionEvents.xml");
    DynamoHttpServletRequest[] requests = new DynamoHttpServletRequest[4];
    for (int s = 0; s < requests.length; s++) requests[s] = new DynamoHttpServletRequest();
    for (int round = 0; round < 2; round++)
      for (int s = 0; s < requests.length; s++) sessions.record(context(requests[s]));
    sessions.record(context(null));   // no session: dropped
    assertEquals(6, rows("dss_process_event", "sessionEvents", false));
  }
}
