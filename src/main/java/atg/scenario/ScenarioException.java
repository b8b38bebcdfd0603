package atg.scenario;

import atg.process.ProcessException;

/**
 * This class represents exceptions thrown by the Scenario API.
 **/

public class ScenarioException
  extends ProcessException
{

  //---------------------------------------------------------------------------
  // CLASS VERSION STRING
  //---------------------------------------------------------------------------

  /**
   * Class version string
   **/

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ScenarioException.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------

  /**
   * Construct a scenario exception with no message nor cause.
   **/
  public ScenarioException()
  {
    // Every constructor passes straight to ProcessException, so a catch of ProcessException also
    // catches this.
    super();
  }

  /**
   * Construct a scenario exception with its message set to pString.
   **/
  public ScenarioException(String pString)
  {
    super(pString);
  }

  /**
   * Construct a scenario exception with no message and its cause
   * set to the given root cause.
   **/
  public ScenarioException(Throwable pRootCause)
  {
    // Keeps the root cause for chained stack traces.
    super(pRootCause);
  }

  /**
   * Construct a scenario exception with a message String and a root
   * cause Throwable.
   **/
  public ScenarioException(String pString, Throwable pRootCause)
  {
    super(pString, pRootCause);
  }

}
