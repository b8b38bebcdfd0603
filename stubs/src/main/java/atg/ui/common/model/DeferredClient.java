// Stand-in for the client host's DeferredClient: a tool that connects to a server agent the first time
// it is asked for (ProjectModel.getTool), then stands for the client realize() made.
package atg.ui.common.model;

import java.rmi.Remote;

public abstract class DeferredClient {
  private final DevClient mDevClient;
  private final String mAgentPath;
  public DeferredClient(DevClient pDevClient, String pAgentPath) { mDevClient = pDevClient; mAgentPath = pAgentPath; }
  public String getAgentPath() { return mAgentPath; }
  public Object realize() throws Exception { return realize(mDevClient.lookup(mAgentPath)); }
  protected abstract Object realize(Remote pAgent);
}
