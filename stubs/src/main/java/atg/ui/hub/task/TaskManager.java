// Stand-in for the client host's TaskManager: the registered tasks by key, the modules' menu extensions
// and menu inspectors, and the open editor tasks.
package atg.ui.hub.task;

import atg.ui.common.menu.MenuInspector;
import atg.ui.common.menu.XuillDevActionSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskManager {
  private final Map mTasks = new LinkedHashMap();
  private final List mMenuExtensions = new ArrayList();
  private final List mMenuInspectors = new ArrayList();
  private final TransientTaskManager mTransientTaskManager = new TransientTaskManager();

  public void registerTask(AbstractTask pTask) { mTasks.put(pTask.getTaskKey(), pTask); }
  public AbstractTask getTask(String pKey) { return (AbstractTask) mTasks.get(pKey); }
  public List getTasks() { return new ArrayList(mTasks.values()); }
  public void registerMenuExtension(XuillDevActionSet pSet) { mMenuExtensions.add(pSet); }
  public List getMenuExtensions() { return mMenuExtensions; }
  public void addMenuInspector(MenuInspector pInspector) { mMenuInspectors.add(pInspector); }
  public List getMenuInspectors() { return mMenuInspectors; }
  public TransientTaskManager getTransientTaskManager() { return mTransientTaskManager; }
}
