/*
 * Receives problems from both an XML parser (as a SAX ErrorHandler) and an XSLT transformer (as an
 * ErrorListener), builds a localized message from the process name, line, column and exception
 * text, and logs it. Errors and fatal errors from either source share one record of the first
 * failure: a flag, the exception and its formatted message. Warnings are only logged and never
 * touch that record. No handler rethrows, so whether work stops is left to the parser or
 * transformer, and callers read the getters after the parse or transform finishes.
 */
package atg.process.definition;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingSupport;

import javax.xml.transform.ErrorListener;

import org.xml.sax.ErrorHandler;

//
// This class handles errors found by the XML parser/DOM validator.
//
//------------------------------------------------------------------------------

public class PDLErrorHandler
  extends LoggingSupport
  implements ErrorHandler, ErrorListener
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/PDLErrorHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  /** Resource bundle **/
  private static java.util.ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                       atg.service.dynamo.LangLicense.
                                       getLicensedDefault());

  //-------------------------------------
  // This is the name of the process's PDL file, which is used in error
  // and warning messages.
  String mProcessName;

  // Did we encounter any errors?
  boolean mHasErrors;

  // The first error encountered
  Exception mFirstError;
  /**
   * The message built for mFirstError; it is set together with that field and mHasErrors, and only
   * once.
   */
  String mFirstErrorString;

  //-------------------------------------
  public PDLErrorHandler(String pProcessName) {
    super();
    mProcessName = pProcessName;
  }

  //-------------------------------------
  public PDLErrorHandler(String pProcessName, ApplicationLogging pLogger) {
    super(pLogger);
    mProcessName = pProcessName;
  }

  //-------------------------------------
  // Get the value of mHasErrors
  //-------------------------------------
  public boolean getHasErrors() {
    // True once any error or fatalError of either kind has been reported; warnings never set it,
    // and nothing here resets it, so reusing one instance for a second document keeps the earlier
    // result.
    return mHasErrors;
  }

  //-------------------------------------
  // Get the first error that occurred
  //-------------------------------------
  public Exception getFirstError() {
    // Null until the first error, then either a SAXParseException or a TransformerException,
    // depending on which interface reported it.
    return mFirstError;
  }

  //-------------------------------------
  // Get the first error string (localized) that occurred
  //-------------------------------------
  public String getFirstErrorString() {
    return mFirstErrorString;
  }

  //-------------------------------------
  // ERROR HANDLER METHODS FOR ALL ERROR TYPES:
  
  public void error(org.xml.sax.SAXParseException pException) {
    // The message template receives these four values in this order: process name, line, column,
    // parser message.
    Object [] args = {
      mProcessName,
      new Integer(pException.getLineNumber()),
      new Integer(pException.getColumnNumber()),
      pException.getMessage()
    };
    String errorString = ResourceUtils.getMsgResource("pdlErrorHandlerError",
                                                       MY_RESOURCE_NAME,
                                                       sResourceBundle, args);
    if (!mHasErrors) {
      mHasErrors = true;
      mFirstError = pException;
      mFirstErrorString = errorString;
    }
    // Recording above happens whatever the log level; only the log output depends on it.
    if (isLoggingError())
      logError(errorString);
  }

  //-------------------------------------
  public void fatalError(org.xml.sax.SAXParseException pException) {
    // Same arguments as error, but formatted with the fatal-error template so the log shows the
    // severity.
    Object [] args = {
      mProcessName,
      new Integer(pException.getLineNumber()),
      new Integer(pException.getColumnNumber()),
      pException.getMessage()
    };
    String errorString = ResourceUtils.getMsgResource("pdlErrorHandlerFatalError",
                                                       MY_RESOURCE_NAME,
                                                       sResourceBundle, args);
    // Fatal errors share the first-error slot with ordinary errors, so an earlier ordinary error
    // is not replaced by a later fatal one.
    if (!mHasErrors) {
      mHasErrors = true;
      mFirstError = pException;
      mFirstErrorString = errorString;
    }
    if (isLoggingError())
      logError(errorString);
  }

  //-------------------------------------
  public void warning(org.xml.sax.SAXParseException pException) {
    // The message is only formatted when warnings are logged, and warnings are never recorded as
    // errors.
    if (isLoggingWarning()) {
      Object [] args = {
        mProcessName,
        new Integer(pException.getLineNumber()),
        new Integer(pException.getColumnNumber()),
        pException.getMessage()
      };
      logWarning(ResourceUtils.getMsgResource("pdlErrorHandlerWarning",
                                              MY_RESOURCE_NAME,
                                              sResourceBundle, args));
    }
  }

  //-------------------------------------
  // ERROR LISTENER METHODS FOR ALL ERROR TYPES:
  
  public void error(javax.xml.transform.TransformerException pException) {
    // A TransformerException may carry no locator; then both line and column are reported as -1
    // instead of failing with a NullPointerException.
    Object [] args = {
      mProcessName,
      new Integer(pException.getLocator() == null ? -1 : pException.getLocator().getLineNumber()),
      new Integer(pException.getLocator() == null ? -1 : pException.getLocator().getColumnNumber()),
      pException.getMessage()
    };
    String errorString = ResourceUtils.getMsgResource("pdlErrorHandlerError",
                                                       MY_RESOURCE_NAME,
                                                       sResourceBundle, args);
    // This is the same state the SAX handlers use, so whichever interface reports the first error
    // wins.
    if (!mHasErrors) {
      mHasErrors = true;
      mFirstError = pException;
      mFirstErrorString = errorString;
    }
    if (isLoggingError())
      logError(errorString);
  }

  //-------------------------------------
  public void fatalError(javax.xml.transform.TransformerException pException) {
    Object [] args = {
      mProcessName,
      new Integer(pException.getLocator() == null ? -1 : pException.getLocator().getLineNumber()),
      new Integer(pException.getLocator() == null ? -1 : pException.getLocator().getColumnNumber()),
      pException.getMessage()
    };
    String errorString = ResourceUtils.getMsgResource("pdlErrorHandlerFatalError",
                                                       MY_RESOURCE_NAME,
                                                       sResourceBundle, args);
    if (!mHasErrors) {
      mHasErrors = true;
      mFirstError = pException;
      mFirstErrorString = errorString;
    }
    if (isLoggingError())
      logError(errorString);
  }

  //-------------------------------------
  public void warning(javax.xml.transform.TransformerException pException) {
    // The same locator check as the error path, giving -1 for line and column when there is no
    // location.
    if (isLoggingWarning()) {
      Object [] args = {
        mProcessName,
        new Integer(pException.getLocator() == null ? -1 : pException.getLocator().getLineNumber()),
        new Integer(pException.getLocator() == null ? -1 : pException.getLocator().getColumnNumber()),
        pException.getMessage()
      };
      logWarning(ResourceUtils.getMsgResource("pdlErrorHandlerWarning",
                                              MY_RESOURCE_NAME,
                                              sResourceBundle, args));
    }
  }

}
