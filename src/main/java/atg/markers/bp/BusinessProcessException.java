package atg.markers.bp;

import atg.markers.MarkerException;

/**
 *
 * This is a marker exception for business process errors
 *
 */
public class BusinessProcessException
  extends MarkerException
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/BusinessProcessException.java#2 $$Change: 651448 $";

  /**
   * Constructs an exception without a message
   */
  public BusinessProcessException()
  {
  }

  /**
   * Constructs an exception with a message
   */
  public BusinessProcessException(
    String pStr)
  {
    // All constructors only delegate to MarkerException, so any catch of MarkerException also
    // catches these.
    super(pStr);
  }

  /**
   * Constructs an exception wrapping a source exception
   */
  public BusinessProcessException(
    Throwable pSourceException)
  {
    super(pSourceException);
  }

  /**
   * Constructs an exception with a message and a source exception
   */
  public BusinessProcessException(
    String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }
}
