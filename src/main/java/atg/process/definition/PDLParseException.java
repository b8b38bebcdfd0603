/*
 * Signals a failure to parse PDL, carrying a message and optionally the underlying cause up to
 * ProcessException.
 */
package atg.process.definition;

import atg.process.ProcessException;

//
// PDLParseException
// An exception to indicate any error in parsing PDL.
//
//------------------------------------------------------------------------------

public class PDLParseException extends ProcessException
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/PDLParseException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constructor
  public PDLParseException() {
    super();
  }
  
  // Constructor
  public PDLParseException(String pString) {
    // Use when only a message describes the failure.
    super(pString);
  }

  // Constructor
  public PDLParseException(String pString, Throwable pRootCause) {
    // The root cause lets a caller wrap the lower-level exception that triggered the parse
    // failure.
    super(pString, pRootCause);
  }
  
}
