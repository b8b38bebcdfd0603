/*
 * Drives the reporting screens (Datasets, Chart Templates and Charts) against a Nucleus started in
 * this JVM, through the tasks the launcher registers in one shared ProjectModel. Some tests call
 * task methods and read task fields directly; others open a window with ClientLauncher.show and
 * click its menus, running Swing work on the event thread with invokeAndWait. Modal dialogs block
 * the caller, so those steps run on a second thread (async) while this thread waits for the window
 * with shown(). Headless answers and inputs stand in for confirmations and prompts and are reset
 * in finally blocks. Results are checked in the server registries, the scheduler and the config
 * files.
 */
package atg.ui.reporting;

import static atg.ui.hub.ClientWindowTest.find;
import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetDescriptor;
import atg.reporting.dataset.Mapper;
import atg.reporting.template.ChartTemplate;
import atg.service.registry.Registry;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.ui.common.DevOptionPane;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.RegistryPicker;
import atg.ui.hub.ClientLauncher;
import atg.ui.hub.ClientWindowTest;
import atg.service.registry.SimpleDOMDescriptor;
import atg.ui.reporting.model.ReportingTreeObject;
import atg.ui.reporting.tempeditor.CollageEditor;
import atg.ui.reporting.tempeditor.TemplateEditor;
import atg.ui.reporting.viewer.ChartExporter;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.junit.BeforeClass;
import org.junit.Test;

/** The reporting screens against the running server, through the client host as the launcher makes it. */
public class ReportingScreensTest {
  /**
   * Started once per class; tests resolve registries, the scheduler and the JDBC data source
   * through it.
   */
  static Nucleus sNucleus;
  static ProjectModel sModel;

  @BeforeClass
  public static void connect() throws Exception {
    sNucleus = Nucleus.startNucleus("config");
    // Set only for the connect call, so the model is built with the profile repository that the
    // mapper dialog in datasetScreen later offers; cleared right after.
    System.setProperty("atg.ui.repositories", "/atg/userprofiling/ProfileAdapterRepository");
    sModel = ClientLauncher.connect("localhost", sNucleus.getRmiPort(), "tester");
    System.clearProperty("atg.ui.repositories");
    System.setProperty("atg.ui.dialogs", "off");
    // Registers the Datasets, Chart Templates and Charts tasks that the tests fetch by name.
    ClientLauncher.createTasks(sModel, new ArrayList());
  }

  static Object item(String pRegistry, String pPath) throws Exception {
    // Reads the item from the server-side registry, not through the client.
    return ((Registry) sNucleus.resolveName(pRegistry)).getItem(pPath);
  }

  /** The shown window of the class, waiting for it (modal dialogs run on another thread). */
  static Object shown(Class pClass) throws InterruptedException {
    // Scans every window up to 100 times, sleeping 100 ms after each miss, so it waits about 10
    // seconds before failing; the first showing window of the class is returned.
    for (int i = 0; i < 100; i++, Thread.sleep(100)) {
      Window[] ws = Window.getWindows();
      for (int j = 0; j < ws.length; j++) if (pClass.isInstance(ws[j]) && ws[j].isShowing()) return ws[j];
    }
    throw new AssertionError("no " + pClass.getName() + " shown");
  }
  /**
   * Starts pRun on a new thread so a call that opens a modal dialog does not block the test
   * thread.
   */
  static Thread async(Runnable pRun) { Thread t = new Thread(pRun); t.start(); return t; }


  static DatasetDescriptor listed(DatasetTask pTask, String pName) {
    // Matches on the shown name (toString), not on the dataset ID.
    for (int i = 0; i < pTask.mDatasetListModel.getSize(); i++)
      if (pTask.mDatasetListModel.getElementAt(i).toString().equals(pName)) return (DatasetDescriptor) pTask.mDatasetListModel.getElementAt(i);
    return null;
  }

  @Test
  public void datasetScreen() throws Exception {
    DatasetTask task = (DatasetTask) sModel.getTaskManager().getTask("Datasets");
    task.getComponent();
    assertNotNull(listed(task, "Audit trail"));

    // a dataset recording the items of a repository item type: its own mapper
    task.doNewDataset();
    // doNewDataset shows the naming dialog; shown() waits until it is on screen.
    final DatasetTask.NewDatasetDialog create = (DatasetTask.NewDatasetDialog) shown(DatasetTask.NewDatasetDialog.class);
    create.mName.setText("Ui items");
    create.mReadOnlyCheckBox.setSelected(true);
    // With read-only chosen, ok goes on to a modal mapper dialog, so it runs on its own thread
    // while this one finds and fills that dialog; join waits up to 10 seconds.
    Thread t = async(create::ok);
    DatasetTask.NewGSAMapperDialog mapperDialog = (DatasetTask.NewGSAMapperDialog) shown(DatasetTask.NewGSAMapperDialog.class);
    assertEquals("ProfileAdapterRepository", mapperDialog.mRepositories.getSelectedItem().toString());
    select(mapperDialog.mItemDescriptors, "user");
    mapperDialog.ok();
    t.join(10000);
    DatasetDescriptor items = listed(task, "Ui items");
    // The stored dataset names a mapper of its own, whose first mapping points at the profile
    // repository and its user item descriptor.
    Dataset stored = (Dataset) item("/atg/registry/Datasets", items.getID());
    Mapper own = (Mapper) item("/atg/registry/Mappers", stored.getMapperName());
    assertEquals("/atg/userprofiling/ProfileAdapterRepository", own.getMappings()[0].getComponentName());
    assertEquals("user", own.getMappings()[0].getItemDescriptorName());

    // a plain dataset: its mapper changed, renamed, saved, deleted
    task.doNewDataset();
    DatasetTask.NewDatasetDialog plain = (DatasetTask.NewDatasetDialog) shown(DatasetTask.NewDatasetDialog.class);
    plain.mName.setText("Ui pages");
    // Without read-only no mapper dialog follows, so ok can run on this thread.
    plain.ok();
    DatasetDescriptor pages = listed(task, "Ui pages");
    // Creating a dataset selects it in the info display, which the mapper menu below edits.
    assertSame(pages, task.mDatasetInfoDisplay.getSelectedDescriptor());
    JComboBox mappers = task.mDatasetInfoDisplay.mMapperMenu;
    // Picks the mapper by its display name; the change marks the display dirty so save writes it.
    for (int i = 0; i < mappers.getItemCount(); i++)
      if (((Mapper) mappers.getItemAt(i)).getDisplayName().equals("Audit trail")) mappers.setSelectedIndex(i);
    assertTrue(task.mDatasetInfoDisplay.isDirty());
    task.save();
    assertEquals("/auditTrail.xml", ((Dataset) item("/atg/registry/Datasets", pages.getID())).getMapperName());

    task.doRenameDataset();
    DatasetTask.NewDatasetDialog rename = (DatasetTask.NewDatasetDialog) shown(DatasetTask.NewDatasetDialog.class);
    rename.mName.setText("Ui pages renamed");
    rename.ok();
    assertEquals("Ui pages renamed", ((Dataset) item("/atg/registry/Datasets", pages.getID())).getDisplayName());
    assertNotNull(listed(task, "Ui pages renamed"));

    // YES confirms each delete without a dialog: first the selected renamed dataset, then the
    // read-only one after selecting it. NO is restored in finally so later tests are not confirmed
    // by accident.
    DevOptionPane.setHeadlessAnswer(DevOptionPane.YES_OPTION);
    try {
      task.doDeleteDataset();
      task.mDatasetList.setSelectedValue(items, true);
      task.doDeleteDataset();
    }
    finally { DevOptionPane.setHeadlessAnswer(DevOptionPane.NO_OPTION); }
    assertNull(listed(task, "Ui pages renamed"));
    assertNull(listed(task, "Ui items"));
    assertNull(((Registry) sNucleus.resolveName("/atg/registry/Datasets")).getDescriptor(pages.getID()));
    // Removes the mapper created for the read-only dataset so the registry holds what it held
    // before.
    sModel.getRegistryClient().removeItem("/atg/registry/Mappers", stored.getMapperName());
  }

  /** A name already listed is refused: nothing is created. */
  @Test
  public void datasetNameTaken() throws Exception {
    DatasetTask task = (DatasetTask) sModel.getTaskManager().getTask("Datasets");
    task.getComponent();
    int listed = task.mDatasetListModel.getSize();
    task.doNewDataset();
    DatasetTask.NewDatasetDialog create = (DatasetTask.NewDatasetDialog) shown(DatasetTask.NewDatasetDialog.class);
    create.mName.setText("Audit trail");
    // The name is already listed, so ok is refused and the dialog stays; cancel closes it.
    create.ok();
    create.cancel();
    assertEquals("There is already a dataset named Audit trail.", DevOptionPane.getLastMessage());
    // Neither the list nor the registry root gains an entry.
    assertEquals(listed, task.mDatasetListModel.getSize());
    assertEquals(listed, ((Registry) sNucleus.resolveName("/atg/registry/Datasets")).getDescriptors("/").length);
  }

  /** A dataset named by digits alone, such as a year, gets the ID /item.xml. */
  @Test
  public void datasetNamedByDigits() throws Exception {
    DatasetTask task = (DatasetTask) sModel.getTaskManager().getTask("Datasets");
    task.getComponent();
    task.doNewDataset();
    DatasetTask.NewDatasetDialog create = (DatasetTask.NewDatasetDialog) shown(DatasetTask.NewDatasetDialog.class);
    create.mName.setText("2024");
    create.ok();
    // The ID is read and removed before the assertion, so the registry is cleaned even if the ID
    // is wrong.
    String id = listed(task, "2024").getID();
    sModel.getRegistryClient().removeItem("/atg/registry/Datasets", id);
    assertEquals("/item.xml", id);
  }

  static final String EVENTS = "/charts/processEvents.xml";

  @Test
  public void chartTemplateScreen() throws Exception {
    TemplateTask task = (TemplateTask) sModel.getTaskManager().getTask("Chart Templates");
    task.getComponent();
    TemplateEditor editor = task.mEditor;

    // the template of config/ in its sections
    task.mTree.selectItem(EVENTS);
    // Selecting the path loads it into the shared editor.
    ChartTemplate events = (ChartTemplate) editor.getTemplate();
    assertEquals("bar", events.getChartTypeName());
    List combos = find(editor, JComboBox.class, new ArrayList());
    assertEquals("Bar", ((JComboBox) combos.get(0)).getSelectedItem().toString());
    // texts() frames each field with '|', so this matches a whole field's text, not part of one.
    assertTrue(texts(editor, JTextField.class).contains("|Process events today|"));
    assertEquals("today", events.getTimePeriod().getName());
    assertEquals("total", events.getValue(0).getFunction());
    // Moves the editor to its next section, whose text area holds the summary checked next.
    assertNotNull(editor.next());
    assertTrue(texts(editor, javax.swing.JTextArea.class).contains("A bar chart \"Process events today\""));

    // a collage: the templates it shows, picked and listed by path
    java.util.Map type = new java.util.HashMap();
    type.put("type", "collageTemplate");
    // A collage template stored as a bare descriptor carrying only its type; refresh makes the
    // tree list it.
    sModel.getRegistryClient().putItem("/atg/registry/ChartTemplates", "/uicollage.xml", new SimpleDOMDescriptor("/uicollage.xml", type));
    task.refresh();
    task.mTree.selectItem("/uicollage.xml");
    // The headless answer makes the collage editor's add() take EVENTS without a picker dialog;
    // reset to null in finally.
    RegistryPicker.setHeadlessAnswer(EVENTS);
    try { ((CollageEditor) find(editor, CollageEditor.class, new ArrayList()).get(0)).add(); }
    finally { RegistryPicker.setHeadlessAnswer(null); }
    JList list = (JList) find(editor, JList.class, new ArrayList()).get(0);
    assertEquals(EVENTS, list.getModel().getElementAt(0));
    // The list holds the template path; its renderer shows the display path instead.
    JLabel shown = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, EVENTS, 0, false, false);
    assertEquals(ReportingTreeObject.getDisplayPath(EVENTS), shown.getText());
    sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/uicollage.xml");

    // a new one from the wizard, filled in section by section, saved and so scheduled
    Thread t = async(task::newTemplate);
    Window wizard = (Window) shown(atg.ui.reporting.wizard.ChartTemplateWizard.class);
    ((JTextField) find(wizard, JTextField.class, new ArrayList()).get(0)).setText("uiweekly.xml");
    ((atg.ui.reporting.wizard.ChartTemplateWizard) wizard).getOkAction();
    t.join(10000);
    // Polls up to about 10 seconds until the tree has selected the new template.
    for (int i = 0; i < 100 && !"/uiweekly.xml".equals(task.mTree.getSelectedRegistryTreeObject().getPathname()); i++)
      Thread.sleep(100);
    assertEquals("/uiweekly.xml", task.mTree.getSelectedRegistryTreeObject().getPathname());
    // The combos of the section after the first, set from the last index back to the first.
    List value = find(editor.next(), JComboBox.class, new ArrayList());
    select((JComboBox) value.get(2), "Process events");
    select((JComboBox) value.get(1), "Count");
    select((JComboBox) value.get(0), "Total");
    while (!editor.next().getEditorName().equals("GenerateEditor"));
    ChartTemplate created = (ChartTemplate) editor.getTemplate();
    assertEquals("bar", created.getChartTypeName());
    // The value refers to the Process events dataset by its registry ID.
    assertEquals(((Dataset) item("/atg/registry/Datasets", "/processEvents.xml")).getID(), created.getValue(0).getDataset());
    task.saveTemplate();
    assertFalse(editor.isDirty());
    assertEquals("/uiweekly.xml", task.mTree.getSelectedRegistryTreeObject().getPathname());
    ChartTemplate stored = (ChartTemplate) item("/atg/registry/ChartTemplates", "/uiweekly.xml");
    assertEquals(created.getTitle(), stored.getTitle());
    // Saving the template also puts a ChartTemplateProcessor job for it on the scheduler.
    assertTrue(scheduled("/uiweekly.xml"));

    // duplicated, renamed, deleted
    DevOptionPane.setHeadlessInput("uicopy.xml");
    task.mBrowser.duplicate();
    assertNotNull(item("/atg/registry/ChartTemplates", "/uicopy.xml"));
    DevOptionPane.setHeadlessInput("uimoved.xml");
    task.mBrowser.rename();
    DevOptionPane.setHeadlessInput(null);
    assertNull(((Registry) sNucleus.resolveName("/atg/registry/ChartTemplates")).getDescriptor("/uicopy.xml"));
    assertNotNull(item("/atg/registry/ChartTemplates", "/uimoved.xml"));
    DevOptionPane.setHeadlessAnswer(DevOptionPane.YES_OPTION);
    try {
      // The first delete removes the selected /uimoved.xml; the second, after selecting
      // /uiweekly.xml, removes it and takes it off the scheduler.
      task.mBrowser.delete();
      task.mTree.selectItem("/uiweekly.xml");
      task.mBrowser.delete();
    }
    finally { DevOptionPane.setHeadlessAnswer(DevOptionPane.NO_OPTION); }
    assertFalse(scheduled("/uiweekly.xml"));
    assertNull(((Registry) sNucleus.resolveName("/atg/registry/ChartTemplates")).getDescriptor("/uimoved.xml"));
  }

  /** A collage lists a template by its folder and name. */
  @Test
  public void displayPathKeepsFolders() {
    // The display path drops the .xml ending but keeps the folder.
    assertEquals("/charts/processEvents", ReportingTreeObject.getDisplayPath(EVENTS));
  }

  /** A month-to-date chart folder (name, start, last run) reads as its month up to the day of the last run. */
  @Test
  public void monthToDateFolderShowsItsLastDay() {
    // The folder name carries the chart name, then the start and the last run as epoch
    // milliseconds; the reading names the month up to the last run's day.
    assertEquals("May 2024 up to Wed, May 15",
                 new atg.ui.reporting.viewer.MonthToDateTranslator().getTranslatedName("monthToDate-1714564800000-1715774400000"));
  }

  /** A template removed elsewhere, selected after another and saved: nothing is written under its path. */
  @Test
  public void missingTemplateIsNotOverwritten() throws Exception {
    // The copy is removed on the server while the task still lists it.
    TemplateTask task = copyOfEvents("/uigone.xml");
    sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/uigone.xml");
    // Selecting another template and then the removed one leaves the editor on a path that no
    // longer exists; the save must not recreate it.
    task.mTree.selectItem(EVENTS);
    task.mTree.selectItem("/uigone.xml");
    task.saveTemplate();
    assertNull(((Registry) sNucleus.resolveName("/atg/registry/ChartTemplates")).getDescriptor("/uigone.xml"));
    // Cleanup in case the save did write the item.
    sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/uigone.xml");
  }

  /** The Chart Templates task, refreshed after the shipped events template is copied to pPath. */
  static TemplateTask copyOfEvents(String pPath) throws Exception {
    // Copied on the server; refresh makes the already built tree list the new path.
    sModel.getRegistryClient().copyItem("/atg/registry/ChartTemplates", EVENTS, pPath);
    TemplateTask task = (TemplateTask) sModel.getTaskManager().getTask("Chart Templates");
    task.getComponent();
    task.refresh();
    return task;
  }

  /** Only the top "1o" (a typo) along the axis: the template is still saved. */
  @Test
  public void axisTopNTypoStillSaves() throws Exception {
    TemplateTask task = copyOfEvents("/uitopn.xml");
    try {
      task.mTree.selectItem("/uitopn.xml");
      // In the axis editor the first check box turns on the top-N limit and the first text field
      // takes its count, here the non-number "1o".
      Component axis = (Component) find(task.mEditor, atg.ui.reporting.tempeditor.TemplateAxisEditor.class, new ArrayList()).get(0);
      ((javax.swing.JCheckBox) find(axis, javax.swing.JCheckBox.class, new ArrayList()).get(0)).setSelected(true);
      ((JTextField) find(axis, JTextField.class, new ArrayList()).get(0)).setText("1o");
      // Forces the save to write; a clean editor afterwards shows the save went through despite
      // the bad count.
      task.mEditor.setDirty(true);
      task.saveTemplate();
      assertFalse(task.mEditor.isDirty());
    }
    finally { sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/uitopn.xml"); }
  }

  /** New Chart Template, Finish, then Save at once, from the window's menus: the template (no schedule yet) reaches the registry. */
  @Test
  public void newTemplateSavedAtOnce() throws Exception {
    final TemplateTask task = (TemplateTask) sModel.getTaskManager().getTask("Chart Templates");
    final javax.swing.JFrame window = ClientLauncher.show(sModel, "Chart Templates");
    try {
      // Only Finish in the wizard: no sections are filled and no schedule is set before Save.
      newTemplate(window, task, "uinow.xml");
      ClientWindowTest.click(window, "Save");
      assertEquals("bar", ((ChartTemplate) item("/atg/registry/ChartTemplates", "/uinow.xml")).getChartTypeName());
    }
    finally {
      // Disposed on the event thread; the template is removed whatever the outcome.
      javax.swing.SwingUtilities.invokeAndWait(window::dispose);
      sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/uinow.xml");
    }
  }

  /** From the window, a template on a shipped dataset: Next before choosing keeps a Next, the lists fill, Generate Now charts its rows. */
  @Test
  public void templateOnShippedDataset() throws Exception {
    // Gives the Process events dataset a row, so the generated chart below has data.
    insertEvent("ui shipped");
    final TemplateTask task = (TemplateTask) sModel.getTaskManager().getTask("Chart Templates");
    final javax.swing.JFrame window = ClientLauncher.show(sModel, "Chart Templates");
    try {
      newTemplate(window, task, "uishipped.xml");
      final TemplateEditor editor = task.mEditor;
      // Presses Next until none is left, each press on the event thread.
      javax.swing.SwingUtilities.invokeAndWait(() -> { while (pressNext(editor)); });
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        List value = find(editor, JComboBox.class, new ArrayList());
        // The same choices as in chartTemplateScreen, one index higher in this editor's combos.
        select((JComboBox) value.get(3), "Process events");
        select((JComboBox) value.get(2), "Count");
        select((JComboBox) value.get(1), "Total");
        // Three presses pass the time period, axis and legend sections.
        for (int i = 0; i < 3; i++) pressNext(editor);   // Time period, Along the axis, In the legend
      });
      List lists = find(editor, JComboBox.class, new ArrayList());
      // The combos from index 4 on must already be filled with choices.
      for (int i = 4; i < lists.size(); i++) assertTrue(i + "", ((JComboBox) lists.get(i)).getItemCount() > 0);
      javax.swing.SwingUtilities.invokeAndWait(() -> { while (pressNext(editor)); });
      final ChartTask charts = (ChartTask) sModel.getTaskManager().getTask("Charts");
      charts.getComponent();
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        // Generate Now makes the Charts task select the new chart, whose table must hold rows.
        for (Object b : find(editor, javax.swing.JButton.class, new ArrayList()))
          if ("Generate Now".equals(((javax.swing.JButton) b).getText())) ((javax.swing.JButton) b).doClick();
      });
      assertTrue(charts.mTree.getSelectedRegistryTreeObject().getPathname().endsWith("/uishipped.ser"));
      assertTrue(((JTable) find(charts.mViewer, JTable.class, new ArrayList()).get(0)).getRowCount() > 0);
    }
    finally {
      javax.swing.SwingUtilities.invokeAndWait(window::dispose);
      sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/uishipped.xml");
    }
  }

  /** New Chart Template... from the window with charts/ chosen: the wizard, under its own title, starts in charts/, and the template goes in it. */
  @Test
  public void newTemplateInAFolder() throws Exception {
    final javax.swing.JFrame window = ClientLauncher.show(sModel, "Chart Templates");
    try {
      // With the charts/ folder selected, the new template goes into that folder.
      javax.swing.SwingUtilities.invokeAndWait(() -> ((TemplateTask) sModel.getTaskManager().getTask("Chart Templates")).mTree.selectItem("/charts/"));
      ClientWindowTest.click(window, "New Chart Template...", true);
      final Window wizard = (Window) shown(atg.ui.reporting.wizard.ChartTemplateWizard.class);
      assertEquals("New Chart Template", ((java.awt.Dialog) wizard).getTitle());
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        ((JTextField) find(wizard, JTextField.class, new ArrayList()).get(0)).setText("uifolder");
        for (Object b : find(wizard, javax.swing.JButton.class, new ArrayList()))
          if ("Finish".equals(((javax.swing.JButton) b).getText())) ((javax.swing.JButton) b).doClick();
      });
      // Polls the registry for up to about 10 seconds, since Finish completes away from this
      // thread.
      for (int i = 0; i < 100 && item("/atg/registry/ChartTemplates", "/charts/uifolder.xml") == null; i++) Thread.sleep(100);
      assertNotNull(item("/atg/registry/ChartTemplates", "/charts/uifolder.xml"));
    }
    finally {
      javax.swing.SwingUtilities.invokeAndWait(window::dispose);
      sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/charts/uifolder.xml");
    }
  }

  /** Rename... on a folder, from the window: the folder moves with its templates, whose old paths the scheduler lets go. */
  @Test
  public void renamedFolderMovesItsTemplates() throws Exception {
    sModel.getRegistryClient().copyItem("/atg/registry/ChartTemplates", EVENTS, "/uimove/events.xml");
    ((atg.reporting.service.ChartTemplateScheduler) sNucleus.resolveName("/atg/reporting/ChartTemplateScheduler")).scheduleTemplate("/uimove/events.xml", Boolean.TRUE);
    assertTrue(scheduled("/uimove/events.xml"));
    final TemplateTask task = (TemplateTask) sModel.getTaskManager().getTask("Chart Templates");
    final javax.swing.JFrame window = ClientLauncher.show(sModel, "Chart Templates");
    try {
      // Refresh makes the window's tree list the /uimove/ folder copied after the tasks were
      // built.
      ClientWindowTest.click(window, "Refresh");
      javax.swing.SwingUtilities.invokeAndWait(() -> task.mTree.selectItem("/uimove/"));
      // The prompt for the new folder name is answered by the headless input.
      DevOptionPane.setHeadlessInput("uimoved");
      ClientWindowTest.click(window, "Rename...");
      assertNotNull(item("/atg/registry/ChartTemplates", "/uimoved/events.xml"));
      assertNull(((Registry) sNucleus.resolveName("/atg/registry/ChartTemplates")).getDescriptor("/uimove/"));
      // The template moves to /uimoved/ and the old folder and its schedule are gone.
      assertFalse(scheduled("/uimove/events.xml"));
    }
    finally {
      DevOptionPane.setHeadlessInput(null);
      javax.swing.SwingUtilities.invokeAndWait(window::dispose);
      // Both folders are removed, whichever one the rename left behind.
      sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/uimove/");
      sModel.getRegistryClient().removeItem("/atg/registry/ChartTemplates", "/uimoved/");
    }
  }

  /** Charts > Generate Chart...: the picker opens charts/ to its templates; choosing one there charts it. */
  @Test
  public void generatePickerListsTheTemplates() throws Exception {
    final ChartTask charts = (ChartTask) sModel.getTaskManager().getTask("Charts");
    final javax.swing.JFrame window = ClientLauncher.show(sModel, "Charts");
    try {
      // With no chart selected, Generate Chart... has to ask for a template.
      javax.swing.SwingUtilities.invokeAndWait(charts.mTree::clearSelection);
      // Dialogs on only while the picker opens, so it shows as a real JDialog; then off again, and
      // off once more in finally.
      System.setProperty("atg.ui.dialogs", "on");
      ClientWindowTest.click(window, "Generate Chart...", true);
      final Window picker = (Window) shown(javax.swing.JDialog.class);
      System.setProperty("atg.ui.dialogs", "off");
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        atg.ui.common.registry.RegistryTree tree = (atg.ui.common.registry.RegistryTree) find(picker, atg.ui.common.registry.RegistryTree.class, new ArrayList()).get(0);
        tree.selectItem(EVENTS);
        // Selecting EVENTS inside the picker shows it opened under /charts/.
        assertEquals("/charts/", tree.getSelectedRegistryTreeObject().getParentPathname());
        for (Object b : find(picker, javax.swing.JButton.class, new ArrayList()))
          if ("OK".equals(((javax.swing.JButton) b).getText())) ((javax.swing.JButton) b).doClick();
      });
      // Polls up to about 10 seconds for the generated chart to be selected in the Charts tree.
      for (int i = 0; i < 100 && charts.mTree.getSelectedRegistryTreeObject() == null; i++) Thread.sleep(100);
      assertTrue(charts.mTree.getSelectedRegistryTreeObject().getPathname().endsWith("/processEvents.ser"));
    }
    finally {
      System.setProperty("atg.ui.dialogs", "off");
      javax.swing.SwingUtilities.invokeAndWait(window::dispose);
    }
  }

  /** New Chart Template... from the window's menu, named in the wizard and Finished; waits until it is selected. */
  static void newTemplate(javax.swing.JFrame pWindow, TemplateTask pTask, final String pName) throws Exception {
    // Opens the wizard from the menu, names it and clicks Finish on the event thread.
    ClientWindowTest.click(pWindow, "New Chart Template...", true);
    final Window wizard = (Window) shown(atg.ui.reporting.wizard.ChartTemplateWizard.class);
    javax.swing.SwingUtilities.invokeAndWait(() -> {
      ((JTextField) find(wizard, JTextField.class, new ArrayList()).get(0)).setText(pName);
      for (Object b : find(wizard, javax.swing.JButton.class, new ArrayList()))
        if ("Finish".equals(((javax.swing.JButton) b).getText())) ((javax.swing.JButton) b).doClick();
    });
    // Waits up to about 10 seconds for the tree to select "/" + pName; a timeout is not reported
    // here but by the caller's later checks.
    for (int i = 0; i < 100 && (pTask.mTree.getSelectedRegistryTreeObject() == null
                                || !("/" + pName).equals(pTask.mTree.getSelectedRegistryTreeObject().getPathname())); i++)
      Thread.sleep(100);
  }

  /** A process event of dataset processEvents at this moment. */
  static void insertEvent(String pProcess) throws Exception {
    javax.sql.DataSource ds = (javax.sql.DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (java.sql.Connection c = ds.getConnection()) {
      // Writes a row straight into dss_process_event under dataset ID /processEvents.xml, stamped
      // with the current time; the connection closes with the try block.
      java.sql.PreparedStatement ps = c.prepareStatement(
        "INSERT INTO dss_process_event (dataset_id, event_time, process_name) VALUES ('/processEvents.xml', ?, ?)");
      ps.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
      ps.setString(2, pProcess);
      ps.executeUpdate();
    }
  }

  /** Presses the editor's Next (or Finish) as the mouse does; false when there is none. */
  static boolean pressNext(Component pEditor) {
    // The first label reading Next or Finish wins; its parent gets a single MOUSE_PRESSED at (1,
    // 1), since it reacts to the press and not to a click.
    for (Object l : find(pEditor, JLabel.class, new ArrayList()))
      if ("Next".equals(((JLabel) l).getText()) || "Finish".equals(((JLabel) l).getText())) {
        Component p = ((JLabel) l).getParent();
        p.dispatchEvent(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        return true;
      }
    return false;
  }

  static void select(JComboBox pCombo, String pShown) {
    // Each item whose text matches is selected, so the last match wins; with no match the
    // selection is left as it was and the assertion fails.
    for (int i = 0; i < pCombo.getItemCount(); i++) if (pCombo.getItemAt(i).toString().equals(pShown)) pCombo.setSelectedIndex(i);
    assertEquals(pShown, String.valueOf(pCombo.getSelectedItem()));
  }

  static String texts(Component pComponent, Class pClass) {
    StringBuffer b = new StringBuffer("|");
    // Every component found must be a JTextComponent; each text is followed by '|', after an
    // opening '|'.
    for (Object f : find(pComponent, pClass, new ArrayList())) b.append(((javax.swing.text.JTextComponent) f).getText()).append('|');
    return b.toString();
  }

  static boolean scheduled(String pTemplate) {
    // True when any scheduled job is a ChartTemplateProcessor for exactly this template path.
    for (ScheduledJob j : ((Scheduler) sNucleus.resolveName("/atg/dynamo/service/Scheduler")).getScheduledJobs())
      if (j.getSchedulable() instanceof atg.reporting.service.ChartTemplateProcessor
          && pTemplate.equals(((atg.reporting.service.ChartTemplateProcessor) j.getSchedulable()).getTemplate())) return true;
    return false;
  }

  @Test
  public void chartScreen() throws Exception {
    // The process name holds a comma and a quote, so its CSV field must be quoted with the quote
    // doubled.
    insertEvent("ui,\"chart");
    ChartTask task = (ChartTask) sModel.getTaskManager().getTask("Charts");
    task.getComponent();
    // The headless answer supplies the template to generate without a picker.
    RegistryPicker.setHeadlessAnswer(EVENTS);
    try { task.generate(); }
    finally { RegistryPicker.setHeadlessAnswer(null); }
    String chart = task.mTree.getSelectedRegistryTreeObject().getPathname();
    assertTrue(chart, chart.endsWith("/processEvents.ser"));

    assertNotNull(task.mViewer.getChart());
    assertTrue(task.mViewer.containsData());
    JTable table = (JTable) find(task.mViewer, JTable.class, new ArrayList()).get(0);
    assertTrue(table.getRowCount() > 0);

    File csv = File.createTempFile("chart", ".csv");
    new ChartExporter(task.mViewer.getChart()).exportToCSVFormat(csv);
    // Rows are split on carriage returns: a header line and then one line per table row.
    String[] lines = new String(Files.readAllBytes(csv.toPath()), "UTF-8").split("\r");
    assertEquals("axisItem,legendTime,total0", lines[0]);
    assertEquals(table.getRowCount() + 1, lines.length);
    String row = null;
    for (int i = 0; i < table.getRowCount(); i++)
      if ("ui,\"chart".equals(table.getValueAt(i, 0)) && table.getValueAt(i, 2) != null) row = "\"ui,\"\"chart\"," + table.getValueAt(i, 1) + ",1";
    assertTrue(java.util.Arrays.asList(lines).toString(), java.util.Arrays.asList(lines).contains(row));
    csv.delete();
  }

  /** From the window, a dataset opened on the Datasets tab: its sampling can be scrolled to, and the mapper and rate set there are saved. */
  @Test
  public void datasetSamplingFromWindow() throws Exception {
    final DatasetTask task = (DatasetTask) sModel.getTaskManager().getTask("Datasets");
    final javax.swing.JFrame window = ClientLauncher.show(sModel, "Datasets");
    // Stays null if creation fails, so the finally block removes only a dataset that exists.
    String id = null;
    try {
      ClientWindowTest.click(window, "New Dataset", true);
      final DatasetTask.NewDatasetDialog create = (DatasetTask.NewDatasetDialog) shown(DatasetTask.NewDatasetDialog.class);
      javax.swing.SwingUtilities.invokeAndWait(() -> { create.mName.setText("Ui sampled"); create.ok(); });
      id = listed(task, "Ui sampled").getID();
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        // Laid out first so the radio button has a size to scroll into view.
        window.validate();
        select(task.mDatasetInfoDisplay.mMapperMenu, "Process events");
        for (Object o : find(task.mDatasetInfoDisplay, javax.swing.JRadioButton.class, new ArrayList())) {
          javax.swing.JRadioButton b = (javax.swing.JRadioButton) o;
          // Only the button for recording a share of the events is scrolled to, checked as
          // visible, and clicked.
          if (!b.getText().startsWith("Record a share of the events")) continue;
          b.scrollRectToVisible(new java.awt.Rectangle(b.getSize()));
          assertFalse(b.getVisibleRect().isEmpty());
          b.doClick();
        }
        task.mDatasetInfoDisplay.mEventPercentageField.setText("25");
      });
      ClientWindowTest.click(window, "Save");
      // The dataset's file is read from the last config layer, under atg/reporting/datasets
      // followed by the ID.
      File[] layers = sNucleus.getConfigPath();
      String saved = new String(Files.readAllBytes(new File(layers[layers.length - 1], "atg/reporting/datasets" + id).toPath()), "UTF-8");
      // The file must name the process event mapper, the event filter and the 25 rate.
      assertTrue(saved, saved.contains("<mapper>/processEvent.xml</mapper>") && saved.contains("<filter>event</filter>") && saved.contains("<rate>25</rate>"));
    }
    finally {
      javax.swing.SwingUtilities.invokeAndWait(window::dispose);
      if (id != null) sModel.getRegistryClient().removeItem("/atg/registry/Datasets", id);
    }
  }
}
