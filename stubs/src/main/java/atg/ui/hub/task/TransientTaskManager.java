// Stand-in for the client host's TransientTaskManager: the open editor tasks, by display name, and who
// shows them (the launcher puts each in a window).
package atg.ui.hub.task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransientTaskManager {
  public interface Listener { void transientTaskAdded(Object pParent, TransientTask pTask); }
  private final Map mTasks = new LinkedHashMap();
  private final List mListeners = new ArrayList();

  public void addListener(Listener pListener) { mListeners.add(pListener); }
  public void removeListener(Listener pListener) { mListeners.remove(pListener); }
  public void addTransientTask(Object pParent, TransientTask pTask) {
    mTasks.put(pTask.getTaskDisplayName(), pTask);
    for (int i = 0; i < mListeners.size(); i++) ((Listener) mListeners.get(i)).transientTaskAdded(pParent, pTask);
  }
  public TransientTask getTransientTask(String pName) { return (TransientTask) mTasks.get(pName); }
  public boolean removeTransientTask(TransientTask pTask) {
    if (!pTask.shutdown()) return false;
    mTasks.values().remove(pTask);
    return true;
  }
  public List getTransientTasks() { return new ArrayList(mTasks.values()); }
}
