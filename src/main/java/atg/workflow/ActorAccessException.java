/*
 * A WorkflowException that can also carry a DirectoryPrincipal as its owning user, which
 * getOwningUser hands back to the catcher.
 */
package atg.workflow;

import atg.userdirectory.DirectoryPrincipal;

public class ActorAccessException
  extends WorkflowException
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/ActorAccessException.java#2 $$Change: 651448 $";


  /**
   * Only the two-argument constructor sets this; the other constructors leave it null, so callers
   * of getOwningUser must handle null.
   */
  DirectoryPrincipal mOwningUser;

  public ActorAccessException() {
    super();
    mOwningUser = null;
  }

  public ActorAccessException(String pMessage) {
    super(pMessage);
    mOwningUser = null;
  }

  public ActorAccessException(String pMessage, DirectoryPrincipal pOwningUser) {
    super(pMessage);
    mOwningUser = pOwningUser;
  }

  /**
   * Returns the owning DirectoryPrincipal given to this exception, or null
   * if none was given.
   */
  public DirectoryPrincipal getOwningUser() {
    return mOwningUser;
  }
}
