/*
 * Repository form handler whose logging is routed entirely through a WorkflowTaskFormHandler, so
 * its messages follow that handler's log levels and destinations. setFormHandler must be called
 * before any logging check or message, since every overridden logging method dereferences the
 * stored handler without a null test.
 */
package atg.workflow.servlet;

import atg.repository.servlet.RepositoryFormHandler;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/** 
 * <p>Repository form handler used together with a WorkflowTaskFormHandler;
 * all logging is delegated to that form handler.</p>
 */

public class WorkflowTaskFormSubject 
  extends RepositoryFormHandler
{
  //---------------------------------------------------------------------------
  /**
   * Class version string.
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/servlet/WorkflowTaskFormSubject.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // properties

  WorkflowTaskFormHandler mFormHandler;
  
  public WorkflowTaskFormHandler getFormHandler ()
  {
    return mFormHandler;
  }

  /**
   * Supplies the handler that receives all logging calls; replacing it redirects every later
   * message.
   */
  public void setFormHandler (WorkflowTaskFormHandler pFormHandler)
  {
    mFormHandler = pFormHandler;
  }
    
  //---------------------------------------------------------------------------

  final static String RESOURCE_BUNDLE_NAME =
    "atg.workflow.servlet.WorkflowServletResources";

  /**
   * Loaded once per class with the licensed default locale, under the same bundle name the query
   * droplet uses.
   */
  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault ());

  //---------------------------------------------------------------------------

  public boolean isLoggingDebug ()
  {
    // Each enabled check and log call here forwards unchanged, so callers guarding with
    // isLoggingDebug see the handler's settings rather than this component's own.
    return mFormHandler.isLoggingDebug ();
  }

  public void logDebug (String pString)
  {
    mFormHandler.logDebug (pString);
  }

  public boolean isLoggingError ()
  {
    return mFormHandler.isLoggingError ();
  }

  public void logError (String pString)
  {
    mFormHandler.logError (pString);
  }

  public boolean isLoggingWarning ()
  {
    return mFormHandler.isLoggingWarning ();
  }

  public void logWarning (String pString)
  {
    mFormHandler.logWarning (pString);
  }

  public boolean isLoggingInfo ()
  {
    return mFormHandler.isLoggingInfo ();
  }

  public void logInfo (String pString)
  {
    mFormHandler.logInfo (pString);
  }

  //---------------------------------------------------------------------------
}
