/*
 * Drives the client's diagram editors end to end through Swing. A class-wide setup starts a server
 * from the config directory, connects a client to it and shows the main window. Each test stores a
 * definition in a registry, opens it from its browser tab, adds and fills elements through menu
 * items and choice boxes, saves, and then checks both the stored XML and the definition the server
 * loaded. The helpers build on one another: edit opens an editor, add inserts an element after
 * another, set and fill choose values inside the opened element, and stored reads back what was
 * saved. Swing is touched only on the event dispatch thread, while modal dialogs, sent mail and
 * loaded definitions are awaited by polling from the test thread.
 */
package atg.ui.process;

import static atg.ui.hub.ClientWindowTest.find;
import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.process.ProcessManagerService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.service.registry.Registry;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.explorer.RegistryExplorerTask;
import atg.ui.hub.ClientLauncher;
import atg.ui.hub.task.TransientTask;
import atg.ui.hub.task.TransientTaskManager;
import atg.ui.process.editor.ProcessEditorTask;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.userprofiling.email.TemplateEmailEvent;
import atg.userprofiling.email.TemplateEmailInfoImpl;
import atg.userprofiling.email.TemplateEmailSender;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The diagram editors in the client window: elements added with the Insert menu, chosen in the opened element, saved. */
public class EditorActionsTest {
  /**
   * Started once for the class; its registries and managers are read directly to check what the
   * client saved.
   */
  static Nucleus sNucleus;
  static ProjectModel sModel;
  /**
   * Main client window: click searches its menu bar, and its content pane holds the task tabs.
   */
  static JFrame sFrame;
  /**
   * Every transient task the client opens, in opening order; it is filled by the listener below
   * and never cleared, and edit takes its newest entry as the editor it just opened.
   */
  static final List sOpened = new ArrayList();

  @BeforeClass
  public static void show() throws Exception {
    System.setProperty("atg.ui.dialogs", "off");
    // The same config directory holds the shipped definitions that the save-the-same test reads
    // from config/atg/registry/data.
    sNucleus = Nucleus.startNucleus("config");
    // Connects over the server's RMI port as user tester, the author named in the definitions
    // below.
    sModel = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    ClientLauncher.createTasks(sModel, Arrays.asList(new String[] { "atg.ui.scenarioserver.ScenarioServerTools" }));
    // The listener must be in place before any Edit click, since edit learns which editor opened
    // only through it.
    sModel.getTaskManager().getTransientTaskManager().addListener(new TransientTaskManager.Listener() {
      public void transientTaskAdded(Object pParent, TransientTask pTask) { sOpened.add(pTask); }
    });
    sFrame = ClientLauncher.show(sModel, null);
  }
  @AfterClass
  public static void close() throws Exception { edt(new Runnable() { public void run() { sFrame.dispose(); } }); }

  /**
   * invokeAndWait blocks until the runnable has run; an assertion failing inside it is rethrown to
   * the caller wrapped in InvocationTargetException, so the test still fails.
   */
  static void edt(Runnable pRun) throws Exception { SwingUtilities.invokeAndWait(pRun); }
  /** Clicks the menu item of that text in the selected tab's menu bar. */
  static void click(final String pText) throws Exception { click(pText, true); }
  /** pWait false: for an item that opens a modal dialog (the click returns at once). */
  static void click(final String pText, boolean pWait) throws Exception {
    // Looks only at each menu's direct components, across every menu of the frame's menu bar, and
    // clicks the first item whose text matches exactly.
    Runnable r = new Runnable() { public void run() {
      for (int i = 0; i < sFrame.getJMenuBar().getMenuCount(); i++)
        for (Component c : sFrame.getJMenuBar().getMenu(i).getMenuComponents())
          if (c instanceof JMenuItem && pText.equals(((JMenuItem) c).getText())) {
            // A disabled item fails the test instead of being clicked to no effect.
            assertTrue(pText, c.isEnabled());
            ((JMenuItem) c).doClick();
            return;
          }
      fail("no menu item " + pText);
    }};
    // With invokeLater the click is only queued and this returns at once, so the caller can wait
    // for the modal dialog with window; an assertion failing in the queued runnable does not reach
    // the test thread.
    if (pWait) edt(r); else SwingUtilities.invokeLater(r);
  }
  /** The shown window of that class (a modal dialog), waited for. */
  static Window window(Class pClass) throws Exception {
    // Polls up to 400 times, sleeping 25 ms after each miss, so it gives up after about 10
    // seconds; isShowing skips windows of that class that are hidden or closed.
    for (int i = 0; i < 400; i++, Thread.sleep(25))
      for (Window w : Window.getWindows()) if (pClass.isInstance(w) && w.isShowing()) return w;
    throw new AssertionError("no " + pClass.getName() + " shown");
  }
  /** Presses the button of that text in the window. */
  static void press(final Window pWindow, final String pText) throws Exception {
    edt(new Runnable() { public void run() {
      // Every button with matching text is clicked, not only the first.
      for (Object b : find(pWindow, JButton.class, new ArrayList())) if (pText.equals(((JButton) b).getText())) ((JButton) b).doClick();
    }});
  }
  /**
   * Brings a task's tab to the front by selecting the task's component in the tabbed pane, which
   * must be the content pane's second component; tasks are looked up by the names the tests pass,
   * such as Scenarios.
   */
  static void select(final String pTask) throws Exception {
    edt(new Runnable() { public void run() {
      ((JTabbedPane) sFrame.getContentPane().getComponent(1)).setSelectedComponent(sModel.getTaskManager().getTask(pTask).getComponent());
    }});
  }

  /** Stores the item (unless null), shows its browser's tab and edits it (Refresh, the row, Edit): the editor comes up as a tab. */
  static ProcessEditorTask edit(String pTask, String pRegistry, final String pPath, String pXml) throws Exception {
    // Writes the bytes into the server's registry through the client; with pXml null nothing is
    // written and the item saved earlier is opened as it stands.
    if (pXml != null) sModel.getRegistryClient().putItem(pRegistry, pPath, pXml.getBytes("UTF-8"));
    final RegistryExplorerTask task = (RegistryExplorerTask) sModel.getTaskManager().getTask(pTask);
    select(pTask);
    // Refresh makes the browser table list the item just stored.
    click("Refresh");
    edt(new Runnable() { public void run() {
      // Selects rows one at a time and stops at the row whose pathname equals pPath, leaving it
      // selected for the Edit click.
      for (int i = 0; i < task.getExplorer().getTable().getRowCount(); i++) {
        task.getExplorer().getTable().setRowSelectionInterval(i, i);
        if (task.getExplorer().getTable().getSelectedRegistryTreeObject().getPathname().equals(pPath)) return;
      }
    }});
    click("Edit");
    // Counts on the editor's task having reached sOpened by the time the synchronous Edit click
    // returns.
    return (ProcessEditorTask) sOpened.get(sOpened.size() - 1);
  }

  /** Inserts after pAfter with the Insert menu item: the new element opens, not valid until chosen. */
  static ProcessExpressionNode add(final ProcessEditorTask pEditor, final SequenceableNode pAfter, String pItem) throws Exception {
    edt(new Runnable() { public void run() { pEditor.getProcessEditorPanel().selectNode(pAfter); } });
    click(pItem);
    // The new element is pAfter's next sibling in the same parent; after a segment's event at
    // index 0 it is child 1.
    ProcessExpressionNode added = (ProcessExpressionNode) pAfter.getParent().getChildAt(pAfter.getParent().getIndex(pAfter) + 1);
    assertTrue(added.isInvalid());
    return added;
  }
  /** In the opened element: picks pItem in its pIndex-th choice box, or types pItem in its pIndex-th field ("=text"). */
  static void set(final ProcessEditorTask pEditor, final SequenceableNode pNode, final int pIndex, final String pItem) throws Exception {
    edt(new Runnable() { public void run() {
      // Only the opened element's view is searched, so indices count the boxes and fields of that
      // one element.
      Component view = (Component) pEditor.getProcessEditorPanel().getViewForNode(pNode);
      // A leading = selects the text-field branch; the = is dropped and pIndex counts fields only,
      // so "=age" at index 0 types age into the first field.
      if (pItem.startsWith("=")) { ((JTextField) find(view, JTextField.class, new ArrayList()).get(pIndex)).setText(pItem.substring(1)); return; }
      JComboBox box = (JComboBox) find(view, JComboBox.class, new ArrayList()).get(pIndex);
      // A non-editable combo box ignores setSelectedItem for an item not in its list, so the
      // equality check fails on a choice the element does not offer.
      box.setSelectedItem(pItem);
      assertEquals(pItem, box.getSelectedItem());
    }});
  }

  /** In the opened element: picks the items in its choice boxes in turn and types the "=text" ones in its fields in turn; closes it. */
  static void fill(ProcessEditorTask pEditor, ProcessExpressionNode pNode, String... pItems) throws Exception {
    // Boxes and fields keep separate counters: for "is at least", "the subject's property",
    // "=age", "value", "=18" it picks boxes 0, 1 and 2 and types age and 18 into fields 0 and 1,
    // in that order.
    for (int i = 0, box = 0, field = 0; i < pItems.length; i++) set(pEditor, pNode, pItems[i].startsWith("=") ? field++ : box++, pItems[i]);
    // The element is checked for validity only after Edit details closes it.
    click("Edit details");
    assertFalse(pNode.isInvalid());
  }

  /**
   * Reads the saved definition from the server's registry component itself rather than through the
   * client.
   */
  static String stored(String pRegistry, String pPath) throws Exception {
    return new String((byte[]) ((Registry) sNucleus.resolveName(pRegistry)).getItem(pPath, null, null), "UTF-8");
  }

  /**
   * A one-segment process named main whose only element is a Login event; the process test adds
   * its elements after it.
   */
  static final String PDL =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE process SYSTEM \"dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd\">\n" +
    "<process enabled=\"true\" author=\"tester\" creation-time=\"5\" modification-time=\"5\"><segment migrate-subjects=\"false\">" +
    "<segment-name>main</segment-name><event id=\"1\"><event-name>atg.dps.Login</event-name></event></segment></process>\n";

  @Test
  public void processEditorAddsActionsAndAnAtLeastConditionThatRun() throws Exception {
    ProcessEditorTask editor = edit("Processes", ProcessScreensTest.REGISTRY, "/uiadd.pdl", PDL);
    // The root's first child is the segment, and the segment's first child is its Login event.
    SequenceableNode segment = (SequenceableNode) editor.getProcessEditorPanel().getModel().getRootNode().getChildAt(0);
    ProcessExpressionNode condition = add(editor, (SequenceableNode) segment.getChildAt(0), "Add condition");
    // Builds the condition that the subject's age property is at least the typed value 18.
    fill(editor, condition, "is at least", "the subject's property", "=age", "value", "=18");
    ProcessExpressionNode mail = add(editor, condition, "Add action");
    // Boxes 0 to 3 pick the action and how each parameter is given; the recipient is the subject's
    // email property, and the template path and the subject Adult are typed.
    fill(editor, mail, "Send e-mail to: template: subject:", "the subject's property", "value", "value", "=email", "=/atg/process/templates/notify.html", "=Adult");
    ProcessExpressionNode test = add(editor, mail, "Add action");
    fill(editor, test, "Test action string: integer:", "value", "value", "=x", "=5");
    // Disable process takes no parameters, so choosing the action alone makes it valid.
    fill(editor, add(editor, test, "Add action"), "Disable process");
    click("Save");
    String pdl = stored(ProcessScreensTest.REGISTRY, "/uiadd.pdl");
    // (?s) lets . cross line breaks; the pattern fixes the saved order and shows that 18 and 5
    // were stored as Integer constants.
    assertTrue(pdl, pdl.matches("(?s).*<filter operator=\"ge\">.*<constant type=\"java.lang.Integer\">18</constant>.*<action-name>emailNotify</action-name>.*" +
      "<action-param name=\"testInteger\">\\s*<constant type=\"java.lang.Integer\">5</constant>.*<action-name>disableProcess</action-name>.*"));
    ProcessManagerService pm = (ProcessManagerService) sNucleus.resolveName("/atg/process/ProcessManager");
    // Saving must also have made the process manager load the definition.
    assertNotNull(pm.getProcessDefinition("/uiadd.pdl"));

    // an adult's login passes the condition: the e-mail goes to the adult
    final List mails = Collections.synchronizedList(new ArrayList());
    ((TemplateEmailSender) sNucleus.resolveName("/atg/userprofiling/email/TemplateEmailSender")).addTemplateEmailListener(
      e -> mails.add(e.getType() + " " + e.getRecipient() + " " + ((TemplateEmailInfoImpl) e.getEmailInfo()).getMessageSubject()));
    // A profile aged 30, which passes the at-least-18 condition.
    MutableRepository profiles = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem adult = profiles.createItem("uiadult", "user");
    adult.setPropertyValue("age", 30);
    adult.setPropertyValue("email", "uiadult@localhost");
    profiles.addItem(adult);
    // A Login event for the uiadult profile, sent as an object message whose JMS type is the event
    // name.
    ObjectMessageImpl login = new ObjectMessageImpl(new EventMessage("atg.dps.Login", "uiadult"));
    login.setJMSType("atg.dps.Login");
    ((PatchBay) sNucleus.resolveName("/atg/dynamo/messaging/PatchBay")).sendMessage("dps.IndividualEvents", null, login);
    // The entry the mail listener should record: the sent type, the recipient address and the
    // subject typed into the action.
    String sent = TemplateEmailEvent.EMAIL_SENT + " uiadult@localhost Adult";
    // Polls up to 400 times at 50 ms, about 20 seconds, for the mail to be reported.
    for (int i = 0; i < 400 && !mails.contains(sent); i++) Thread.sleep(50);
    assertTrue(String.valueOf(mails), mails.contains(sent));

    // Null XML reopens the saved item unchanged, so the labels come from what was saved.
    ProcessEditorTask again = edit("Processes", ProcessScreensTest.REGISTRY, "/uiadd.pdl", null);
    String labels = ProcessScreensTest.labels(ProcessScreensTest.views(again.getProcessEditorPanel(), new ArrayList()));
    assertTrue(labels, labels.contains("the subject's age is at least 18|Send e-mail to: the subject's email template: /atg/process/templates/notify.html subject: Adult|"));
  }

  /**
   * A disabled scenario with one segment, ui, holding a Login event; several tests store it under
   * their own paths.
   */
  static final String SDL =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    "<scenario enabled=\"false\" author=\"tester\" creation-time=\"5\" modification-time=\"5\">" +
    "<segment migrate-users=\"true\"><segment-name>ui</segment-name>" +
    "<event id=\"1\"><event-name>atg.dps.Login</event-name></event></segment></scenario>\n";

  @Test
  public void scenarioEditorAddsActions() throws Exception {
    ProcessEditorTask editor = edit("Scenarios", "/atg/registry/Scenarios", "/uiadd.sdl", SDL);
    SequenceableNode segment = (SequenceableNode) editor.getProcessEditorPanel().getModel().getRootNode().getChildAt(0);
    // The new action's choices are made one at a time: the action in box 0, value in box 1, then
    // markers typed into field 0.
    ProcessExpressionNode action = add(editor, (SequenceableNode) segment.getChildAt(0), "Add action");
    set(editor, action, 0, "Remove all markers from profile markerPropertyName:");
    set(editor, action, 1, "value");
    set(editor, action, 0, "=markers");
    click("Edit details");
    assertFalse(action.isInvalid());
    // The slot is given as a typed component path, and the items as one typed item.
    fill(editor, add(editor, action, "Add action"), "Fill slot slot: items:", "component path", "item", "=/atg/registry/Slots/Welcome", "=uiitem");
    click("Save");
    String sdl = stored("/atg/registry/Scenarios", "/uiadd.sdl");
    // The items choice is saved as a values parameter holding a String array, and the slot as a
    // nucleus-property path.
    assertTrue(sdl, sdl.matches("(?s).*<action-name>removeAllMarkersFromProfile</action-name>\\s*<action-param name=\"markerPropertyName\">\\s*<constant>markers</constant>.*" +
      "<action-name>fillSlot</action-name>\\s*<action-param name=\"slot\">\\s*<nucleus-property>\\s*<nucleus-path>/atg/registry/Slots/Welcome</nucleus-path>.*" +
      "<action-param name=\"values\">\\s*<array type=\"java.lang.String\\[\\]\">\\s*<constant>uiitem</constant>.*"));
    assertNotNull(((ProcessManagerService) sNucleus.resolveName("/atg/scenario/ScenarioManager")).getProcessDefinition("/uiadd.sdl"));
  }

  /** The scenario editor offers the events by name, as the process editor does, and not the engine's own messages. */
  @Test
  public void scenarioEditorOffersTheNamedEvents() throws Exception {
    // A separate path keeps this scenario apart from /uiadd.sdl.
    ProcessEditorTask editor = edit("Scenarios", "/atg/registry/Scenarios", "/uievent.sdl", SDL);
    SequenceableNode segment = (SequenceableNode) editor.getProcessEditorPanel().getModel().getRootNode().getChildAt(0);
    ProcessExpressionNode event = add(editor, (SequenceableNode) segment.getChildAt(0), "Add event");
    // The new event's first choice box is the list of events it offers.
    JComboBox box = (JComboBox) find((Component) editor.getProcessEditorPanel().getViewForNode(event), JComboBox.class, new ArrayList()).get(0);
    List offered = new ArrayList();
    for (int i = 0; i < box.getItemCount(); i++) offered.add(box.getItemAt(i));
    assertTrue(String.valueOf(offered), offered.containsAll(Arrays.asList(new String[] { "Login", "Logout", "Page visit", "Slot item request" })));
    // No offered entry may contain atg., so raw message names are kept out of the list.
    assertFalse(String.valueOf(offered), String.valueOf(offered).contains("atg."));
    set(editor, event, 0, "Logout");
    click("Edit details");
    click("Save");
    // The shown name Logout is saved as the event name atg.dps.Logout.
    assertTrue(stored("/atg/registry/Scenarios", "/uievent.sdl").contains("<event-name>atg.dps.Logout</event-name>"));
  }

  /** The segment of a definition as it reads (no comments, no layout). */
  static String segment(String pXml) {
    // Drops XML comments, drops whitespace between tags, then keeps the text from <segment-name>
    // to </segment>. The leading greedy .* starts the kept text at the last <segment-name>, so the
    // root element and the segment tag's attributes are left out of any comparison. Text without
    // <segment-name> passes the last step unchanged.
    return pXml.replaceAll("(?s)<!--.*?-->", "").replaceAll(">\\s+<", "><").replaceAll("(?s).*(<segment-name>.*</segment>).*", "$1");
  }

  /** Shipped definitions (actions leaving out optional parameters; a label and a jump; an endsWith filter, a date range, filters
   *  all to be met, a subject type) open whole and save the same, also when opened and closed; a new action may leave out its
   *  optional parameters but not its required ones. */
  @Test
  public void openedDefinitionsSaveTheSame() throws Exception {
    // a registered condition with its declared operands, ANDed with another
    String c4 = "Profile's last marker with key is key: visited value: /shop and Most recent business process stage is key: shopping value: browse";
    // The label of a Fill slot action that has two items.
    String fill = "Fill slot slot: component /atg/registry/Slots/Welcome items: welcome-back , news";   // two items
    // Each row holds a task name, a registry, a manager component, a source file under
    // config/atg/registry/data, a target path, the labels that must show, and the labels of
    // elements to open and close; the last two columns separate labels with |.
    String[][] shipped = { { "Scenarios", "/atg/registry/Scenarios", "/atg/scenario/ScenarioManager", "scenarios/markers/Shopping.sdl", "/uikeep.sdl",
      "Add marker to profile key: browsing duplicationMode: NO_DUPLICATES|" + c4, c4 },
      { "Processes", ProcessScreensTest.REGISTRY, "/atg/process/ProcessManager", "processes/eai/forward.pdl", "/uikeep.pdl", "Send event route: orders", "" },
      { "Scenarios", "/atg/registry/Scenarios", "/atg/scenario/ScenarioManager", "scenarios/test/LoginWelcome.sdl", "/uiends.sdl",
        "the person's email ends with @localhost|" + fill, "the person's email ends with @localhost|" + fill },
      { "Processes", ProcessScreensTest.REGISTRY, "/atg/process/ProcessManager", "processes/timed.pdl", "/uitimed.pdl",
        "between 1 / 1 / 2000 and 31 / 12 / 2099", "between 1 / 1 / 2000 and 31 / 12 / 2099" },
      { "Processes", ProcessScreensTest.REGISTRY, "/atg/process/ProcessManager", "processes/conditions.pdl", "/uicond.pdl",
        "the subject's status is vip and the subject's age is at least 18|between 1 / 1 / 2000 and 31 / 12 / 2000|the subject's type is organization",
        "between 1 / 1 / 2000 and 31 / 12 / 2000|the subject's type is organization" },
      { "Processes", ProcessScreensTest.REGISTRY, "/atg/process/ProcessManager", "processes/delay.pdl", "/uidelay.pdl",
        "Page visit the event's value is wait", "Page visit the event's value is wait" } };
    for (String[] s : shipped) {
      // The path is read relative to the working directory, which must therefore contain config.
      String xml = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("config/atg/registry/data/" + s[3])), "UTF-8");
      // Only enabled="true" is rewritten, to false; since segment() drops the root element, this
      // cannot affect the comparison below.
      final ProcessEditorTask editor = edit(s[0], s[1], s[4], xml.replace("enabled=\"true\"", "enabled=\"false\""));
      List views = ProcessScreensTest.views(editor.getProcessEditorPanel(), new ArrayList());
      // A leading | lets every expected label, the first included, be matched as |label|, so no
      // label can match inside a longer one.
      String labels = "|" + ProcessScreensTest.labels(views);
      for (String l : s[5].split("\\|")) assertTrue(labels, labels.contains("|" + l + "|"));
      // A "(choose)" left in any view, or an invalid root, means part of the definition did not
      // open whole.
      assertFalse(labels, labels.contains("(choose)") || editor.getProcessEditorPanel().getModel().getRootNode().isInvalid());
      // An empty last column, as for forward.pdl, splits into one empty string, so there only an
      // element with an empty label would be opened.
      for (Object v : views)   // these elements opened and closed: saved from what they show
        if (v instanceof atg.ui.process.view.ProcessExpressionView && Arrays.asList(s[6].split("\\|")).contains(((atg.ui.process.view.ProcessExpressionView) v).getExpressionNode().getLabelString())) {
          final SequenceableNode n = ((atg.ui.process.view.ProcessExpressionView) v).getExpressionNode();
          // Selecting the element and clicking Edit details twice opens it and closes it again.
          edt(new Runnable() { public void run() { editor.getProcessEditorPanel().selectNode(n); } });
          click("Edit details");
          click("Edit details");
        }
      // Saves through the editor task directly, on the event dispatch thread, rather than through
      // the Save menu item.
      edt(new Runnable() { public void run() { editor.saveItem(); } });
      // (the editor numbers the elements in order)
      assertEquals(segment(xml).replaceAll(" id=\"[^\"]*\"", ""), segment(stored(s[1], s[4])).replaceAll(" id=\"[^\"]*\"", ""));
      assertNotNull(((ProcessManagerService) sNucleus.resolveName(s[2])).getProcessDefinition(s[4]));
    }
    // Reopens the saved copy of Shopping.sdl to add to its end.
    ProcessEditorTask editor = edit("Scenarios", "/atg/registry/Scenarios", "/uikeep.sdl", null);
    SequenceableNode segment = (SequenceableNode) editor.getProcessEditorPanel().getModel().getRootNode().getChildAt(0);
    ProcessExpressionNode marker = add(editor, (SequenceableNode) segment.getChildAt(segment.getChildCount() - 1), "Add action");
    // Only the key is typed; the regex below shows that the untouched optional parameters are left
    // out of the saved XML.
    fill(editor, marker, "Add marker to profile key: value: data: duplicationMode: markerItemType: markerPropertyName:", "value", "=paying");
    ProcessExpressionNode stage = add(editor, marker, "Add action");
    set(editor, stage, 0, "Set business process stage key: value: data: duplicationMode: markerItemType: markerPropertyName:");
    set(editor, stage, 1, "value");
    set(editor, stage, 0, "=paying");
    // Typed the same way as the marker, this action still stays invalid after closing, because a
    // required value is missing.
    click("Edit details");
    assertTrue(stage.isInvalid());
    // Delete removes the invalid stage action; the regex below checks that it is gone.
    click("Delete");
    click("Save");
    String sdl = stored("/atg/registry/Scenarios", "/uikeep.sdl");
    // The marker action holds only its key parameter and is the segment's last element.
    assertTrue(sdl, sdl.matches("(?s).*<action-name>addMarkerToProfile</action-name>\\s*<action-param name=\"key\">\\s*<constant>paying</constant>\\s*</action-param>\\s*</action>\\s*</segment>.*"));
  }

  /**
   * A workflow started by a StartWorkflow event filtered to this path and segment main, with
   * attributes giving the element type and the workflow name.
   */
  static final String WDL =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE process SYSTEM \"dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd\">\n<process author=\"tester\" creation-time=\"5\" enabled=\"true\" modification-time=\"5\">" +
    "<segment migrate-subjects=\"true\"><segment-name>main</segment-name><event id=\"1\"><event-name>atg.workflow.StartWorkflow</event-name>" +
    "<filter operator=\"eq\"><event-property><property-name>processName</property-name></event-property><constant>/uiadd.wdl</constant></filter>" +
    "<filter operator=\"eq\"><event-property><property-name>segmentName</property-name></event-property><constant>main</constant></filter>" +
    "<attributes><attribute name=\"atg.workflow.elementType\"><constant>startWorkflow</constant></attribute>" +
    "<attribute name=\"atg.workflow.name\"><constant>ui</constant></attribute></attributes></event></segment></process>\n";

  @Test
  public void workflowEditorAddsAnActionAndARequiredAsset() throws Exception {
    ProcessEditorTask editor = edit("/atg/devtools/WorkflowAgent", "/atg/workflow/process/WorkflowRegistry", "/uiadd.wdl", WDL);
    SequenceableNode segment = (SequenceableNode) editor.getProcessEditorPanel().getModel().getRootNode().getChildAt(0);
    // Check in workspace takes no values, so choosing it alone is enough.
    ProcessExpressionNode checkIn = add(editor, (SequenceableNode) segment.getChildAt(0), "Add action");
    set(editor, checkIn, 0, "Check in workspace");
    click("Edit details");
    // In the asset action boxes 0, 1 and 3 are set and box 2 is left as it is; its four fields
    // then get the name doc, a typed repository path, the item type document and true.
    ProcessExpressionNode asset = add(editor, checkIn, "Add action");
    set(editor, asset, 0, "Declare asset named name from of type item type");
    set(editor, asset, 1, "repository");
    set(editor, asset, 3, "required: true or false");
    set(editor, asset, 0, "=doc");
    set(editor, asset, 1, "=/atg/workflow/WorkflowSubjectRepository");
    set(editor, asset, 2, "=document");
    set(editor, asset, 3, "=true");
    click("Edit details");
    assertFalse(asset.isInvalid());
    // The same action, this time picking the repository from box 1's list: boxes 0 to 3 get the
    // action, WorkflowSubjectRepository, item type and the empty string, and fields 0 and 1 get
    // picked and document.
    fill(editor, add(editor, asset, "Add action"), "Declare asset named name from of type item type", "WorkflowSubjectRepository", "item type", "", "=picked", "=document");
    click("Save");
    String wdl = stored("/atg/workflow/process/WorkflowRegistry", "/uiadd.wdl");
    // The required flag is saved as an assetRequired attribute holding a Boolean constant.
    assertTrue(wdl, wdl.matches("(?s).*<action-name>checkInWorkspace</action-name>.*<attribute name=\"atg.workflow.assetRequired\">\\s*<constant type=\"java.lang.Boolean\">true</constant>.*"));
    // Reads the workflow as the server's definition registry built it from the saved file, for
    // segment main.
    atg.workflow.WorkflowDescriptor w = ((atg.workflow.process.WorkflowDefinitionRegistry) sNucleus.resolveName("/atg/workflow/process/WorkflowDefinitionRegistry")).getWorkflowDescriptor("/uiadd.wdl", "main");
    assertTrue(w.getAssetByName("doc").getRequired());
    // a repository picked from the list is saved as its path and read back as picked
    assertEquals("/atg/workflow/WorkflowSubjectRepository", ((atg.workflow.RepositoryAssetDescriptor) w.getAssetByName("picked")).getRepositoryPath());
    ProcessEditorTask again = edit("/atg/devtools/WorkflowAgent", "/atg/workflow/process/WorkflowRegistry", "/uiadd.wdl", null);
    String labels = ProcessScreensTest.labels(ProcessScreensTest.views(again.getProcessEditorPanel(), new ArrayList()));
    // On reopening, the picked repository shows under its short name again.
    assertTrue(labels, labels.contains("|Declare asset named picked from WorkflowSubjectRepository of type document|"));
  }

  /** A template's author makes an action's value a named placeholder; a scenario made from it asks for the value. */
  @Test
  public void templatePlaceholderIsKeptAndAskedForInANewScenario() throws Exception {
    ProcessEditorTask editor = edit("Scenario Templates", "/atg/registry/ScenarioTemplates", "/uiholder.sdt", SDL);
    SequenceableNode segment = (SequenceableNode) editor.getProcessEditorPanel().getModel().getRootNode().getChildAt(0);
    // Box 2, set after the field, names the placeholder Marker property for the typed value.
    ProcessExpressionNode action = add(editor, (SequenceableNode) segment.getChildAt(0), "Add action");
    set(editor, action, 0, "Remove all markers from profile markerPropertyName:");
    set(editor, action, 1, "value");
    set(editor, action, 0, "=markers");
    set(editor, action, 2, "Marker property");
    click("Edit details");
    click("Save");
    String sdt = stored("/atg/registry/ScenarioTemplates", "/uiholder.sdt");
    // The placeholder name is saved as an attribute of the parameter, beside its value.
    assertTrue(sdt, sdt.matches("(?s).*<action-param name=\"markerPropertyName\" placeholder=\"Marker property\">\\s*<constant>markers</constant>.*"));

    select("Scenarios");
    // Not waited for, because New... opens a modal wizard; window then waits for it.
    click("New...", false);
    final Window wizard = window(atg.ui.scenario.wizard.ScenarioWizard.class);
    // Clicks the first radio button the wizard shows.
    edt(new Runnable() { public void run() { ((AbstractButton) find(wizard, atg.ui.common.DevRadioButton.class, new ArrayList()).get(0)).doClick(); } });
    press(wizard, "Next >");
    edt(new Runnable() { public void run() {
      atg.ui.common.registry.explorer.RegistryExplorerTable t = (atg.ui.common.registry.explorer.RegistryExplorerTable)
        find(wizard, atg.ui.common.registry.explorer.RegistryExplorerTable.class, new ArrayList()).get(0);
      // Selects the row whose first column mentions uiholder, the template saved above.
      for (int i = 0; i < t.getRowCount(); i++)
        if (t.getModel().getValueAt(i, 0).toString().contains("uiholder")) t.setRowSelectionInterval(i, i);
    }});
    press(wizard, "Next >");
    edt(new Runnable() { public void run() {
      ((JTextField) find(((atg.ui.scenario.wizard.ScenarioWizard) wizard).getSelectedPage(), JTextField.class, new ArrayList()).get(0)).setText("uiheld.sdl");
    }});
    press(wizard, "Finish");
    // Finish brings up a dialog asking for the template's placeholder values; its first label must
    // be the placeholder name.
    final Window dialog = window(atg.ui.scenario.task.PlaceholderDefinitionDialog.class);
    edt(new Runnable() { public void run() {
      List labels = find(dialog, JLabel.class, new ArrayList());
      assertEquals("Marker property", ((JLabel) labels.get(0)).getText());
      ((JTextField) find(dialog, JTextField.class, new ArrayList()).get(0)).setText("markerSet");
    }});
    press(dialog, "OK");
    // the manager takes the scenario once it is wholly stored (a file that merely exists may still be written)
    ProcessManagerService manager = (ProcessManagerService) sNucleus.resolveName("/atg/scenario/ScenarioManager");
    // Polls up to 200 times at 25 ms, about 5 seconds.
    for (int i = 0; i < 200 && manager.getProcessDefinition("/uiheld.sdl") == null; i++) Thread.sleep(25);
    assertNotNull(manager.getProcessDefinition("/uiheld.sdl"));
    String sdl = stored("/atg/registry/Scenarios", "/uiheld.sdl");
    // The typed value has replaced the placeholder, and the > right after the name shows that no
    // placeholder attribute was kept.
    assertTrue(sdl, sdl.matches("(?s).*<action-param name=\"markerPropertyName\">\\s*<constant>markerSet</constant>.*"));
  }
}
