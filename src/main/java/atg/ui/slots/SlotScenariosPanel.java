/*
 * Shows, as a slot editor card, a table of the scenarios that reference the current slot, and
 * opens a selected one in the scenarios task. The constructor builds the table and its model, and
 * attaches a single-click adapter whose popup and open actions are both the OpenScenario action
 * from the slots task's menu definition. Each setSlot call fetches slot cross-reference items from
 * the scenario client, keeps those whose target equals the slot's path, looks up each distinct
 * scenario name in the process registry and replaces the table rows with the results.
 */
package atg.ui.slots;

import atg.process.registry.ProcessTreeObject;
import atg.scenario.ScenarioException;
import atg.scenario.xref.XrefItem;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DateTableCellRenderer;
import atg.ui.common.DevScrollPane;
import atg.ui.common.SingleClickTableAdapter;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RegistryClient;
import atg.ui.common.registry.explorer.RegistryExplorerTable;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.hub.Hub;
import atg.ui.process.task.ProcessExplorerTableModel;
import atg.ui.scenario.rmi.ScenarioClient;
import atg.ui.scenario.task.ScenarioInstanceTask;
import atg.ui.scenario.task.ScenarioInstanceTreeObjectTableCellRenderer;
import atg.xcl.XclContext;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;
import java.util.Vector;

import javax.swing.Action;

public class SlotScenariosPanel
  extends SlotEditorCardImpl
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotScenariosPanel.java#2 $$Change: 651448 $";
  
  /**
   * Key under which getOpenAction stores the clicked row, as an Integer, in the shared action's
   * values.
   */
  public static final String ACTION_KEY_SELECTED_ROW = "selectedRow";
  
  private DevScrollPane mContentPanel;

  private RegistryExplorerTable mTable;
  private ProcessExplorerTableModel mTableModel;

  public SlotScenariosPanel(SlotEditorPanel pSlotEditorPanel)
  {
    super(pSlotEditorPanel);

    // Create the displayed panel
    mContentPanel = new DevScrollPane();
    mContentPanel.setBackground(Color.white);

    // Set up the table
    mTable = new RegistryExplorerTable();
    mTable.setDefaultRenderer(Date.class, new DateTableCellRenderer(null, (long)-1));
    mTable.setDefaultRenderer(RegistryTreeObject.class, new ScenarioInstanceTreeObjectTableCellRenderer());

    // Create the table model
    mTableModel = new ProcessExplorerTableModel();
    mTableModel.setFolderColumnVisible(true);
    mTable.setModel(mTableModel);

    // The name column index is used for the column width, for the click adapter and, in setSlot,
    // for sorting.
    int nameColumn = mTableModel.getItemNameColumnIndex();

    // Set column widths
    mTable.getColumnModel().getColumn(nameColumn).setPreferredWidth(125);

    // Define the popup menu
    XclContext menuDefinition = getSlotEditorPanel().getSlotsTask().getMenuDefinition();

    // Final so the anonymous adapter can capture it; a single Action instance serves as both the
    // popup entry and the open action.
    final Action openScenarioAction = (Action) menuDefinition.getElement("OpenScenario");
    final Action[] popupMenuActions = new Action[] { openScenarioAction };

    // Add the mouse adapter
    mTable.addSingleClickAdapter(
      new SingleClickTableAdapter(mTable, nameColumn) {
           public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotScenariosPanel.java#2 $$Change: 651448 $";
          
          // Ignores row and column: every row gets the same one-entry menu.
          public Action[] getActions(int row, int col) {
          return popupMenuActions;
        }
        
        public Action getOpenAction(int row, int column) {
          Action action = openScenarioAction;
          // The action is shared, so each call overwrites the stored row; clicking row 3 and then
          // row 5 leaves 5 stored.
          action.putValue(ACTION_KEY_SELECTED_ROW, new Integer(row));
          return action;
        }
      }
    );

    mContentPanel.setViewportView(mTable);
  }

  public Component getContentPanel()
  {
    return mContentPanel;
  }

  public void setSlot(
    ComponentTreeObject pSlot)
  {
    super.setSlot(pSlot);

    ProjectModel projectModel = getSlotEditorPanel().getSlotsTask().getProjectModel();
    ScenarioClient scenarioClient = (ScenarioClient)projectModel.getTool("scenarioClient");
    XrefItem[] items = null;
    try
    {
      // Fetches every slot cross-reference item; the filtering by this slot's path happens locally
      // in the loop below.
      items = scenarioClient.getXrefItems("slot");
    } catch (ScenarioException e)
    {
      // On failure items stays null, the loop is skipped and the table is emptied.
      e.printStackTrace();
    }
    Vector v = new Vector();
    // names holds scenario names already seen; v collects the looked-up objects in first-seen
    // order.
    Vector names = new Vector();
    if (items != null)
    {
      RegistryClient registryClient = projectModel.getRegistryClient();

      // Determine the scenarios registry
      String registryName = scenarioClient.getProcessRegistryAbsoluteName();

      // pSlot must be non-null once items were returned, since its path is read here.
      String path = pSlot.getPathname();

      // Pull out slot dependencies
      for (int i = 0; i < items.length; i++)
      {
        XrefItem item = items[i];
        String target = (String)items[i].getReferenceTarget();
        
        // Example: items targeting this path from scenarios S1, S1 and S2 record names S1 and S2
        // and make two registry lookups.
        if (target.equals(path) && !names.contains(item.getScenarioName())) {
          // The name is recorded before the lookup, so a name whose lookup failed is not retried
          // for later items.
          names.addElement(item.getScenarioName());
          ProcessTreeObject obj = null;
          try {
            // Each scenario referencing the slot adds one row, once per scenario name.
            obj = (ProcessTreeObject)registryClient.getTreeObject(registryName, item.getScenarioName());
            v.addElement(obj);
          }
          // Skip scenarios that cannot be retrieved
          catch (RegistryException re) {}
        }
      }
    }

    ProcessTreeObject[] objects = new ProcessTreeObject[v.size()];
    v.copyInto(objects);
    // Replaces all previous rows, so an empty array clears the table.
    mTableModel.setRegistryTreeObjects(objects);
    // Re-sorts on the name column after each load.
    mTable.sort(mTableModel.getItemNameColumnIndex(), true);
  }

  public void openScenario()
  {
    RegistryTreeObject obj = mTable.getSelectedRegistryTreeObject();

    // With no row selected, nothing happens.
    if (obj == null)
      return;
    
    String taskKey = "Scenarios";
    
    Hub hub = Hub.getHub();
    // Switches the hub to the task keyed "Scenarios" and steps its navigator back once before
    // fetching that task.
    Hub.selectTask(taskKey);
    hub.getHubMenu().getHubNavigator().back();
    
    // The cast requires the "Scenarios" task to be a ScenarioInstanceTask.
    ScenarioInstanceTask task = (ScenarioInstanceTask)hub.getTaskManager().getTask(taskKey);
    task.openItem(obj, true);
  }

}
