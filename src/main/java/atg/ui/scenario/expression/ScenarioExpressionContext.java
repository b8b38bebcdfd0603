package atg.ui.scenario.expression;

import atg.beans.DynamicBeanInfo;
import atg.dms.registry.MessageType;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.scenario.model.ScenarioExpressionNode;
import atg.ui.scenario.rmi.ScenarioClient;

import java.beans.IntrospectionException;

//----------------------------------------------------------------------------
/**
 * ScenarioExpressionContext
 *
 */
public class ScenarioExpressionContext
  extends ProcessExpressionContext
{
  //--------------------------------------------------------------------------
  // Class version
  
  /**
   * Product version identifier for this component.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/ScenarioExpressionContext.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------
  // constructors

  /**
   * Constructor
   * @param pNode ScenarioExpressionNode
   */
  public ScenarioExpressionContext( ScenarioExpressionNode pNode )
  {
    super( pNode );
  }

  //------------------------------------------------------------------------
  // Public methods

  //------------------------------------------------------------------------
  
  /**
   * getEventBeanInfo
   *
   * @param pEventName String
   * @return DynamicBeanInfo
   * @throws IntrospectionException
   */
  public DynamicBeanInfo getEventBeanInfo( String pEventName )
    throws IntrospectionException
  {
    // The process client must be a ScenarioClient here; its flag chooses between the event
    // registry and the messaging registry.
    if( ((ScenarioClient)getProcessClient()).isUseEventRegistry() )
    {
      // Use the base class implementation
      return super.getEventBeanInfo( pEventName );
    }

    // Obtain bean info directly from the messaging registry
    MessageType type =
      getProjectModel().getMessagingClient().getMessageType(pEventName);

    // An unknown event name yields null rather than an exception.
    return (type != null) ? type.getBeanInfo() : null;
  }

  //------------------------------------------------------------------------
  /**
   * getSubjectBeanInfo
   *
   * This method overrides the one in ProcessExpressionContext because
   * in the scenario case, the "Subject" of the (profile) scenario
   * (that is the type of repository item handled by this scenario) is
   * determined by the profile type of the scenario scope.
   *
   * @return DynamicBeanInfo
   * @throws IntrospectionException
   */
  public DynamicBeanInfo getSubjectBeanInfo()
    throws IntrospectionException
  {
    DynamicBeanInfo beanInfo;
    //-----------------------------------
    // Get the subjectDescriptor based on the profileType associated
    // with the scenario scope
    //-----------------------------------

    ScenarioExpressionNode node = (ScenarioExpressionNode)
      getProcessExpressionNode();

    // The subject comes from the scope's profile type, so scenarios with different scopes can
    // target different item descriptors.
    String profileType = node.getScenarioScope().getProfileType();

    // The result is returned unchanged, including null if no descriptor is found.
    beanInfo = getRepositoryClient().getProfileItemDescriptor(
      profileType 
    );

    return beanInfo;
  }

  //------------------------------------------------------------------------
}
