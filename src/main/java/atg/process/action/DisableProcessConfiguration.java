package atg.process.action;

import atg.process.dms.ProcessMessageSource;

/**
 * An instance of this class is passed into the configure method of a 
 * DisableProcess action.
 */
public class DisableProcessConfiguration
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/DisableProcessConfiguration.java#2 $$Change: 651448 $";

  ProcessMessageSource mProcessMessageSource;
  
  /**
   * Returns the ProcessMessageSource used by this action.
   * @return the ProcessMessageSource used by this action
   */
  public ProcessMessageSource getProcessMessageSource () {
    return mProcessMessageSource;
  }
  
  /**
   * Sets the ProcessMessageSource used by this action.
   * @param pProcessMessageSource the ProcessMessageSource used by this action
   */
  public void setProcessMessageSource (ProcessMessageSource pProcessMessageSource) {   
    // No check is made here; DisableProcess.configure throws a ProcessException when this is null.
    mProcessMessageSource = pProcessMessageSource;
  }
}
