/*
 * Checks parameter rules of scenario actions and conditions, and how global server names match.
 * parse wraps a segment body in a scenario whose segment starts with a login event and hands it to
 * the running manager's SDL parser, so a broken rule surfaces as ProcessException, which rejected
 * expects. The FillSlot action is checked directly through configure and initialize.
 */
package atg.scenario;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.process.ProcessException;
import atg.process.expression.ConstantExpression;
import atg.scenario.action.FillSlot;
import atg.scenario.targeting.Slot;
import atg.scenario.configuration.ScenarioGlobalServerConfiguration;
import atg.scenario.definition.SDLParser;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the scenario jobs rest on, through the running scenario manager's parser. */
public class ScenarioRulesTest {
  static ScenarioManagerService sManager;

  @BeforeClass
  public static void start() {
    // The manager is resolved once for the class; every parse call uses its parser.
    sManager = (ScenarioManagerService) Nucleus.startNucleus("config").resolveName("/atg/scenario/ScenarioManager");
  }

  static void parse(String pSegmentBody) throws ProcessException {
    // The body goes after the login event inside segment s, and the scenario is parsed under the
    // name /rules.sdl.
    String sdl = "<?xml version=\"1.0\"?>\n<!DOCTYPE scenario SYSTEM \"dynamosystemresource:/atg/dtds/sdl/sdl_1.0.dtd\">\n"
      + "<scenario enabled=\"true\" modification-time=\"1\"><segment><segment-name>s</segment-name>"
      + "<event><event-name>atg.dps.Login</event-name></event>" + pSegmentBody + "</segment></scenario>";
    SDLParser parser = sManager.getSDLParser();
    parser.parse(new ByteArrayInputStream(sdl.getBytes()), "/rules.sdl");
  }

  static void rejected(String pSegmentBody) {
    // fail throws AssertionError, which this catch does not take, so a body that parses fails the
    // test.
    try { parse(pSegmentBody); fail("accepted: " + pSegmentBody); }
    catch (ProcessException expected) { }
  }

  /**
   * Slot argument for conditions: a Nucleus property expression naming the Members slot.
   */
  static final String SLOT = "<nucleus-property><nucleus-path>/atg/registry/Slots/Members</nucleus-path></nucleus-property>";

  @Test
  public void actionsAndConditionsCheckTheirParameters() throws Exception {
    // a slot is filled from values, ids or a targeter
    FillSlot fill = new FillSlot();
    // configure is given the configuration component before initialize is called.
    fill.configure(Nucleus.getGlobalNucleus().resolveName("/atg/scenario/action/SlotActionConfiguration"));
    Map params = new HashMap();
    params.put("slot", new ConstantExpression(new Slot()));
    // With a slot but no source of items, initialize throws ProcessException.
    try { fill.initialize(params); fail(); }
    catch (ProcessException expected) { }
    params.put("values", new ConstantExpression(new Object[] {"x"}));
    // Adding values is enough for initialize to accept the parameters.
    fill.initialize(params);
    // slot item count: slot, one of eq/gt/lt/ge/le, an Integer
    parse("<condition><filter operator=\"slotItemCount\">" + SLOT + "<constant>ge</constant>"
          + "<constant type=\"java.lang.Integer\">2</constant></filter></condition>");
    // The comparison operator is case-sensitive: GE is refused where ge is accepted.
    rejected("<condition><filter operator=\"slotItemCount\">" + SLOT + "<constant>GE</constant>"
             + "<constant type=\"java.lang.Integer\">2</constant></filter></condition>");
    // A count constant without the Integer type is refused.
    rejected("<condition><filter operator=\"slotItemCount\">" + SLOT + "<constant>ge</constant><constant>2</constant></filter></condition>");
    // the organization of an organization condition is a constant
    rejected("<condition><filter operator=\"profileOrg\"><subject-property><property-name>login</property-name>"
             + "</subject-property></filter></condition>");
  }

  @Test
  public void globalServersMatchIgnoringCase() {
    ScenarioGlobalServerConfiguration config = new ScenarioGlobalServerConfiguration();
    // The declared names are an empty name and Global1.
    config.setGlobalServerNames(new String[] {"", "Global1"});
    // GLOBAL1 matches Global1 ignoring case; global2 matches nothing, and an empty server name is
    // not taken as declared even though the list holds an empty entry.
    assertTrue(sManager.isDeclaredGlobalServer(config, "GLOBAL1"));
    assertFalse(sManager.isDeclaredGlobalServer(config, "global2"));
    assertFalse(sManager.isDeclaredGlobalServer(config, ""));
  }
}
