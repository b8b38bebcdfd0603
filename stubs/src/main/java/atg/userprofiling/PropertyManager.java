// Stand-in for the host's atg.userprofiling.PropertyManager: the names of the profile properties the profile
// code relies on.
package atg.userprofiling;

import atg.nucleus.GenericService;

public class PropertyManager extends GenericService {
  String mLoginPropertyName = "login", mPasswordPropertyName = "password";

  public String getLoginPropertyName() { return mLoginPropertyName; }
  public void setLoginPropertyName(String pName) { mLoginPropertyName = pName; }
  public String getPasswordPropertyName() { return mPasswordPropertyName; }
  public void setPasswordPropertyName(String pName) { mPasswordPropertyName = pName; }
}
