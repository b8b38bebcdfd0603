package atg.markers;

import atg.core.exception.ContainerException;

//-----------------------------------------------------------------------------------
//	MarkerException
//-----------------------------------------------------------------------------------
/**
 * This class represents exceptions that can occur when working with 
 * marker instances.
 */

public class MarkerException
  extends ContainerException
{
  //---------------------------------------------------------------------------
  //	STATICS
  //---------------------------------------------------------------------------

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerException.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  //	CONSTRUCTORS
  //---------------------------------------------------------------------------

  /**
   * Ctor - Do nothing.
   */

  public MarkerException()
  {
  }

  //-----------------------------------------------------------------------------------

  /**
   * Constructor

   * Creates a MarkerException with the specified message.

   * @param - pStr
   */

  public MarkerException( String pStr )
  {
    // Message only, with no cause recorded.
    super( pStr );
  }

  //-----------------------------------------------------------------------------------

  /**
   * Constructor

   * Create a MarkerException that adds information about an underlying
   * Exception that caused this exception.

   * @param pSourceException
   */

  public MarkerException( Throwable pSourceException )
  {
    // Wraps a checked cause, such as a PropertyNotFoundException in ValidateMarkerByPossibleValue,
    // so callers only need to handle MarkerException.
    super( pSourceException );
  }

  //-----------------------------------------------------------------------------------

  /**
   * Constructor

   * Create a MarkerException with the specified message that records entire 
   * chain of exceptions.

   * @param pStr
   * @param pSourceException
   */

  public MarkerException( String pStr, Throwable pSourceException )
  {
    // Keeps both the message and the cause chain.
    super( pStr, pSourceException );
  }

} // end of class
