package atg.workflow;

import atg.security.AccessRight;
import atg.security.StandardAccessRights;

/**
 *  Defines access rights associated with workflow processes.  This interface
 *  just defines the EXECUTE access right.  Other rights (READ, WRITE, etc)
 *  are defined in atg.security.StandardAccessRights.
 */
public interface WorkflowAccessRights
{
  /**
   *  Class version string
   */

  public static final String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowAccessRights.java#2 $$Change: 651448 $";


  /**
   *  The ability to execute a workflow.
   */
  public static final AccessRight EXECUTE = StandardAccessRights.EXECUTE;


  /**
   *  A convenient list of all the access rights for a workflow system, in order
   *  to easily register them as a group.  This array does not include
   *  StandardAccessRights.  Add any new access rights to the end of this list
   *  to ensure the rights maintain their bit indicies.
   */
  public static final AccessRight[] ACCESS_RIGHTS  =
  {
    EXECUTE
  };
}
