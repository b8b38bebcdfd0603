/*
 * Checks that the scenario manager's sensor reports what one login causes. The test notes how many
 * SensorManager events exist, logs in a new user through PatchBay and waits for idle. It then
 * takes only the events added since and checks their short descriptions. The received-message
 * report and a fillSlot action must appear, and no "setting state" entry may appear.
 */
package atg.service.fluoroscope.sensor;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.service.fluoroscope.SensorEvent;
import atg.service.fluoroscope.SensorManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The scenario manager's sensor reports the messages it receives and the actions it runs. */
public class ProcessManagerSensorTest {
  @Test
  public void reportsReceivedMessagesAndExecutedActions() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    SensorManager sensors = (SensorManager) nucleus.resolveName("/atg/service/fluoroscope/SensorManager");
    ProcessManagerSensor sensor = (ProcessManagerSensor) nucleus.resolveName("/atg/service/fluoroscope/ScenarioManagerSensor");
    // Events from earlier activity are skipped by starting the later sublist at this count.
    int before = sensors.getEvents().size();

    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem user = profiles.createItem("user");
    user.setPropertyValue("email", "sensed@localhost");
    profiles.addItem(user);
    ObjectMessageImpl msg = new ObjectMessageImpl(new EventMessage("atg.dps.Login", user.getRepositoryId()));
    msg.setJMSType("atg.dps.Login");
    PatchBay patchBay = (PatchBay) nucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    assertTrue(patchBay.waitUntilIdle(10000)); // the scenarios have started
    patchBay.sendMessage("dps.IndividualEvents", null, msg);
    assertTrue(patchBay.waitUntilIdle(10000));

    List<String> seen = new ArrayList<>();
    // The sublist runs from the old count to the current size, so it holds exactly the events
    // added by this login.
    for (SensorEvent e : sensors.getEvents().subList(before, sensors.getEvents().size())) seen.add(e.getShortDescription());
    assertTrue(seen.toString(), seen.contains("ScenarioManager.receivedMessage(IndividualEvents, atg.dps.Login)"));
    assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.contains("fillSlot")));
    // Each assertion shows the whole description list as its message, so a failure prints what was
    // seen.
    assertFalse(seen.toString(), seen.stream().anyMatch(s -> s.contains("setting state")));
  }
}
