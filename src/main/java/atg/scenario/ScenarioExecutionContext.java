package atg.scenario;

import atg.multisite.Site;
import atg.nucleus.naming.ComponentNameResolver;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * Defines the context in which a scenario is executed.
 **/
public interface ScenarioExecutionContext
  extends ComponentNameResolver
{
  //---------------------------------------------------------------------------
  //CLASS VERSION STRING
  //---------------------------------------------------------------------------

  /**
   * Class version string
   **/

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ScenarioExecutionContext.java#2 $$Change: 651448 $";
  
  /**
   * Returns whether the execution is for an individual.
   */
  public boolean isIndividual();
  /**
   * Returns a ScenarioInstanceItem 
   */
  public RepositoryItem getScenarioInstance();
  
  /**
   * Returns a ProfileItem
   */
  public RepositoryItem getProfile();

  /**
   * Returns message type. Return null if the scenario is a pageview trigger.
   */
  public String getMessageType();

  /**
   * Returns message. Return null if the scenario is a pageview trigger.
   */
  public Object getMessage();
  
  /**
   * Returns a pageview request during pageview execution.
   * Returns null otherwise.
   */
  public DynamoHttpServletRequest getRequest();
  
  /**
   * Returns a pageview response during pageview execution.
   * Returns null otherwise.
   */
  public DynamoHttpServletResponse getResponse();
  

  /**
   * Returns the site corresponding to this event.
   */
  public Site getSite ();
}
