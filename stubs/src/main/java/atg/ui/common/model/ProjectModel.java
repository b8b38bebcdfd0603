// Stand-in for the client host's ProjectModel: the tools (clients and extensions) by key, several under one
// key form a tool set; a DeferredClient tool is realized on first use. Also the host's clients: the
// connection, registry, component, repository and messaging clients, and the task manager.
package atg.ui.common.model;

import atg.ui.component.model.ComponentClient;
import atg.ui.hub.task.TaskManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectModel {
  private final Map mTools = new HashMap();
  private final DevClient mClient;
  private final RegistryClient mRegistryClient;
  private final ComponentClient mComponentClient;
  private final MessagingClient mMessagingClient;
  private final TaskManager mTaskManager;

  public ProjectModel(DevClient pClient, RegistryClient pRegistryClient, ComponentClient pComponentClient,
                      MessagingClient pMessagingClient, TaskManager pTaskManager) {
    mClient = pClient;
    mRegistryClient = pRegistryClient;
    mComponentClient = pComponentClient;
    mMessagingClient = pMessagingClient;
    mTaskManager = pTaskManager;
  }
  public DevClient getClient() { return mClient; }
  public RegistryClient getRegistryClient() { return mRegistryClient; }
  public ComponentClient getComponentClient() { return mComponentClient; }
  public MessagingClient getMessagingClient() { return mMessagingClient; }
  public TaskManager getTaskManager() { return mTaskManager; }
  /** Assets are not versioned here. */
  public VersionClient getVersionClient() { return null; }

  public synchronized void addTool(String pKey, Object pTool) {
    List l = (List) mTools.get(pKey);
    if (l == null) mTools.put(pKey, l = new ArrayList());
    l.add(pTool);
  }
  public synchronized Object getTool(String pKey) {
    List l = (List) mTools.get(pKey);
    if (l == null || l.isEmpty()) return null;
    Object t = l.get(0);
    if (t instanceof DeferredClient) {
      try { t = ((DeferredClient) t).realize(); }
      catch (Exception e) { throw new IllegalStateException("cannot reach " + ((DeferredClient) t).getAgentPath(), e); }
      l.set(0, t);
    }
    return t;
  }
  public synchronized Enumeration getToolSet(String pKey) {
    List l = (List) mTools.get(pKey);
    return Collections.enumeration(l == null ? new ArrayList() : new ArrayList(l));
  }
}
