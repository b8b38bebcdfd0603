package lorrebex;

import java.util.EventObject;

/**
 * indicates a MailingRequest started, failed, or finished
 */
  
public class MailingProgressEvent
  extends EventObject
{
  //-----------------------------------
  // CLASS VERSION
  //-----------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/MailingProgressEvent.java#2 $$Change: 651448 $";

  //-----------------------------------
  // MEMBERS
  //-----------------------------------

  //-----------------------------------
  /** 
   * result object from mailing
   */
  protected MailingResult mResult;

  //-----------------------------------
  // CONSTRUCTOR METHODS
  //-----------------------------------

  /**
   * Builds a mailing event that is simply a wrapper for a
   * result, which is also the event source
   */
  public MailingProgressEvent (MailingResult pResult)
  {
    // The result doubles as the EventObject source, so getSource() returns the same object. A null
    // result makes this constructor throw IllegalArgumentException.
    super(pResult);
    mResult = pResult;
  }

  //-----------------------------------
  // METHODS
  //-----------------------------------

  //-----------------------------------
  /** 
   * the result this event wraps
   */

  public MailingResult getMailingResult ()
  {
    // This is the same object as getSource(), already typed.
    return mResult;
  }
   
}
// ===============================================================
// END OF CLASS MailingProgressEvent
// ===============================================================
