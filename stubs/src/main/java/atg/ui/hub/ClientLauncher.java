// Stand-in for the client host's start-up (the admin client application): connects to a running server's
// agents over RMI on localhost, makes the project model and its clients, creates the module tools and
// their tasks, and shows the tasks in a window (editors a task opens come up as further tabs) with the
// selected tab's menu bar and tool bar, built from its task's menu definition.
//   java atg.ui.hub.ClientLauncher [-port N] [-user NAME] [-task KEY] [-config DIR] [ModuleTools class ...]
// The port defaults to rmiPort of <config>/atg/dynamo/Configuration.properties (config: ./config).
package atg.ui.hub;

import atg.ui.common.DevApp;
import atg.ui.common.menu.ActionItem;
import atg.ui.common.menu.BuilderGroup;
import atg.ui.common.menu.ItemList;
import atg.ui.common.model.DeferredClient;
import atg.ui.common.model.DevClient;
import atg.ui.common.model.MessagingClient;
import atg.ui.common.model.ModuleTools;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RegistryClient;
import atg.ui.common.model.RemoteRegistryAgent;
import atg.ui.component.model.ComponentClient;
import atg.ui.component.model.RemoteComponentAgent;
import atg.ui.hub.task.AbstractTask;
import atg.ui.hub.task.TaskManager;
import atg.ui.hub.task.TransientTask;
import atg.ui.hub.task.TransientTaskManager;
import atg.ui.repository.model.RepositoryClient;
import atg.xcl.XclContext;
import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ClientLauncher {
  /** The profile repository, when the server has it (else the first repository offered). */
  static final String PROFILE_REPOSITORY = "/atg/userprofiling/ProfileAdapterRepository";

  /** Connects to the server's agents and makes the project model, with the host's tools. */
  public static ProjectModel connect(String pHost, int pPort, String pUser) throws Exception {
    DevClient dev = new DevClient(pHost, pPort, pUser);
    RegistryClient registries = new RegistryClient((RemoteRegistryAgent) dev.lookup("/atg/devtools/RegistryAgent"));
    ComponentClient components = new ComponentClient((RemoteComponentAgent) dev.lookup("/atg/devtools/ComponentAgent"));
    MessagingClient messaging = new MessagingClient(components, "/atg/dynamo/messaging/MessageRegistry");
    final ProjectModel model = new ProjectModel(dev, registries, components, messaging, new TaskManager());
    new Hub(model.getTaskManager());
    DevApp.getGlobalApp().setProjectModel(model);
    // the repositories offered: -Datg.ui.repositories=/a/R,/b/S, else those the server's configuration holds
    String[] repos = System.getProperty("atg.ui.repositories") != null ? System.getProperty("atg.ui.repositories").split(",")
      : components.listComponentNames("/", "atg.repository.Repository");
    String profile = repos.length == 0 || java.util.Arrays.asList(repos).contains(PROFILE_REPOSITORY) ? PROFILE_REPOSITORY : repos[0];
    model.addTool("repositoryClient", new RepositoryClient(components, repos, profile, "user"));
    // the process module's client: ProcessClientImpl over /atg/devtools/ProcessAgent
    model.addTool("processClient", new DeferredClient(dev, "/atg/devtools/ProcessAgent") {
      protected Object realize(Remote pAgent) {
        return newInstance("atg.ui.process.rmi.ProcessClientImpl", new Class[] { load("atg.ui.process.rmi.ProcessAgent"), ProjectModel.class }, new Object[] { pAgent, model });
      }
    });
    return model;
  }

  /** Tasks no module registers: the process browser and the reporting screens (no-argument tasks). */
  static final String[] HOST_TASKS = { "atg.ui.reporting.DatasetTask", "atg.ui.reporting.TemplateTask", "atg.ui.reporting.ChartTask" };

  /** Registers the host's tasks and each module's tools and tasks. */
  public static void createTasks(ProjectModel pModel, List pModuleClasses) throws Exception {
    TaskManager tm = pModel.getTaskManager();
    if (exists("atg.ui.process.task.ProcessTask"))
      tm.registerTask((AbstractTask) newInstance("atg.ui.process.task.ProcessTask", new Class[] { String.class, String.class }, new Object[] { "Processes", "processClient" }));
    for (int i = 0; i < HOST_TASKS.length; i++)
      if (exists(HOST_TASKS[i])) tm.registerTask((AbstractTask) newInstance(HOST_TASKS[i], new Class[0], new Object[0]));
    for (int i = 0; i < pModuleClasses.size(); i++) {
      ModuleTools tools = (ModuleTools) load((String) pModuleClasses.get(i)).getDeclaredConstructor().newInstance();
      tools.initializeProjectModel(pModel);
      tools.initializeTaskManager(tm);
    }
    List tasks = tm.getTasks();
    for (int i = 0; i < tasks.size(); i++) {
      AbstractTask t = (AbstractTask) tasks.get(i);
      t.setProjectModel(pModel);
      t.init();
    }
  }

  static boolean exists(String pClass) {
    try { load(pClass); return true; }
    catch (RuntimeException e) { return false; }
  }
  static Class load(String pClass) {
    try { return Class.forName(pClass); }
    catch (ClassNotFoundException e) { throw new IllegalStateException("not on the class path: " + pClass); }
  }
  static Object newInstance(String pClass, Class[] pTypes, Object[] pArgs) {
    try { return load(pClass).getConstructor(pTypes).newInstance(pArgs); }
    catch (Exception e) { throw new IllegalStateException("cannot create " + pClass, e); }
  }

  static int configuredPort(String pConfig) throws Exception {
    Properties p = new Properties();
    File f = new File(pConfig, "atg/dynamo/Configuration.properties");
    if (f.isFile()) { FileInputStream in = new FileInputStream(f); p.load(in); in.close(); }
    return Integer.parseInt(p.getProperty("rmiPort", "8860").trim());
  }

  public static void main(String[] args) throws Exception {
    String config = "config", user = System.getProperty("user.name"), only = null;
    int port = -1;
    List modules = new ArrayList();
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-port")) port = Integer.parseInt(args[++i]);
      else if (args[i].equals("-user")) user = args[++i];
      else if (args[i].equals("-task")) only = args[++i];
      else if (args[i].equals("-config")) config = args[++i];
      else modules.add(args[i]);
    }
    if (modules.isEmpty() && exists("atg.ui.scenarioserver.ScenarioServerTools")) modules.add("atg.ui.scenarioserver.ScenarioServerTools");
    if (port < 0) port = configuredPort(config);
    final ProjectModel model = connect("localhost", port, user);
    createTasks(model, modules);
    final String shown = only;
    SwingUtilities.invokeLater(new Runnable() { public void run() { show(model, shown); } });
  }

  /** The client window: a tab per task (or the one asked for), and a tab per editor opened; the menu bar
      and tool bar are the selected tab's (menus). Returns the frame, shown (callable from any thread). */
  public static JFrame show(final ProjectModel pModel, final String pOnly) {
    if (!SwingUtilities.isEventDispatchThread()) {
      final JFrame[] f = new JFrame[1];
      try { SwingUtilities.invokeAndWait(new Runnable() { public void run() { f[0] = show(pModel, pOnly); } }); }
      catch (Exception e) { throw new IllegalStateException("cannot show the client window", e); }
      return f[0];
    }
    final JFrame frame = new JFrame("Admin client");
    DevApp.setMainFrame(frame);
    final JTabbedPane tabs = new JTabbedPane();
    final Map taskOf = new HashMap();
    List tasks = pModel.getTaskManager().getTasks();
    for (int i = 0; i < tasks.size(); i++) {
      AbstractTask t = (AbstractTask) tasks.get(i);
      if (pOnly != null && !pOnly.equals(t.getTaskKey())) continue;
      java.awt.Component c;
      try { c = t.getComponent(); taskOf.put(c, t); }
      catch (RuntimeException e) {
        e.printStackTrace();
        c = new javax.swing.JLabel(t.getTaskDisplayName() + " cannot be shown: " + e.getMessage());
      }
      tabs.addTab(t.getTaskDisplayName(), c);
    }
    final TransientTaskManager.Listener listener = new TransientTaskManager.Listener() {
      public void transientTaskAdded(Object pParent, TransientTask pTask) {
        taskOf.put(pTask.getComponent(), pTask);
        tabs.addTab(pTask.getTaskDisplayName(), pTask.getComponent());
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
      }
    };
    pModel.getTaskManager().getTransientTaskManager().addListener(listener);
    final JPanel toolBars = new JPanel(new java.awt.CardLayout());
    final Map shown = new HashMap();
    ChangeListener select = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        java.awt.Component c = tabs.getSelectedComponent();
        if (c != null && !shown.containsKey(c)) {
          Object t = taskOf.get(c);
          XclContext m = null;
          try { m = t instanceof TransientTask ? ((TransientTask) t).getMenuDefinition() : t != null ? ((AbstractTask) t).getMenuDefinition() : null; }
          catch (RuntimeException x) { x.printStackTrace(); }
          JToolBar bar = toolBar(m);
          shown.put(c, new Object[] { menuBar(m), bar });
          toolBars.add(bar, String.valueOf(System.identityHashCode(c)));
        }
        frame.setJMenuBar(c == null ? null : (JMenuBar) ((Object[]) shown.get(c))[0]);
        if (c != null) ((java.awt.CardLayout) toolBars.getLayout()).show(toolBars, String.valueOf(System.identityHashCode(c)));
        frame.getRootPane().revalidate();
        frame.repaint();
      }
    };
    tabs.addChangeListener(select);
    frame.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosed(java.awt.event.WindowEvent e) { pModel.getTaskManager().getTransientTaskManager().removeListener(listener); }
    });
    frame.getContentPane().add(toolBars, BorderLayout.NORTH);
    frame.getContentPane().add(tabs, BorderLayout.CENTER);
    select.stateChanged(new ChangeEvent(tabs));
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(1000, 700);
    frame.setVisible(true);
    return frame;
  }

  /** The host's menus: a title, then the keys of actions in a task's menu definition ("-" a separator, "@X"
      the actions of the definition's popup X). Keys a definition lacks are left out, and so are empty menus. */
  static final String[][] MENUS = {
    { "File", "NewItem", "NewDataset", "NewTemplate", "Generate", "-", "OpenItem", "EditItem", "-", "SaveItem", "SaveDataset", "SaveTemplate",
      "-", "RenameItem", "RenameDataset", "Rename", "Duplicate", "DeleteItem", "DeleteDataset", "Delete", "RenameFolder", "DeleteFolder",
      "-", "Export", "CreateImage", "print", "Print", "-", "Refresh" },
    { "Edit", "undo", "redo", "-", "cut", "copy", "paste", "delete" },
    { "Insert", "@ConnectorPopup", "CreatePeopleElement", "-", "AddSegment", "AddBranch" },
    { "Element", "EditDetails", "ToggleRecurringEvent", "ToggleExclusiveFork", "ToggleSynchronizedFork", "ToggleRetainAfterStop", "SetSegmentPriority" },
    { "Tools", "EnableScenario", "DisableScenario", "EnableDebugging", "DisableDebugging", "ConfigureDebugging", "VerifyChanges", "SetACL", "SetOwner" } };
  static final String[] TOOLBAR = { "NewItem", "NewDataset", "NewTemplate", "Generate", "OpenItem", "SaveItem", "SaveDataset", "SaveTemplate",
    "-", "undo", "redo", "-", "cut", "copy", "paste", "delete", "-", "Refresh" };

  /** The menu bar of a menu definition: its "MenuBar" item list if it has one (a sub-list per menu), else MENUS. */
  static JMenuBar menuBar(XclContext pMenus) {
    JMenuBar bar = new JMenuBar();
    if (pMenus == null) return bar;
    if (pMenus.getElement("MenuBar") instanceof ItemList) {
      for (Iterator g = ((ItemList) pMenus.getElement("MenuBar")).getGroups().values().iterator(); g.hasNext();)
        for (Iterator i = ((BuilderGroup) g.next()).getItems().entrySet().iterator(); i.hasNext();) {
          Map.Entry e = (Map.Entry) i.next();
          if (e.getValue() instanceof ItemList) bar.add((JMenu) fill(new JMenu(title((String) e.getKey())), (ItemList) e.getValue()));
        }
      return bar;
    }
    Set placed = new HashSet();
    for (int i = 0; i < MENUS.length; i++) {
      JMenu m = (JMenu) fill(new JMenu(MENUS[i][0]), pMenus, MENUS[i], 1, placed);
      if (m.getMenuComponentCount() > 0) bar.add(m);
    }
    return bar;
  }

  /** The tool bar of a menu definition: its "ToolBar" item list if it has one, else TOOLBAR. */
  static JToolBar toolBar(XclContext pMenus) {
    JToolBar bar = new JToolBar();
    bar.setFloatable(false);
    if (pMenus == null) return bar;
    if (pMenus.getElement("ToolBar") instanceof ItemList) return (JToolBar) fill(bar, (ItemList) pMenus.getElement("ToolBar"));
    return (JToolBar) fill(bar, pMenus, TOOLBAR, 0, new HashSet());
  }

  static String title(String pKey) { return Character.toUpperCase(pKey.charAt(0)) + pKey.substring(1); }

  /** Adds the item list's entries (action items; item lists as sub-menus), a separator between groups. */
  static java.awt.Container fill(java.awt.Container pTo, ItemList pList) {
    boolean sep = false;
    for (Iterator g = pList.getGroups().values().iterator(); g.hasNext(); sep = true)
      for (Iterator i = ((BuilderGroup) g.next()).getItems().entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        if (sep) separate(pTo);
        sep = false;
        if (e.getValue() instanceof ActionItem) add(pTo, ((ActionItem) e.getValue()).getAction());
        else if (e.getValue() instanceof ItemList && pTo instanceof JMenu) pTo.add(fill(new JMenu(title((String) e.getKey())), (ItemList) e.getValue()));
      }
    return pTo;
  }

  /** Adds the actions pKeys[pFrom..] names in pMenus (each once, over all menus), "-" between groups. */
  static java.awt.Container fill(java.awt.Container pTo, XclContext pMenus, String[] pKeys, int pFrom, Set pPlaced) {
    boolean sep = false;
    for (int i = pFrom; i < pKeys.length; i++) {
      List actions = new ArrayList();
      if (pKeys[i].equals("-")) sep = count(pTo) > 0;
      else if (pKeys[i].startsWith("@") && pMenus.getElement(pKeys[i].substring(1)) instanceof JPopupMenu) {
        java.awt.Component[] items = ((JPopupMenu) pMenus.getElement(pKeys[i].substring(1))).getComponents();
        for (int j = 0; j < items.length; j++)
          if (items[j] instanceof JMenuItem && ((JMenuItem) items[j]).getAction() != null) actions.add(((JMenuItem) items[j]).getAction());
      }
      else if (pMenus.getElement(pKeys[i]) instanceof Action) actions.add(pMenus.getElement(pKeys[i]));
      for (int j = 0; j < actions.size(); j++) {
        if (!pPlaced.add(actions.get(j))) continue;
        if (sep) separate(pTo);
        sep = false;
        add(pTo, (Action) actions.get(j));
      }
    }
    return pTo;
  }
  static int count(java.awt.Container pTo) { return pTo instanceof JMenu ? ((JMenu) pTo).getMenuComponentCount() : pTo.getComponentCount(); }
  static void separate(java.awt.Container pTo) {
    if (pTo instanceof JMenu) ((JMenu) pTo).addSeparator(); else ((JToolBar) pTo).addSeparator();
  }
  static void add(java.awt.Container pTo, Action pAction) {
    if (pTo instanceof JMenu) ((JMenu) pTo).add(new JMenuItem(pAction)); else ((JToolBar) pTo).add(pAction);
  }
}
