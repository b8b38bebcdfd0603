package atg.workflow;

import atg.security.AccessRight;
import atg.security.StandardAccessRights;

/**
 * TaskAccessRights defines AccessRights required to interact with the workflow
 * manager.
 */
public interface TaskAccessRights {
  /**
   * Both rights are the StandardAccessRights constants. ACCESS_RIGHTS lists them in the order
   * WRITE, EXECUTE.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/TaskAccessRights.java#2 $$Change: 651448 $";

  /**
   * The privilege to modify the task.
   */
  public static final AccessRight WRITE = StandardAccessRights.WRITE;

  /**
   * The privilege to execute a task.
   */
  public static final AccessRight EXECUTE = StandardAccessRights.EXECUTE;

  /**
   * An array of all the TaskAccessRights.
   */
  public static final AccessRight[] ACCESS_RIGHTS = new AccessRight[] {
    WRITE,
    EXECUTE,
  };
}
