/*
 * Drives the Slots task's Swing UI against a server started once for the class, and checks the
 * results on the server side. The tests pick slots in the task's list, switch cards of the slot
 * editor panel, click radio buttons by their label and save. They then check the resulting Slot
 * component and the properties file in the last config layer. Modal wizards run on a second thread
 * and are answered by polling the open windows: first and select locate components and list rows,
 * while newSlot and press work the wizard.
 */
package atg.ui.slots;

import static atg.ui.hub.ClientWindowTest.find;
import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.scenario.targeting.Slot;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevList;
import atg.ui.common.DevRadioButton;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.explorer.RegistryExplorerTable;
import atg.ui.hub.ClientLauncher;
import atg.ui.scenario.wizard.SlotWizard;
import atg.ui.scenarioserver.ScenarioServerTools;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTextField;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Slots task against the running server, through the client the launcher makes. */
public class SlotsTaskTest {
  /**
   * Set once by connect before any test runs and shared by every test of the class, so
   * configuration files written by one test are still there for the next.
   */
  static Nucleus sNucleus;
  static ProjectModel sModel;

  @BeforeClass
  public static void connect() throws Exception {
    System.setProperty("atg.ui.dialogs", "off");
    sNucleus = Nucleus.startNucleus("config");
    sModel = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    // Registers the module's tasks on the model directly rather than through the launcher's
    // createTasks.
    new ScenarioServerTools().initializeProjectModel(sModel);
  }

  /**
   * Returns the first component of class pClass that ClientWindowTest.find collects under
   * pComponent; get(0) on an empty result throws IndexOutOfBoundsException, so a missing component
   * fails the test.
   */
  static Object first(Component pComponent, Class pClass) { return find(pComponent, pClass, new ArrayList()).get(0); }

  /**
   * Selects the row whose registry path equals pPath exactly, for example "/Members", and returns
   * true; returns false and leaves the selection unchanged when no row matches. Every list element
   * must be a RegistryTreeObject, or the cast throws.
   */
  static boolean select(DevList pList, String pPath) {
    for (int i = 0; i < pList.getModel().getSize(); i++)
      if (((RegistryTreeObject) pList.getModel().getElementAt(i)).getPathname().equals(pPath)) { pList.setSelectedIndex(i); return true; }
    return false;
  }

  /** Runs the task's New slot action and answers its (modal) wizard: a global text slot of the given name. */
  static void newSlot(final SlotsTask pTask, String pName) throws Exception {
    // The wizard is modal, so newSlot blocks while it shows; it runs on its own thread while this
    // one finds and fills the wizard.
    Thread t = new Thread() { public void run() { pTask.newSlot(); } };
    t.start();
    SlotWizard wizard = null;
    // Polls up to 200 times at 25 ms, about five seconds, for a showing SlotWizard.
    for (int i = 0; i < 200 && wizard == null; i++) {
      for (Window w : Window.getWindows()) if (w instanceof SlotWizard && w.isShowing()) wizard = (SlotWizard) w;
      Thread.sleep(25);
    }
    // Pages are filled in order: the first page's first text field gets the name, the second
    // page's first combo box gets index 1, and on the third page the Global radio button is
    // clicked before Finish.
    assertNotNull(wizard);
    ((JTextField) first(wizard.getSelectedPage(), JTextField.class)).setText(pName);
    press(wizard, "Next >");
    ((atg.ui.common.DevComboBox) first(wizard.getSelectedPage(), atg.ui.common.DevComboBox.class)).setSelectedIndex(1);
    press(wizard, "Next >");
    for (Object o : find(wizard.getSelectedPage(), javax.swing.JRadioButton.class, new ArrayList()))
      if (((javax.swing.JRadioButton) o).getText().equals("Global")) ((javax.swing.JRadioButton) o).doClick();
    press(wizard, "Finish");
    // Waits at most five seconds for newSlot to return; a thread still running after that does not
    // by itself fail the test.
    t.join(5000);
  }

  /**
   * Clicks every button in the window whose text equals pText exactly, such as "Next >"; if none
   * matches, nothing is clicked.
   */
  static void press(Window pWizard, String pText) {
    for (Object b : find(pWizard, javax.swing.JButton.class, new ArrayList()))
      if (pText.equals(((javax.swing.JButton) b).getText())) ((javax.swing.JButton) b).doClick();
  }

  @Test
  public void slotsTaskListsEditsCreatesAndShowsScenarios() throws Exception {
    // A fresh task per test, bound to the shared model; getComponent builds the UI that the
    // lookups below search.
    SlotsTask task = new SlotsTask("Slots");
    task.setProjectModel(sModel);
    Component ui = task.getComponent();
    DevList list = (DevList) first(ui, DevList.class);
    // Selecting two slots in turn checks that the list holds both.
    assertTrue(select(list, "/Members"));
    assertTrue(select(list, "/Promotions"));

    // the scenarios that fill a slot
    assertTrue(select(list, "/Members"));
    // The scenarios card lists the scenarios that fill the selected slot; its first row is
    // expected to be /test/Members.sdl.
    SlotEditorPanel editor = (SlotEditorPanel) first(ui, SlotEditorPanel.class);
    editor.onScenariosCardSelection();
    RegistryExplorerTable scenarios = (RegistryExplorerTable) first(ui, RegistryExplorerTable.class);
    scenarios.setRowSelectionInterval(0, 0);
    assertEquals("/test/Members.sdl", scenarios.getSelectedRegistryTreeObject().getPathname());

    // a new slot through the wizard, then its attributes edited and saved to its configuration
    newSlot(task, "UiSlot");
    // The wizard's result is checked on the server: the new slot resolves as a Nucleus component
    // under /atg/registry/Slots.
    Slot slot = (Slot) sNucleus.resolveName("/atg/registry/Slots/UiSlot");
    assertNotNull(slot);
    assertTrue(select(list, "/UiSlot"));
    editor.onAttributesCardSelection();
    for (Object o : find(ui, DevRadioButton.class, new ArrayList()))
      if (((DevRadioButton) o).getText().equals("Items stay")) ((DevRadioButton) o).doClick();
    // Clicking Items stay marks the editor dirty, and saveSlot clears it. The slot must then
    // report STATIC_RETRIEVAL, and its file must record retrieval=0.
    assertTrue(editor.isDirty());
    task.saveSlot();
    assertFalse(editor.isDirty());
    assertEquals(Slot.STATIC_RETRIEVAL, slot.getRetrieval());
    // The saved configuration is expected in the last config layer, under the slot's component
    // path plus .properties.
    java.io.File[] layers = sNucleus.getConfigPath();
    String saved = new String(java.nio.file.Files.readAllBytes(new java.io.File(layers[layers.length - 1], "atg/registry/Slots/UiSlot.properties").toPath()), "UTF-8");
    assertTrue(saved, saved.contains("$class=atg.scenario.targeting.Slot") && saved.contains("retrieval=0"));
  }

  /** Edits not saved when New slot... asks (No), made while another card shows, are gone from the attributes card. */
  @Test
  public void declinedEditsLeaveTheHiddenAttributesCard() throws Exception {
    final SlotsTask task = new SlotsTask("Slots");
    task.setProjectModel(sModel);
    Component ui = task.getComponent();
    assertTrue(select((DevList) first(ui, DevList.class), "/Members"));
    SlotEditorPanel editor = (SlotEditorPanel) first(ui, SlotEditorPanel.class);
    // Items rotate is clicked on the attributes card, then the pages card is shown, so the unsaved
    // edit sits on a hidden card when New slot asks.
    editor.onAttributesCardSelection();
    for (Object o : find(ui, DevRadioButton.class, new ArrayList()))
      if (((DevRadioButton) o).getText().equals("Items rotate")) ((DevRadioButton) o).doClick();
    editor.onPagesCardSelection();
    Thread t = new Thread() { public void run() { task.newSlot(); } };
    t.start();
    // Presses Cancel on any showing SlotWizard until the newSlot thread ends or about five seconds
    // pass; the 25 ms sleep is in the loop's update clause.
    for (int i = 0; i < 200 && t.isAlive(); i++, Thread.sleep(25))
      for (Window w : Window.getWindows()) if (w instanceof SlotWizard && w.isShowing()) press(w, "Cancel");
    t.join(5000);
    // Back on the attributes card, Items stay must be selected again, which shows the declined
    // Items rotate edit was dropped.
    editor.onAttributesCardSelection();
    for (Object o : find(ui, DevRadioButton.class, new ArrayList()))
      if (((DevRadioButton) o).getText().equals("Items stay")) assertTrue(((DevRadioButton) o).isSelected());
  }

  /** A slot whose generation the server gives as text (not the Integer the panel reads), configured to keep its items. */
  public static class OddSlot extends Slot {
    public String getGenerationText() { return "passive"; }
  }
  /**
   * The JavaBeans Introspector finds this class by its name, OddSlot's class name plus BeanInfo.
   * It then uses these five descriptors instead of introspecting OddSlot itself.
   */
  public static class OddSlotBeanInfo extends java.beans.SimpleBeanInfo {
    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
      try {
        java.beans.PropertyDescriptor[] pds = new java.beans.PropertyDescriptor[5];
        // Generation is read-only and read through getGenerationText, so introspection gives its
        // value as a String.
        pds[0] = new java.beans.PropertyDescriptor("generation", OddSlot.class, "getGenerationText", null);
        String[] names = { "retrieval", "ordering", "maxRenderSize", "valueType" };
        // Fills indexes 1 to 4 from names. The two-argument constructor expects the standard
        // get/is and set accessors on OddSlot, inherited from Slot; a missing one throws
        // IntrospectionException, which is rethrown unchecked.
        for (int i = 0; i < names.length; i++) pds[i + 1] = new java.beans.PropertyDescriptor(names[i], OddSlot.class);
        return pds;
      }
      catch (java.beans.IntrospectionException e) { throw new IllegalStateException(e); }
    }
  }

  /** A slot that fails to load in the attributes card takes nothing into its configuration from the slot shown before. */
  @Test
  public void aSlotThatFailsToLoadGetsNoValuesOfThePreviousSlot() throws Exception {
    java.io.File[] layers = sNucleus.getConfigPath();
    java.io.File file = new java.io.File(layers[layers.length - 1], "atg/registry/Slots/OddSlot.properties");
    file.getParentFile().mkdirs();
    // Writes OddSlot's configuration straight into the last config layer with retrieval=0,
    // creating the directories first if needed.
    java.nio.file.Files.write(file.toPath(), ("$class=" + OddSlot.class.getName() + "\nretrieval=0\n").getBytes("UTF-8"));
    SlotsTask task = new SlotsTask("Slots");
    task.setProjectModel(sModel);
    Component ui = task.getComponent();
    DevList list = (DevList) first(ui, DevList.class);
    SlotEditorPanel editor = (SlotEditorPanel) first(ui, SlotEditorPanel.class);
    // Offers is shown on the attributes card first, so its values are the ones that must not pass
    // to OddSlot when OddSlot fails to load there.
    assertTrue(select(list, "/Offers"));
    editor.onAttributesCardSelection();
    assertTrue(select(list, "/OddSlot"));
    for (Object o : find(ui, DevRadioButton.class, new ArrayList()))
      if (((DevRadioButton) o).getText().equals("Global")) ((DevRadioButton) o).doClick();
    assertTrue(editor.isDirty());
    task.saveSlot();
    String saved = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    // After Global is clicked and the slot saved, the file must keep retrieval=0 and gain neither
    // retrieval=2 nor maxRenderSize; both absences would be broken by values carried over from
    // Offers.
    assertTrue(saved, saved.contains("retrieval=0") && !saved.contains("retrieval=2") && !saved.contains("maxRenderSize"));
    assertEquals(Slot.STATIC_RETRIEVAL, ((Slot) sNucleus.resolveName("/atg/registry/Slots/OddSlot")).getRetrieval());
  }
}
