/*
 * Checks that DatasetDomainService opens a space over the rows of one dataset, projects it into a
 * cube along named dimensions with aggregate variables, and refuses bad requests. Each test first
 * rewrites the event table through rows, then gets a space for the dataset, builds a projection
 * from expressions made by that projection's own builder, and closes the space in a finally block.
 * The first test also reads the service's admin page over HTTP and checks that it lists the
 * space's dimensions and attributes.
 */
package atg.reporting.service.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.md.Cube;
import atg.md.DimensionQuery;
import atg.md.Expression;
import atg.md.ExpressionBuilder;
import atg.md.HierarchyQuery;
import atg.md.MDException;
import atg.md.MemberQuery;
import atg.md.Projection;
import atg.md.Space;
import atg.nucleus.Nucleus;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import javax.sql.DataSource;

import org.junit.Test;

/** Projections over a dataset, answered by SQL the service generates and runs on the database. */
public class DatasetDomainServiceTest {

  /**
   * Every helper and test resolves its components through a Nucleus started on the config
   * directory.
   */
  static Nucleus nucleus() { return Nucleus.startNucleus("config"); }

  /**
   * Appends the day and clock time to a fixed year-and-month prefix, so "01 09:00:00" gives the
   * first day of that month at nine; Timestamp.valueOf throws IllegalArgumentException if the
   * joined text is not in its timestamp format.
   */
  static Timestamp ts(String pTime) { return Timestamp.valueOf("2024-03-" + pTime); }

  /** Replaces the rows of dataset processEvents with (time, process, profile) rows. */
  static void rows(Object[][] pRows) throws Exception {
    DataSource ds = (DataSource) nucleus().resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection()) {
      // Deletes just the rows of /processEvents.xml; each row passed in names its own dataset_id,
      // so a test can also insert rows of another dataset to check that they are left out.
      c.createStatement().executeUpdate("DELETE FROM dss_process_event WHERE dataset_id = '/processEvents.xml'");
      PreparedStatement ps = c.prepareStatement(
        "INSERT INTO dss_process_event (dataset_id, event_time, process_name, profile_id) VALUES (?, ?, ?, ?)");
      // Each row holds dataset id, day-and-time suffix for ts, process name and profile id, in
      // that order; every element is cast to String, so any other type fails with
      // ClassCastException.
      for (int i = 0; i < pRows.length; i++) {
        ps.setString(1, (String) pRows[i][0]);
        ps.setTimestamp(2, ts((String) pRows[i][1]));
        ps.setString(3, (String) pRows[i][2]);
        ps.setString(4, (String) pRows[i][3]);
        ps.executeUpdate();
      }
    }
  }

  /**
   * Adds to the projection a dimension with one hierarchy and one member query, all three
   * registered under pName; the members are the values of pMembers, and pKeep, when not null,
   * becomes the member query's keep expression. Each part is added to its parent only after it is
   * complete, innermost first.
   */
  static void dimension(Projection pProjection, String pName, Expression pMembers, Expression pKeep) throws Exception {
    DimensionQuery dq = pProjection.createDimensionQuery();
    HierarchyQuery hq = dq.createHierarchyQuery();
    MemberQuery mq = hq.createMemberQuery(pMembers);
    if (pKeep != null) mq.setKeepExpression(pKeep);
    hq.addMemberQuery(pName, mq);
    dq.addHierarchyQuery(pName, hq);
    pProjection.addDimensionQuery(pName, dq);
  }

  @Test
  public void projectionOverDataset() throws Exception {
    // Of the six rows, the one on the 5th lies past the window and the one of otherDataset belongs
    // to another dataset, so four rows should reach the cube: welcome twice on the 1st and once on
    // the 2nd, and checkout once on the 2nd.
    rows(new Object[][] {
      {"/processEvents.xml", "01 09:00:00", "welcome", "p1"},
      {"/processEvents.xml", "01 17:30:00", "welcome", "p2"},
      {"/processEvents.xml", "02 08:00:00", "welcome", "p1"},
      {"/processEvents.xml", "02 10:00:00", "checkout", "p3"},
      {"/processEvents.xml", "05 10:00:00", "checkout", "p3"},   // outside the window
      {"otherDataset", "01 10:00:00", "checkout", "p9"} }); // another dataset in the same table

    DatasetDomainService domain = (DatasetDomainService) nucleus().resolveName("/atg/reporting/DatasetDomainService");
    // The dataset is named by the same URL that the admin page takes as its url parameter below.
    Space space = domain.getSpace("/processEvents.xml", null);
    try {
      Projection p = space.createProjection("byProcessAndDay");
      ExpressionBuilder b = p.getExpressionBuilder();
      Expression time = b.createPropertyExpression("dss_process_event_event_time");
      Expression end = b.createConstantExpression(ts("03 00:00:00"));
      // The window joins two relational tests of the event time, one against the start of the 1st
      // and one against end, the start of the 3rd; it is set as the keep expression of the process
      // dimension, and the test expects the row on the 5th to appear in no cell.
      Expression window = b.createLogicalExpression(
        b.createRelationalExpression(time, b.createConstantExpression(ts("01 00:00:00")), 205),
        b.createRelationalExpression(time, end, 204), 100);
      dimension(p, "process", b.createPropertyExpression("dss_process_event_process_name"), window);
      // days before the end of the window
      dimension(p, "daysAgo", b.createFunctionExpression(new Expression[] {ExpressionBuilder.TSI_DAY, time, end}, 451), null);
      // Two variables per cell: events aggregates with no property, and profiles aggregates the
      // profile id.
      p.addVariableDefinition("events", p.createVariableDefinition(b.createAggregateExpression(null, 300)));
      p.addVariableDefinition("profiles", p.createVariableDefinition(
        b.createAggregateExpression(b.createPropertyExpression("dss_process_event_profile_id"), 304)));

      Cube cube = space.project(p);
      // Two processes remain, and two day distances, 1 and 2.
      assertEquals(2, cube.getDimension("process").getNumMembers());
      assertEquals(2, cube.getDimension("daysAgo").getNumMembers());
      // Cells are addressed by member values in the order the dimensions were added, process then
      // daysAgo. Welcome on the 1st is two days before end and has rows of p1 and p2, so events is
      // 2 and profiles p2; welcome and checkout on the 2nd are one day before and hold one row
      // each; checkout has no row two days before, so that cell gives null.
      assertEquals(2L, ((Number) cube.getVariable(new Object[] {"welcome", 2L}, "events")).longValue());
      assertEquals("p2", cube.getVariable(new Object[] {"welcome", 2L}, "profiles"));
      assertEquals(1L, ((Number) cube.getVariable(new Object[] {"welcome", 1L}, "events")).longValue());
      assertEquals(1L, ((Number) cube.getVariable(new Object[] {"checkout", 1L}, "events")).longValue());
      assertEquals(null, cube.getVariable(new Object[] {"checkout", 2L}, "events"));
    } finally {
      // Closing in finally runs whether the projection and assertions pass or fail.
      space.close();
    }

    // the admin page examines the space
    URL page = new URL("http://localhost:" + nucleus().getHttpPort()
                       + "/nucleus/atg/reporting/DatasetDomainService?action=examine&url=/processEvents.xml");
    String html;
    // Reads the whole response and decodes it as UTF-8; a failed connection throws IOException and
    // fails the test.
    try (InputStream in = page.openStream()) { html = new String(in.readAllBytes(), "UTF-8"); }
    // The page itself is the assertion message, so a failure shows what was served.
    assertTrue(html, html.contains("<H1>Dimensions</H1>") && html.contains("dss_process_event_process_name")
               && html.contains("<H1>Attributes</H1>"));
  }

  @Test
  public void powerInProjection() throws Exception {
    // The two rows lie two days and one day before the 3rd, so the squared member values are 4.0
    // and 1.0: two members, with one event in the cell keyed by 4.0.
    rows(new Object[][] {
      {"/processEvents.xml", "01 09:00:00", "welcome", "p1"},
      {"/processEvents.xml", "02 08:00:00", "welcome", "p2"} });
    DatasetDomainService domain = (DatasetDomainService) nucleus().resolveName("/atg/reporting/DatasetDomainService");
    Space space = domain.getSpace("/processEvents.xml", null);
    try {
      Projection p = space.createProjection("squares");
      ExpressionBuilder b = p.getExpressionBuilder();
      Expression days = b.createFunctionExpression(new Expression[] {ExpressionBuilder.TSI_DAY,
        b.createPropertyExpression("dss_process_event_event_time"), b.createConstantExpression(ts("03 00:00:00"))}, 451);
      // days before the 3rd, squared: {fn POWER(...)}
      dimension(p, "square", b.createFunctionExpression(new Expression[] {days, b.createConstantExpression(2)}, 416), null);
      p.addVariableDefinition("events", p.createVariableDefinition(b.createAggregateExpression(null, 300)));
      Cube cube = space.project(p);
      assertEquals(2, cube.getDimension("square").getNumMembers());
      // The cell key is written as the Double 4.0, not the Long 4.
      assertEquals(1L, ((Number) cube.getVariable(new Object[] {4.0}, "events")).longValue());
    } finally {
      space.close();
    }
  }

  @Test
  public void refusals() throws Exception {
    DatasetDomainService domain = (DatasetDomainService) nucleus().resolveName("/atg/reporting/DatasetDomainService");
    try {
      // An unknown dataset fails at getSpace with an MDException whose message names the URL
      // exactly.
      domain.getSpace("/noSuchDataset.xml", null);
      fail("space of an unknown dataset");
    } catch (MDException e) {
      assertEquals("Unknown dataset: /noSuchDataset.xml", e.getMessage());
    }
    // A known dataset opens normally; the refusals below come from building and projecting.
    Space space = domain.getSpace("/processEvents.xml", null);
    try {
      Projection p = space.createProjection("none");
      ExpressionBuilder b = p.getExpressionBuilder();
      try {
        // A property name with no mapping is refused when the expression is built, before any
        // projection.
        b.createPropertyExpression("no_such_mapping");
        fail("property of no mapping");
      } catch (MDException e) {
      }
      try {
        // Projecting with no dimension added is refused as well.
        space.project(p);
        fail("projection without dimensions");
      } catch (MDException e) {
      }
    } finally {
      space.close();
    }
  }
}
