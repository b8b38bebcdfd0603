package atg.markers;

/**
 * Exception thrown if markers contain an invalid values.
 *
 */
public class InvalidMarkerException
  extends MarkerException
{

  //-----------------------------------
  /**
   * Class version string
   */

    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/InvalidMarkerException.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   *    Creates a new exception.
   */
  public InvalidMarkerException ()
  {
    // Each constructor only delegates to the matching MarkerException constructor, so message and
    // cause handling are those of the superclass.
    super();
  }


  //-------------------------------------
  /**
   *    Creates a new exception.
   */
  public InvalidMarkerException (final String pStr)
  {
    super(pStr);
  }


  //-------------------------------------
  /**
   *    Creates a new exception.
   *    @param pSourceException   The exception responsible for the error.
   */
  public InvalidMarkerException (final Throwable pSourceException)
  {
    // Use this or the two-argument form when wrapping another exception, so the cause is passed
    // on.
    super(pSourceException);
  }


  //-------------------------------------
  /**
   *    Creates a new exception.
   *    @param pStr    The error's detail message.
   *    @param pSourceException   The exception responsible for the error.
   */
  public InvalidMarkerException (final String pStr, final Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }


} // end of class InvalidMarkerException
