/* Stand-in for the host's access right: a named right an ACL entry can grant. */
package atg.security;

import java.io.Serializable;

public class AccessRight implements Serializable {
  String mName;

  public AccessRight(String pName) { mName = pName; }

  public String getName() { return mName; }

  public String toString() { return mName; }
}
