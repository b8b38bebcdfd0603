// Stand-in for the client host's Hub: the running client (its task manager and navigation).
package atg.ui.hub;

import atg.ui.hub.task.TaskManager;
import java.util.ArrayList;
import java.util.List;

public class Hub {
  private static Hub sHub;
  private final TaskManager mTaskManager;
  private final HubMenu mHubMenu = new HubMenu();
  private final List mSelectionListeners = new ArrayList();

  public Hub(TaskManager pTaskManager) { mTaskManager = pTaskManager; sHub = this; }
  public static Hub getHub() { return sHub; }
  public TaskManager getTaskManager() { return mTaskManager; }
  public HubMenu getHubMenu() { return mHubMenu; }
  public void addSelectionListener(java.util.function.Consumer pListener) { mSelectionListeners.add(pListener); }
  /** Shows the task registered under pKey. */
  public static void selectTask(String pKey) {
    if (sHub == null) return;
    Object task = sHub.mTaskManager.getTask(pKey);
    if (task == null) return;
    sHub.mHubMenu.getHubNavigator().visited(pKey);
    for (int i = 0; i < sHub.mSelectionListeners.size(); i++) ((java.util.function.Consumer) sHub.mSelectionListeners.get(i)).accept(task);
  }
}
