package atg.scenario.dms;

import java.io.Serializable;

/**
 * This class defines a model update message, naming the updated scenario.
 **/

public class ScenarioUpdateMessage implements Serializable
{
  /**
   * Static, so it is not part of the serialized form.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/dms/ScenarioUpdateMessage.java#2 $$Change: 651448 $";

  /**
   * This name is the only payload. A receiver learns which scenario model changed, not what
   * changed in it, and the value may be null.
   */
  String mScenarioName;
  
  /**
   * Constructs a ScenarioUpdateMessage with the specified information. 
   * 
   * @param pScenarioName name of the updated scenario model 
   **/
  public ScenarioUpdateMessage ( String pScenarioName )
  {
    setScenarioName( pScenarioName );
  }


  /**
   * Returns the name of the updated scenario model.
   * 
   * @return the name of the updated scenario model.
   * 
   * @see #setScenarioName
   **/
  public String getScenarioName()
  {
    return mScenarioName;
  }


  /**
   * Sets the name of the updated scenario model.
   * 
   * @param pScenarioName the name of the updated scenario model.
   * 
   * @see #getScenarioName
   **/
  public void setScenarioName(String pScenarioName)
  {
    mScenarioName = pScenarioName;
  }
  
  public String toString()
  {
    return "ScenarioUpdateMessage[" + getScenarioName() + "]";
  }
}
