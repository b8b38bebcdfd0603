package atg.scenario.filter;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.scenario.targeting.Slot;
import java.util.Arrays;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * test/Members.sdl: when a user named Acme logs in the user-directory expression puts the user in organization acme; the
 * organization and role conditions and the slot item count condition then decide what the Members slot gets.
 */
public class UserDirectoryConditionsTest {
  static Nucleus sNucleus;
  static MutableRepository sProfiles;

  @BeforeClass
  public static void start() {
    sNucleus = Nucleus.startNucleus("config");
    sProfiles = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
  }

  static MutableRepositoryItem add(String pType, String pId, String pName) throws Exception {
    MutableRepositoryItem item = sProfiles.createItem(pId, pType);
    item.setPropertyValue(pType.equals("user") ? "login" : "name", pName);
    if (pType.equals("user")) item.setPropertyValue("lastName", "Acme");
    sProfiles.addItem(item);
    return item;
  }

  static void login(RepositoryItem pUser) throws Exception {
    ObjectMessageImpl msg = new ObjectMessageImpl(new EventMessage("atg.dps.Login", pUser.getRepositoryId()));
    msg.setJMSType("atg.dps.Login");
    PatchBay patchBay = (PatchBay) sNucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    assertTrue(patchBay.waitUntilIdle(10000)); // the scenarios have started
    patchBay.sendMessage("dps.IndividualEvents", null, msg);
    assertTrue(patchBay.waitUntilIdle(10000));
  }

  @Test
  public void conditionsDecideOnTheProfile() throws Exception {
    add("organization", "acme", "Acme");
    RepositoryItem editor = add("role", "editor", "editor");
    MutableRepositoryItem frank = add("user", "frank", "frank");
    MutableRepositoryItem eve = add("user", "eve", "eve");
    ((Set) eve.getPropertyValue("roles")).add(editor);
    Slot members = (Slot) sNucleus.resolveName("/atg/registry/Slots/Members");

    login(frank); // joins acme, but is no editor
    assertEquals("acme", ((RepositoryItem) frank.getPropertyValue("parentOrganization")).getRepositoryId());
    assertEquals(0, members.getEntryCount());

    login(eve); // an editor of acme while the slot is empty
    assertEquals(Arrays.asList("first-member"), Arrays.asList(members.target(sNucleus)));
    login(eve); // the slot is no longer empty
    assertEquals(Arrays.asList("first-member", "another-member"), Arrays.asList(members.target(sNucleus)));
  }
}
