package lorrebex;

import java.util.EventListener;

/**
 * lifecycle events for running a mailing request
 */

public interface MailingProgressListener
  extends EventListener
{
  //-----------------------------------
  // CLASS VERSION
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/MailingProgressListener.java#2 $$Change: 651448 $";

  //-----------------------------------
  // METHODS
  //-----------------------------------

  //-----------------------------------
  
  public void mailingStarted (MailingProgressEvent pEvent);

  //-----------------------------------
  
  public void mailingCompleted (MailingProgressEvent pEvent);

  //-----------------------------------
  
  public void mailingFailed (MailingProgressEvent pEvent);

}
// ===============================================================
// END OF CLASS MailingProgressListener
// ===============================================================
