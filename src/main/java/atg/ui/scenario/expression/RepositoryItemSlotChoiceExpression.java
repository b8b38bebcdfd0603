package atg.ui.scenario.expression;

import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationState;
import atg.scenario.targeting.RepositoryItemSlot;
import atg.ui.component.model.ComponentClient;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.expreditor.TokenExpression;
import atg.ui.expreditor.targeting.ComponentChoiceExpression;
import atg.ui.process.expression.ProcessExpressionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//----------------------------------------------------------------------------
public class RepositoryItemSlotChoiceExpression
  extends ComponentChoiceExpression
{
  //--------------------------------------------------------------------------
  // Class version
  
  /**
   * Product version identifier for this component.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/RepositoryItemSlotChoiceExpression.java#2 $$Change: 651448 $";
  //--------------------------------------------------------------------------
  // member variables
  
  /**
   * Nucleus path under which slot components are listed.
   */
  static String SLOT_CONTEXT_PATH = "/atg/registry/Slots";
  //--------------------------------------------------------------------------
  
  Map mSlotConfigurationMap = new HashMap(10);

  //--------------------------------------------------------------------------
  // Methods
  
  public void initialize()
  {
    // Runs after the base initialization so the context's item repository and type match the
    // initial choice.
    super.initialize();
    updateRepositoryInfo();
  }

  //--------------------------------------------------------------------------
  
  public void setChoiceIndex( int i )
  {
    // Recomputed on every choice change so later expressions see the newly chosen slot's
    // repository and item type.
    super.setChoiceIndex(i);
    updateRepositoryInfo();
  }

  //--------------------------------------------------------------------------
  
  /**
   * Takes the current choice, looks up its configuration state, and passes
   * the repository and item descriptor info along to setItemRepository()
   * and setItemType() in the process expression context.
   */
  private void updateRepositoryInfo()
  {
    // If we get a token with our choice, we know every available choice
    // will be an RepositoryItemSlot construct.  Get the choice as a token
    // and use its value (which will be the pathname of the component).
    // Read its config state to get repository/descriptor info.
    String itemRepository = null;
    // Both stay null unless a constant is found, and null is still written to the context.
    String itemType = null; 
  
    ProcessExpressionContext ctx = (ProcessExpressionContext)getContext();
  
    if( getCurrentChoice() != null  &&
        getCurrentChoice().getConstruct() != INVALID_TOKEN
      )
    {
      Object currentValue = 
        ((TokenExpression)getCurrentChoice()).getValue();
  
      // The map is filled only by getComponentList, keyed by pathname, so a choice whose state was
      // never stored gives null here and clears both values.
      ConfigurationState slotState =
        (ConfigurationState)mSlotConfigurationMap.get( currentValue );
  
      if( slotState != null )
      {
        // Is there a repositoryName property?
        ConfigurationProperty property = slotState.getProperty(
          "repositoryName"
        );
        
        // A missing property (null) or one that is not a constant fails this test and is ignored.
        if( property instanceof ConfigurationConstant )
        {
          ConfigurationConstant constant =
            (ConfigurationConstant) property;
          itemRepository = (String)constant.getConstantValue();
        }
        
        // repositoryName takes precedence; repositoryPath is read only when the name is absent or
        // not a constant.
        if( itemRepository == null )
        {
          // Is there a repositoryPath property?
          property = slotState.getProperty(
            "repositoryPath"
          );
        
          if( property instanceof ConfigurationConstant )
          {
            ConfigurationConstant constant =
              (ConfigurationConstant) property;
            itemRepository = (String)constant.getConstantValue();
          }
        }
  
        property = slotState.getProperty(
          "itemDescriptorName"
        );
      
        if( property instanceof ConfigurationConstant )
        {
          ConfigurationConstant constant =
            (ConfigurationConstant) property;
          itemType = (String)constant.getConstantValue();
        }
  
      }
    }
    
    // Always reached, even with no valid choice, so a repository or type left from an earlier
    // choice is cleared.
    ctx.setItemRepository( itemRepository );
    ctx.setItemType( itemType );
  }
  
  //--------------------------------------------------------------------------
  
  /**
   * Accepts only repository item slot components.
   *
   * @see atg.ui.expreditor.targeting.ComponentChoiceExpression#validateComponent( atg.ui.component.model.ComponentTreeObject )
   */
  protected boolean validateComponent( ComponentTreeObject pComponent )
  {
    // Subclasses of RepositoryItemSlot are accepted too.
    return RepositoryItemSlot.class.isAssignableFrom(
      pComponent.getComponentClass()
    );
  }
  
  //--------------------------------------------------------------------------
  
  /** 
   * Lists the slot components and remembers their configuration states.
   */
  protected List getComponentList()
  {
    ComponentClient client =
      ((ProcessExpressionContext)getContext()).getProjectModel().
      getComponentClient();
      
    ComponentTreeObject[] components =
      client.listComponents( SLOT_CONTEXT_PATH );
  
    if( components == null )
    {
      // With no listing, the map keeps whatever the previous listing stored.
      return Collections.EMPTY_LIST;
    }
  
    List componentList = new ArrayList();

    // Cleared before refilling so only the latest listing is kept.
    mSlotConfigurationMap.clear();
    
    for( int i = 0; i < components.length; i++ )
    {
      try
      {
        String pathname = components[i].getPathname();
        // The config state is needed after this method, so squirrel away
        mSlotConfigurationMap.put(
          pathname,
          client.getConfigurationState(pathname)
        );

        // Added only after its state was stored, so every listed component has a map entry; a
        // SecurityException skips both steps.
        componentList.add( components[i] );
      } catch( atg.security.SecurityException exc )
      {
        // The logged in user has no right to read this one, skip it
      }
    }
    
    return componentList;
  }

  //--------------------------------------------------------------------------
}
