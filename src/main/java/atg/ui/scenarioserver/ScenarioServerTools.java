package atg.ui.scenarioserver;

import atg.process.configuration.ProcessEditorConfiguration;
import atg.ui.common.DevAction;
import atg.ui.common.DevApp;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevSecurityDialog;
import atg.ui.common.MenuFactory;
import atg.ui.common.MenuKeyNotFoundException;
import atg.ui.common.menu.ActionItem;
import atg.ui.common.menu.BuilderGroup;
import atg.ui.common.menu.ItemList;
import atg.ui.common.menu.MenuInspector;
import atg.ui.common.menu.XuillDevActionSet;
import atg.ui.common.model.DeferredClient;
import atg.ui.common.model.DevClient;
import atg.ui.common.model.DevSecurityException;
import atg.ui.common.model.ModuleTools;
import atg.ui.common.model.ProjectModel;
import atg.ui.component.model.ComponentClient;
import atg.ui.hub.task.TaskManager;
import atg.ui.process.expression.RepositoryItemExpressionContextExtension;
import atg.ui.scenario.rmi.ScenarioAgent;
import atg.ui.scenario.rmi.ScenarioClientImpl;
import atg.ui.scenario.task.ScenarioInstanceTask;
import atg.ui.scenario.task.ScenarioTemplateTask;
import atg.ui.scenario.task.StandardViewExtension;
import atg.ui.slots.SlotsTask;
import atg.ui.workflow.rmi.WorkflowAgent;
import atg.ui.workflow.rmi.WorkflowClientImpl;
import atg.ui.workflow.task.WorkflowTask;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This class is a central place to store and initialize the specific tools
 * for scenarios, slots and workflows.
 */
public class ScenarioServerTools implements MenuInspector, ModuleTools
{

  //-----------------------------------

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenarioserver/ScenarioServerTools.java#2 $$Change: 651448 $";

  //-----------------------------------

  public static final String
      SCENARIO_INSTANCE_TASK_KEY = "Scenarios",
      SCENARIO_TEMPLATE_TASK_KEY = "Scenario Templates",
      SLOTS_TASK_KEY = "Slots",
      NAV_MENU_NAME = "DSS NavMenu",
      NAV_MENU_TEMPLATE = "atg.ui.scenarioserver.NavMenu",
      HELP_RESOURCE_PATH = "atg.ui.scenarioserver.DSSHelpResources",
      WORKFLOW_AGENT_REGISTRY = "/atg/registry/WorkflowAgents";

  static {
    // Runs once at class load, so the help bundle is registered before any instance exists.
    DevApp.addResourceBundle(HELP_RESOURCE_PATH,
                             DevResourceBundle.getBundle(HELP_RESOURCE_PATH),
                             ScenarioServerTools.class);
  }

  // Stores server paths of all workflow agent components.
  private String[] mWorkflowAgentPaths;

  private WorkflowTask[] mWorkflowTasks;

  //-----------------------------------

  public ScenarioServerTools()
  {
  }

  /**
   * Must run before initializeTaskManager, which builds workflow tasks from the
   * mWorkflowAgentPaths filled here.
   */
  public void initializeProjectModel(ProjectModel pModel)
      throws RemoteException, DevSecurityException
  {
    final DevClient devClient = pModel.getClient();
    ComponentClient compClient = pModel.getComponentClient();

    // The deferred ScenarioClientImpl.
    pModel.addTool("scenarioClient",
                   new DeferredClient(devClient, "/atg/devtools/ScenarioAgent") {
                     protected Object realize(Remote pAgent) {
                       return new ScenarioClientImpl((ScenarioAgent) pAgent, pModel);
                     }
                   });

    // The scenario view extension.
    pModel.addTool("scenarioViewExtension", new StandardViewExtension());

    // The expression context extension class.
    pModel.addTool("processExpressionContextExtensionClass",
                   RepositoryItemExpressionContextExtension.class);

    // Workflow clients.

    // Get the server paths of all workflow agents.
    try {
      // The registry component is activated before its method is invoked.
      compClient.setComponentActive(WORKFLOW_AGENT_REGISTRY, true);
      mWorkflowAgentPaths =
          (String[]) compClient.invokeComponentMethod(WORKFLOW_AGENT_REGISTRY,
                                 "getWorkflowAgentPaths", null, null, false);

    } catch (atg.security.SecurityException e) {
      // On either failure mWorkflowAgentPaths keeps its prior value, null on a first call, so no
      // workflow clients or tasks are created.
      DevSecurityDialog.showSecurityDialog(DevApp.getMainFrame(), e);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Instantiate the deferred clients.

    if (mWorkflowAgentPaths != null) {
      for (int i = 0; i < mWorkflowAgentPaths.length; i++) {

        // Each agent path is the tool key here, and it is reused as both the task key and the
        // client key in initializeTaskManager. These keys must stay identical.
        final String agentServerName = mWorkflowAgentPaths[i];

        pModel.addTool(agentServerName, new DeferredClient(devClient, agentServerName) {
                         protected Object realize(Remote pAgent) {
                           return new WorkflowClientImpl((WorkflowAgent) pAgent, pModel);
                         }
                       });
      }
    }
  }

  /**
   * Task initialization.  Task manager is allowed to be null.
   */
  public void initializeTaskManager(TaskManager pTaskManager)
  {
    // With no task manager nothing is registered, and mWorkflowTasks stays null, so inspectMenu
    // adds no items.
    if (pTaskManager == null)
      return;

    // register the navigation menu extension
    XuillDevActionSet devActionSet =
        new atg.ui.common.menu.XuillDevActionSet(NAV_MENU_NAME, NAV_MENU_TEMPLATE);
    pTaskManager.registerMenuExtension(devActionSet);

    // Register this object as a menu inspector for dynamically adding menu items.
    pTaskManager.addMenuInspector(this);

    // create view tasks and add them to the task manager
    pTaskManager.registerTask(new ScenarioInstanceTask(SCENARIO_INSTANCE_TASK_KEY, "scenarioClient"));
    pTaskManager.registerTask(new ScenarioTemplateTask(SCENARIO_TEMPLATE_TASK_KEY, "scenarioClient"));
    pTaskManager.registerTask(new SlotsTask(SLOTS_TASK_KEY));

    if (mWorkflowAgentPaths != null) {
      // One task per agent path, at the same index as its path.
      mWorkflowTasks = new WorkflowTask[mWorkflowAgentPaths.length];
      for (int i = 0; i < mWorkflowAgentPaths.length; i++) {

        String agentServerName = mWorkflowAgentPaths[i];
        String taskKey = agentServerName;
        String clientKey = agentServerName;

        mWorkflowTasks[i] = new WorkflowTask(taskKey, clientKey);
        pTaskManager.registerTask(mWorkflowTasks[i]);
      }
    }
  }

  /**
   * Adds a menu item for each workflow task.
   */
  public void inspectMenu(ProjectModel pModel, MenuFactory pFactory)
  {
    // Nothing to add when initializeTaskManager never ran, got no task manager, or found no agent
    // paths.
    if (mWorkflowTasks == null)
      return;

    final int numWorkflowTasks = mWorkflowTasks.length;
    if (numWorkflowTasks == 0)
      return;

    // Get the root ItemList from the factory.
    ItemList navigationMenu = pFactory.getRootItemList();

    for (int i = 0; i < numWorkflowTasks; i++) {

      WorkflowTask task = mWorkflowTasks[i];

      // Get the action for the current task.  Skip the task if no action
      // is found for its key.
      DevAction action = null;
      try {
        // A task whose key has no action gets no menu item.
        action = pFactory.getActionForKey(task.getTaskKey());
      }
      catch (MenuKeyNotFoundException mknfe) {
        continue;
      }

      ProcessEditorConfiguration configuration = task.getWorkflowClient().getProcessManagerConfiguration().
          getProcessEditorConfiguration();

      // Set the name of the menu item.
      String specifiedMenuName = configuration.getDisplayName();
      action.putValue("MenuName", specifiedMenuName);

      // Wrap the action in an ActionItem, which is an action with security
      // information.
      ActionItem item = new ActionItem(action);

      // Set the security privilege.
      String specifiedPrivilege = configuration.getPrivilege();
      item.setPrivilege(specifiedPrivilege);

      // Set the priority (for sorting).
      Integer specifiedPriority = configuration.getTaskPriority();
      // An unset priority sorts as 0.
      item.setPriority(specifiedPriority != null ? specifiedPriority.intValue() : 0);

      // Add menu item to the group "WorkflowItemGroup" of the configured
      // menu (defaulting to the group name) of the configured group
      // (defaulting to "WorkflowGroup").
      String specifiedGroup = configuration.getTaskGroup();
      // Example: if neither a group nor a menu is configured, the item goes to group
      // "WorkflowGroup", menu key "WorkflowGroup".
      String groupName = specifiedGroup != null ? specifiedGroup : "WorkflowGroup";

      String specifiedMenu = configuration.getTaskMenu();
      String devMenuKey = specifiedMenu != null ? specifiedMenu : groupName;

      BuilderGroup group = navigationMenu.getGroup(groupName);
      // If the group or the menu under it is not found, the item is dropped without notice.
      if (group != null) {
        ItemList menu = (ItemList) group.get(devMenuKey);
        if (menu != null) {
          menu.addActionItem(item, "WorkflowItemGroup");
        }
      }
    }
  }
}
