// Stand-in for the client host's start-up (the admin client application): connects to a running server's
// agents over RMI on localhost, makes the project model and its clients, creates the module tools and
// their tasks, and shows the tasks in a window (editors a task opens come up as further tabs).
//   java atg.ui.hub.ClientLauncher [-port N] [-user NAME] [-task KEY] [-config DIR] [ModuleTools class ...]
// The port defaults to rmiPort of <config>/atg/dynamo/Configuration.properties (config: ./config).
package atg.ui.hub;

import atg.ui.common.DevApp;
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
import java.io.File;
import java.io.FileInputStream;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ClientLauncher {
  /** Repositories the client offers (component paths), unless -Datg.ui.repositories=/a/R,/b/S is given. */
  static final String REPOSITORIES = "/atg/process/ProcessRepository";

  /** Connects to the server's agents and makes the project model, with the host's tools. */
  public static ProjectModel connect(String pHost, int pPort, String pUser) throws Exception {
    DevClient dev = new DevClient(pHost, pPort, pUser);
    RegistryClient registries = new RegistryClient((RemoteRegistryAgent) dev.lookup("/atg/devtools/RegistryAgent"));
    ComponentClient components = new ComponentClient((RemoteComponentAgent) dev.lookup("/atg/devtools/ComponentAgent"));
    MessagingClient messaging = new MessagingClient(components, "/atg/dynamo/messaging/MessageRegistry");
    final ProjectModel model = new ProjectModel(dev, registries, components, messaging, new TaskManager());
    new Hub(model.getTaskManager());
    DevApp.getGlobalApp().setProjectModel(model);
    String[] repos = System.getProperty("atg.ui.repositories", REPOSITORIES).split(",");
    model.addTool("repositoryClient", new RepositoryClient(components, repos, repos[0], "user"));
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

  /** The client window: a tab per task (or the one asked for), and a tab per editor opened. */
  static void show(ProjectModel pModel, String pOnly) {
    final JFrame frame = new JFrame("Admin client");
    DevApp.setMainFrame(frame);
    final JTabbedPane tabs = new JTabbedPane();
    List tasks = pModel.getTaskManager().getTasks();
    for (int i = 0; i < tasks.size(); i++) {
      AbstractTask t = (AbstractTask) tasks.get(i);
      if (pOnly != null && !pOnly.equals(t.getTaskKey())) continue;
      java.awt.Component c;
      try { c = t.getComponent(); }
      catch (RuntimeException e) {
        e.printStackTrace();
        c = new javax.swing.JLabel(t.getTaskDisplayName() + " cannot be shown: " + e.getMessage());
      }
      tabs.addTab(t.getTaskDisplayName(), c);
    }
    pModel.getTaskManager().getTransientTaskManager().addListener(new TransientTaskManager.Listener() {
      public void transientTaskAdded(Object pParent, TransientTask pTask) {
        tabs.addTab(pTask.getTaskDisplayName(), pTask.getComponent());
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
      }
    });
    frame.getContentPane().add(tabs);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(1000, 700);
    frame.setVisible(true);
  }
}
