package atg.eai.framework.action;

import atg.process.ProcessException;
import atg.process.action.ActionImpl;

import java.util.Map;

/**
 * Abstract superclass for actions that send an outgoing EAI message
 */
public abstract class OutgoingAction
  extends ActionImpl
{

  //-----------------------------------
  /**
   * Class version string
   */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/eai/framework/action/OutgoingAction.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Store the route expected as a parameter to executing this action
   */
  public void initialize(Map params)
    throws ProcessException
  {
    // Store required route parameter
    storeRequiredParameter(params, "route", String.class);
  } // init


}
