/*
 * Runs a scenario from the scenario registry by posting a page visit for a visitor and waiting for
 * the PatchBay to go idle, then checks the markers the scenario left on that profile. The same
 * profile-has-marker condition is then built by hand from its configuration and two constant
 * arguments, and is used as a query over the profile view to find the visitor. The current request
 * holds the visitor's profile only while the event is processed; the checks afterwards use the
 * profile id.
 */
package atg.markers.scenario;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.markers.MarkerConstants;
import atg.markers.RepositoryMarkerManager;
import atg.markers.userprofiling.ProfileHasMarker;
import atg.nucleus.Nucleus;
import atg.process.expression.ConstantExpression;
import atg.process.expression.Expression;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import java.util.Arrays;
import org.junit.Test;

/** config/atg/registry/data/scenarios/markers/Shopping.sdl in /atg/scenario/ScenarioManager on a visitor's page visit. */
public class MarkerScenarioTest {
  @Test
  public void scenarioMarksTheVisitor() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    PatchBay patchBay = (PatchBay) nucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    RepositoryMarkerManager markers = (RepositoryMarkerManager) nucleus.resolveName("/atg/markers/userprofiling/ProfileMarkerManager");
    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem visitor = profiles.createItem("user");
    profiles.addItem(visitor);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    ServletUtil.setCurrentRequest(request);
    try {
      ((Profile) request.resolveName("/atg/userprofiling/Profile")).setDataSource(visitor);
      // Waiting before the send keeps messages still pending from startup out of this run.
      assertTrue(patchBay.waitUntilIdle(10000));
      EventMessage visit = new EventMessage("atg.dps.PageVisit", visitor.getRepositoryId());
      visit.setValue("/shop");
      ObjectMessageImpl message = new ObjectMessageImpl(visit);
      message.setJMSType("atg.dps.PageVisit");
      patchBay.sendMessage("dps.IndividualEvents", null, message);
      // The second idle wait is what lets the marker checks below run after the scenario has
      // acted.
      assertTrue(patchBay.waitUntilIdle(10000));
    }
    finally {
      ServletUtil.setCurrentRequest(null);
    }
    String id = visitor.getRepositoryId();
    assertTrue(markers.hasMarker(id, "visited", "/shop", null, null));
    // Looks up a browse stage of the shopping process, with ANY for its value, stored in the
    // businessProcessMarkers property instead of the default marker property.
    assertTrue(markers.hasMarker(id, null, "shopping", "browse", MarkerConstants.ANY_VALUE, "businessProcessMarkers", null));
    // A null value matches a browsing marker whatever its value.
    assertTrue(markers.hasMarker(id, "browsing", null, null, null));

    // the same condition as a query over the profiles (used when the engine looks subjects up)
    ProfileHasMarker condition = new ProfileHasMarker();
    // The condition takes its settings from the marker configuration component, under the name
    // that initialize uses next.
    condition.configure("profileHasMarker", nucleus.resolveName("/atg/markers/userprofiling/MarkerConfiguration"));
    // The two arguments are the key visited and the value /shop, the marker the scenario added
    // above.
    condition.initialize("profileHasMarker", new Expression[] { new ConstantExpression("visited"), new ConstantExpression("/shop") });
    RepositoryView users = profiles.getView("user");
    // The condition turns itself into a query against the view's query builder, so the match runs
    // in the repository.
    RepositoryItem[] found = users.executeQuery(condition.createSubjectQuery(users.getQueryBuilder()));
    assertTrue(Arrays.asList(found).contains(visitor));
  }
}
