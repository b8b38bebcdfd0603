package atg.ui.scenario.expression;

import atg.dms.registry.MessageType;
import atg.ui.common.model.ProjectModel;
import atg.ui.expreditor.ChoiceRule;
import atg.ui.expreditor.Construct;
import atg.ui.process.expression.ProcessExpressionGrammar;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.scenario.rmi.ScenarioClient;

import java.util.Vector;

//----------------------------------------------------------------------------
public class ScenarioExpressionGrammar
  extends ProcessExpressionGrammar
{
  //--------------------------------------------------------------------------
  // Class version
  
  /**
   * Product version identifier for this component.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/ScenarioExpressionGrammar.java#2 $$Change: 651448 $";
  //--------------------------------------------------------------------------
  // constructors

  //--------------------------------------------------------------------------
  
  /**
   * 
   * @param pGrammarTemplateName String
   * @param pProjectModel ProjectModel
   * @param pProcessClient ProcessClient
   */
  public ScenarioExpressionGrammar(
    String pGrammarTemplateName,
    ProjectModel pProjectModel,
    ProcessClient pProcessClient
  )
  {
    super( pGrammarTemplateName, pProjectModel, pProcessClient );
  }

  //--------------------------------------------------------------------------
  
  /**
   * 
   * @see ProcessExpressionGrammar#initializeEventConstructs()
   */
  protected void initializeEventConstructs()
  {
    // The process client must be a ScenarioClient; its flag picks the base event list or the
    // messaging registry.
    if( ((ScenarioClient)getProcessClient()).isUseEventRegistry() )
    {
      // Use the base class implementation
      super.initializeEventConstructs();
    }
    else
    {
      // Obtain the event types directly from the messaging registry and
      // build the construct names from each JMS type
      MessageType[] descriptors =
        getProjectModel().getMessagingClient().getMessageTypes();

      // A null array adds no event or condition constructs at all.
      if( descriptors != null )
      {
        ChoiceRule eventChoice =
          (ChoiceRule)getConstruct( "event-element" );

      // Condition constructs go straight into this choice in registry order, while event
      // constructs are gathered and sorted.
      ChoiceRule condChoice =
        (ChoiceRule)getConstruct( "condition-element" );

        Vector v = new Vector();

        for( int i = 0; i < descriptors.length; i++ )
        {
          MessageType desc = descriptors[i];
        
          // Never display hidden or expert event types!

          if( !desc.isHidden() && !desc.isExpert() )
          {
            // Check to see if a construct exists for this event with a default
            // set of rules and constructs.
            String eventConstructName = "event-message-".concat( desc.getJMSType() );
            // A construct already defined under this name wins over a generated default; JMS type
            // "x" looks up "event-message-x".
            Construct eventConstruct =
              getConstruct(eventConstructName);

            // If there is no construct yet, generate a default construct
            // for this event type
            if( eventConstruct == null )
            {
              eventConstruct =
                createDefaultEventConstruct(
                  desc.getJMSType(),
                  desc.getDisplayName(),
                  desc.getMessageContext() );
            }

            v.addElement( eventConstruct );
            
            String condConstructName = "condition-message-".concat( desc.getJMSType() );
            Construct condConstruct = getConstruct(condConstructName);
            
            // Conditions are never generated; an event type without a "condition-message-"
            // construct offers no condition.
            if(condConstruct!=null)
            {
              condChoice.addConstruct(condConstruct, false);
            }
          }
        }

        // Events are added in one sorted batch after the loop, not one by one.
        addSortedChoices(eventChoice, v);
      }
    }
  }

  //--------------------------------------------------------------------------
}
