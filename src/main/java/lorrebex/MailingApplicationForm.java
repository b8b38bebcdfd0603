package lorrebex;

import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * MailingApplicationForm is a FormHandler for MailingApplication
 * This simply contains methods for canceling a mailing indicated by
 * a particular mailing ID and clearing the completed and failed queues
 * in the application.
 */
public class MailingApplicationForm extends GenericFormHandler
{
  //-----------------------------------
  // CLASS VERSION
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/MailingApplicationForm.java#2 $$Change: 651448 $";

  //-----------------------------------
  // PROPERTIES
  //-----------------------------------

  //-------------------------------------
  // property: MailingApplication
  MailingApplication mMailingApplication;
  public void setMailingApplication (MailingApplication pMailingApplication)
    { mMailingApplication = pMailingApplication; }
  public MailingApplication getMailingApplication ()
    { return mMailingApplication; }

  //-------------------------------------
  // property: MailingID
  String mMailingID;
  public void setMailingID (String pMailingID)
    { mMailingID = pMailingID; }
  public String getMailingID ()
    { return mMailingID; }

  //-------------------------------------
  // property: ResultID
  String mResultID;
  public void setResultID (String pResultID)
    { mResultID = pResultID; }
  public String getResultID ()
    { return mResultID; }
  
  //-----------------------------------
  // read-only properties (no simple accessors backing these)
  //-----------------------------------

  /**
   * Look up and return the mailing request associated with the
   * configured mMailingID and mMailingApplication
   */
   public MailingRequest getMailingRequest ()
   {
     // Returns null when either property is unset or the ID is not in the application's table.
     if (mMailingID != null && mMailingApplication != null)
       return mMailingApplication.getMailingRequest(mMailingID);
     else
       return null;
   }

   //-----------------------------------
   /**
    * Look up and return the mailing result associated with the
    * configured mResultID and mMailingApplication
    */
    public MailingResult getMailingResult ()
    {
      // The ID expected here is an r_ one, assigned when a mailing completes or fails.
      if (mResultID != null && mMailingApplication != null)
        return mMailingApplication.getMailingResult(mResultID);
      else
        return null;
    }

    //-----------------------------------
    /**
     * Returns the kind of the mailing request in order
     * to decide which queue this is in right now.
     */
     public String getRunWhen()
     {
       // An unset or unknown ID gives a null request. It matches neither type, so it also reports
       // "runNow".
       MailingRequest mailingRequest = getMailingRequest();
       if (mailingRequest instanceof SchedulableMailingRequest)
         return "scheduled";
       else if (mailingRequest instanceof EventDrivenMailingRequest)
         return "eventDriven";
       else
         return "runNow";
     }

  //-----------------------------------
  /**
   * a cancel button press simply cancels the mailing request associated
   * with the mailing ID.
   */
  public boolean handleCancel (DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
    throws ServletException,
           IOException
  {
    // With no ID or no application set, nothing is cancelled.
    if (mMailingID != null && mMailingApplication != null)
      {
        mMailingApplication.cancelMailing(mMailingID);
      }
    // Returns true in every case, whether or not a mailing was found.
    return true;
  }

  //-----------------------------------
  /**
   * A button press on the clear completed box clears out the entire completed queue
   */
  public boolean handleClearCompleted (DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
    throws ServletException,
           IOException
  {
    if (mMailingApplication != null)
      {
        // This drops every completed result and its r_ ID. Results already held by a page stay
        // usable but can no longer be looked up.
        mMailingApplication.clearCompletedMailings();
      }
    return true;
  }

  //-----------------------------------
  /**
   * A button press on the clear failed box clears out the entire failed queue
   */
  public boolean handleClearFailed (DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse)
    throws ServletException,
           IOException
  {
    if (mMailingApplication != null)
      {
        // Same as above for the failed queue.
        mMailingApplication.clearFailedMailings();
      }
    return true;
  }
}

// ===============================================================
// END OF CLASS MailingApplicationForm
// ===============================================================
