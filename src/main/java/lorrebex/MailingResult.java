package lorrebex;

import atg.userprofiling.email.TemplateEmailEvent;
import atg.userprofiling.email.TemplateEmailListener;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Listener that counts sent and unsent emails for one mailing request and keeps their error
 * messages, escaped for HTML.
 */
public class MailingResult implements TemplateEmailListener {
  // -------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/MailingResult.java#2 $$Change: 651448 $";
  
  // -------------------------------------
  // Member variables
  
  /**
   * The original request that this result is tracking
   */
  MailingRequest mRequest;
   
  /**
   * A vector of error messages (strings) collected for this mailing result
   */
  Vector mErrorMessages = new Vector();

  /**
   * An exception, if one is raised when running the task
   */
  Exception mException;
  
  /**
   * Number of emails sent during the actual mailing
   */
  int mSent;

  /**
   * Number of emails not sent during the actual mailing
   */
  int mUnsent;
  
  /**
   * The time the mailing completed at
   */
  Date mWhenCompleted;
  
  /**
   * The time the mailing failed at (if it failed)
   */
  Date mWhenFailed;
  
  /**
   * An ID for this mailing result
   */
  String mResultID;
  
//-------------------------------------
// Constructors

  /**
   * Constructs a new mailing result for the given request
   */
  public MailingResult (MailingRequest pRequest) {
    mRequest = pRequest;
  }

  /**
   * Adds the email event to the number sent/unsent and collects error messages
   */
  public void emailNotification (TemplateEmailEvent pEmailEvent) {
    // This is a reference comparison, so an event counts only if it carries the very email info
    // object held by this result's request.
    if (pEmailEvent.getEmailInfo() == mRequest.getTemplateEmailInfo()) {
      // Other event types leave both counters unchanged but still have their error message
      // collected.
      switch (pEmailEvent.getType()) {
        // email sent
        case 1 :
          mSent++;
          break;
        // email not sent
        case 2 :
          mUnsent++;
          break;
      }
    
      collectErrorMessage(pEmailEvent);
    }
  }
  
//-------------------------------------
// Accessors
  
  /**
   * Returns the mailing request that generated this result
   */
    public MailingRequest getRequest() {
      return mRequest;
    }

    /**
     * Sets the exception associated with this mailing result
     */
    public void setException (Exception pException) {
      mException = pException;
    }

    /**
     * Returns the exception associated with this mailing result
     */
    public Exception getException () {
      return mException;
    }

    /**
     * Returns the number of emails sent (this is what was successful)
     */
    public int getNumberSent () {
      return mSent;
    }
    
    /**
     * Returns the number of emails that were not sent (there was an error)
     */
    public int getNumberUnsent () {
      return mUnsent;
    }
    
    /**
     * Returns when the email request completed at
     */
    public Date getWhenCompleted () {
      return mWhenCompleted;
    }
    
    /**
     * Sets the completed date
     */
    public void setWhenCompleted (Date pWhenCompleted) {
      mWhenCompleted = pWhenCompleted;
    }
    
    /**
     * Returns when the request failed at
     */
    public Date getWhenFailed () {
      return mWhenFailed;
    }
    
    /**
     * Sets the date when the request failed at
     */
    public void setWhenFailed (Date pWhenFailed) {
      mWhenFailed = pWhenFailed;
    }
    
    /**
     * Returns true if the mailing has failed (or not, if false)
     */
    public boolean getHasFailed () {
      // A result counts as failed exactly when a failure time has been set.
      return !(mWhenFailed == null);
    }

  /**
   * Sets this result's ID
   */
  public void setResultID (String pResultID) {
    mResultID = pResultID;
  }

  /**
   * Gets the mailing result's ID
   */
  public String getResultID () {
    return mResultID;
  }
    /**
     * Returns an enumeration of the error messages collected for this mailing result
     */
    public Enumeration getErrorMessages () {
      return mErrorMessages.elements();
    }
      
  private void collectErrorMessage(TemplateEmailEvent pEmailEvent) {
    String errorMessage = pEmailEvent.getErrorMessage();

    if (errorMessage != null) {
      if (mErrorMessages == null)
        mErrorMessages = new Vector();

      // Messages are stored already escaped, e.g. "a<b" is kept as "a&lt;b", so a page can print
      // them directly.
      mErrorMessages.addElement(escapeString (errorMessage));
    }
  }
  
  // replace "&", '"', "<", and ">" with entity equivalents

  static String escapeString (String pInputString) {
    // The ampersand must be replaced first. Otherwise the "&lt;" produced by a later step would
    // become "&amp;lt;".
    return replace (
      replace (
        replace (
          replace (pInputString, '&', "&amp;"), 
          '"', 
          "&quot;"), 
        '<', 
        "&lt;"), 
      '>', 
      "&gt;");
  }
  
  /**
   * Replaces every occurrence of c with r, e.g. replace("a&b&", '&', "&amp;") gives
   * "a&amp;b&amp;". Text inserted from r is never rescanned.
   */
  static String replace (String s, char c, String r) {
    StringBuffer sb = new StringBuffer();
    
    String rem = s;
    int fi = 0;
    
    while ((fi = rem.indexOf(c)) != -1) {
      sb.append (rem.substring (0, fi));
      sb.append (r);
      // Skips past the matched character, so scanning resumes after it.
      fi++;
      rem = rem.substring(fi);
    }
    
    sb.append (rem);
    
    return sb.toString();
  }

  
}
