package atg.ui.reporting.model;

/**
 * This exception is thrown when parsing a template fails.
 */
public class TemplateParseException
  extends Exception
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/TemplateParseException.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  //
  // Members
  //
  //-------------------------------------

  Throwable mRootCause;

  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------

  /**
   * This constructor creates a simple TemplateParseException.
   */
  public TemplateParseException() {
    super();
  }

  /**
   * This constructor creates a TemplateParseException with a custom
   * message.
   */
  public TemplateParseException(String pString) {
    super(pString);
  }

  /**
   * This constructor creates a TemplateParseException with a root
   * cause exception attached.
   */
  public TemplateParseException(String pString,
				      Throwable pRootCause) {
    super(pString);
    // The root cause is kept in its own field, not passed as the Exception cause. As a result,
    // getCause() returns null and printStackTrace() does not show it, so callers must read it
    // through getRootCause().
    mRootCause = pRootCause;
  }
  
  //--------------------------------------------
  /**
   * Returns the root cause if c one was passed to the constructor.
   * Otherwise returns null.
   */
  public Throwable getRootCause() {
    return(mRootCause);
  }
}
