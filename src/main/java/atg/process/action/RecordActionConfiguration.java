package atg.process.action;

import atg.reporting.dataset.RecorderManager;

/**
 * Holds the RecorderManager handed to RecordAction.configure. If it is left null, configure
 * throws.
 */
public class RecordActionConfiguration
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/RecordActionConfiguration.java#2 $$Change: 651448 $";

  RecorderManager mRecorderManager;

  /**
   * Returns the recorder manager 
   */
  public RecorderManager getRecorderManager(){
    return mRecorderManager;
  }
 
  /**
   * Sets the recorder manager to use 
   */
  public void setRecorderManager( RecorderManager pRecorderManager ){
    mRecorderManager = pRecorderManager;
  }

} // class RecordActionConfiguration
