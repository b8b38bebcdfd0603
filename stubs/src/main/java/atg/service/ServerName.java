// Stand-in for the host's server name service: the configured name, else "<host>:<drpPort>".
package atg.service;

import atg.nucleus.GenericService;

public class ServerName extends GenericService {
  String mServerName;
  String mHostName = "localhost";
  int mDrpPort = 8850;

  public void setServerName(String pName) { mServerName = pName; }
  public String getServerName() { return serverName(); }
  public void setHostName(String pName) { mHostName = pName; }
  public String getHostName() { return mHostName; }
  public void setDrpPort(int pPort) { mDrpPort = pPort; }
  public int getDrpPort() { return mDrpPort; }
  public String serverName() { return mServerName != null ? mServerName : mHostName + ":" + mDrpPort; }
}
