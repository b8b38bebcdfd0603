/*
 * Seeds today's rows of the processEvents dataset and generates a chart from the processEvents
 * template. The saved chart is checked in the Charts registry. The template is then scheduled on
 * its daily schedule and the next job time checked. It is rescheduled every second so the
 * scheduler recreates the removed chart, and finally disabled, after which no job of the template
 * may remain. total() sums one process's counts across all hour members of the cube.
 */
package atg.reporting.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import atg.md.Cube;
import atg.nucleus.Nucleus;
import atg.reporting.chart.ChartData;
import atg.service.registry.Registry;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.SchedulePropertyValueParser;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Locale;

import javax.sql.DataSource;

import org.junit.Test;

/** The chart template of config/ made into a chart now and on its schedule. */
public class ChartTemplateSchedulerTest {

  /**
   * Registry key of the template, used for generation, scheduling, and matching scheduled jobs
   * back to it.
   */
  static final String TEMPLATE = "/charts/processEvents.xml";

  static Object resolve(String pName) { return Nucleus.startNucleus("config").resolveName(pName); }

  /** Today's events of dataset processEvents: two of process welcome, one of checkout. */
  static void todaysEvents() throws Exception {
    // Earlier rows of the dataset are deleted, so the chart counts exactly these three rows, all
    // stamped with the current time.
    DataSource ds = (DataSource) resolve("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection()) {
      c.createStatement().executeUpdate("DELETE FROM dss_process_event WHERE dataset_id = '/processEvents.xml'");
      PreparedStatement ps = c.prepareStatement(
        "INSERT INTO dss_process_event (dataset_id, event_time, process_name) VALUES ('/processEvents.xml', ?, ?)");
      String[] processes = {"welcome", "welcome", "checkout"};
      for (int i = 0; i < processes.length; i++) {
        ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
        ps.setString(2, processes[i]);
        ps.executeUpdate();
      }
    }
  }

  /**
   * Walks every member of the legendTime dimension and adds the variable at index 0 for (process,
   * hour), skipping null cells. For example, two welcome rows in one hour give 2, and the same
   * rows spread over two hours also give 2.
   */
  static long total(Cube pCube, String pProcess) throws Exception {
    long sum = 0;
    for (int h = 0; h < pCube.getDimension("legendTime").getNumMembers(); h++) {
      Object hour = pCube.getDimension("legendTime").getMember(h);
      Number n = (Number) pCube.getVariable(new Object[] {pProcess, hour}, 0);
      if (n != null) sum += n.longValue();
    }
    return sum;
  }

  @Test
  public void generateAndSchedule() throws Exception {
    todaysEvents();
    ChartTemplateScheduler scheduler = (ChartTemplateScheduler) resolve("/atg/reporting/ChartTemplateScheduler");
    // The generated chart's registry path, expected to look like charts/today-…/processEvents.ser.
    String path = scheduler.generateTemplate(TEMPLATE);
    assertNotNull(path);
    assertTrue(path, path.startsWith("charts/today-") && path.endsWith("/processEvents.ser"));

    Registry charts = (Registry) resolve("/atg/registry/Charts");
    ChartData chart = (ChartData) charts.getItem(path);
    assertEquals(1, chart.getCubes().size());
    Cube cube = (Cube) chart.getCubes().get(0);
    // Matches the seeded rows: two of welcome and one of checkout.
    assertEquals(2L, total(cube, "welcome"));
    assertEquals(1L, total(cube, "checkout"));
    assertEquals("Process events today", chart.getChartMetaData().getValue("title"));

    // enabled with the template's own schedule (every day)
    assertTrue(scheduler.scheduleTemplate(TEMPLATE, Boolean.TRUE));
    Scheduler jobs = (Scheduler) resolve("/atg/dynamo/service/Scheduler");
    ScheduledJob job = null;
    // Finds the job whose schedulable is a ChartTemplateProcessor for this template. If several
    // match, the last one is kept.
    for (ScheduledJob j : jobs.getScheduledJobs())
      if (j.getSchedulable() instanceof ChartTemplateProcessor
          && TEMPLATE.equals(((ChartTemplateProcessor) j.getSchedulable()).getTemplate())) job = j;
    assertNotNull(job);
    long wait = job.getNextJobTime() - System.currentTimeMillis();
    // A daily schedule puts the next run more than 23 and at most 24 hours away.
    assertTrue(wait > 23 * 3600 * 1000L && wait <= 24 * 3600 * 1000L);

    // on a schedule of every second the scheduler makes the chart again
    charts.removeItem(path);
    assertTrue(scheduler.scheduleTemplate(TEMPLATE,
      (Schedule) new SchedulePropertyValueParser().parsePropertyValue("every 1 second", null, Locale.getDefault())));
    // Polls up to 100 times at 100 ms, about 10 seconds, for the chart to come back.
    for (int i = 0; i < 100 && !charts.itemExists(path); i++) Thread.sleep(100);
    assertFalse(scheduler.scheduleTemplate(TEMPLATE, Boolean.FALSE));
    // disabled, no job of the template is left: the every-second one replaced the daily one
    for (ScheduledJob j : jobs.getScheduledJobs())
      assertFalse(j.getSchedulable() instanceof ChartTemplateProcessor
                  && TEMPLATE.equals(((ChartTemplateProcessor) j.getSchedulable()).getTemplate()));
    // The chart made by the scheduled run records the schedule in its metadata, and with unchanged
    // rows it still counts 2 welcome events.
    chart = (ChartData) charts.getItem(path);
    assertNotNull(chart.getChartMetaData().getObjectValue("schedule"));
    assertEquals(2L, total((Cube) chart.getCubes().get(0), "welcome"));
  }
}
