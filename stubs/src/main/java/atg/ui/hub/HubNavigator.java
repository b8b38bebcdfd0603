// Stand-in for the client host's HubNavigator: the tasks visited, for Back.
package atg.ui.hub;

import java.util.ArrayList;
import java.util.List;

public class HubNavigator {
  private final List mHistory = new ArrayList();
  void visited(String pKey) { mHistory.add(pKey); }
  public void back() {
    if (mHistory.size() < 2) return;
    mHistory.remove(mHistory.size() - 1);
    String key = (String) mHistory.remove(mHistory.size() - 1);
    Hub.selectTask(key);
  }
}
