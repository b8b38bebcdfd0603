package atg.ui.scenario.expression;

import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationState;
import atg.repository.RepositoryItem;
import atg.scenario.targeting.RepositoryItemSlot;
import atg.scenario.targeting.Slot;
import atg.ui.component.model.ComponentClient;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.TokenExpression;
import atg.ui.expreditor.targeting.ComponentChoiceExpression;
import atg.ui.process.expression.ProcessExpressionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A choice expression listing slot components.
 */
public class SlotChoiceExpression
  extends ComponentChoiceExpression
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/SlotChoiceExpression.java#2 $" +
    " $Change: 651448 $";
  //-------------------------------------
  /**
   * Nucleus path under which slot components are listed.
   */
  private static String SLOT_CONTEXT_PATH = "/atg/registry/Slots";
  
  
  /**
   * Holds configuration states by pathname, only for slots that acceptSlot let through.
   */
  private Map mSlotConfigurationMap = new HashMap(10);

  //-------------------------------------  
  
  public void initialize()
  {
    super.initialize();
    // Runs after the base initialization so the context's item repository and type match the
    // initial choice.
    updateRepositoryInfo();
  }

  //--------------------------------------------------------------------------
  
  public void setChoiceIndex( int i )
  {
    super.setChoiceIndex(i);
    // Recomputed on every choice change so later expressions see the newly chosen slot's
    // repository and item type.
    updateRepositoryInfo();
  }


  //--------------------------------------------------------------------------
  
  /**
   * Takes the current choice and looks up its configuration state.  If the
   * component is a repositoryItemSlot, then pass the repository and item
   * description info along to setItemRepository() and setItemType() in the
   * process expression context.
   */
  private void updateRepositoryInfo()
  {
    // If we get a token with our choice, we know every available choice
    // will be an Slot construct.  Get the choice as a token
    // and use its value (which will be the pathname of the component).
    // Read its config state to get repository/descriptor info.
    String itemRepository = null;
    String itemType = null; 
  
    ProcessExpressionContext ctx = (ProcessExpressionContext)getContext();
  
    if( getCurrentChoice() != null  &&
        getCurrentChoice().getConstruct() != INVALID_TOKEN
      )
    {
      Object currentValue = 
        ((TokenExpression)getCurrentChoice()).getValue();
  
      ConfigurationState slotState =
        (ConfigurationState)mSlotConfigurationMap.get( currentValue );
  
      // Only repository item slots supply repository info; any other slot leaves both values null
      // and clears the context.
      if( slotState != null  &&
          RepositoryItemSlot.class.isAssignableFrom(
            slotState.getComponentClass()
          )
        )
      {
        // Is there a repositoryName property?
        ConfigurationProperty property = slotState.getProperty(
          "repositoryName"
        );
        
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
    
    // Always reached, even with no valid choice, so values from an earlier choice are cleared.
    ctx.setItemRepository( itemRepository );
    ctx.setItemType( itemType );
  }
  
  //-----------------------------------
  /**
   * Returns true if the given slot can be accepted by this expression
   */
  private boolean acceptSlot( ConfigurationState pSlotState )
  {
    // A null state, or a valueType that is missing or not a constant, leaves this null and the
    // slot is accepted.
    Class valueType = null;
    
    ConfigurationProperty valueTypeProp =
      (pSlotState != null) ? pSlotState.getProperty("valueType") : null;
    
    if( valueTypeProp instanceof ConfigurationConstant )
    {
      valueType = (Class) ((ConfigurationConstant)valueTypeProp).getConstantValue();
    }

    // Accepts a valueType that is one of these classes or a supertype of one: Object or Number
    // pass (Number covers Double and Long), while Integer does not.
    if( (valueType == null) ||
      valueType.isAssignableFrom(String.class) ||
      valueType.isAssignableFrom(Double.class) ||
      valueType.isAssignableFrom(Long.class) ||
      valueType.isAssignableFrom(Date.class) ||
      valueType.isAssignableFrom(RepositoryItem.class)
    )
    {
      return true;
    }
    
    return false;
  }
  
  //-----------------------------------
  /**
   * Accepts only slot components.
   */
  protected boolean validateComponent(ComponentTreeObject pComponent)
  {
    // Any Slot subclass passes here; acceptSlot narrows the list further by value type.
    return Slot.class.isAssignableFrom(pComponent.getComponentClass());
  }

  //-----------------------------------
  /** 
   * Lists the accepted slot components and remembers their configuration
   * states.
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
      return Collections.EMPTY_LIST;
    }
  
    List componentList = new ArrayList();

    // With a null listing the method returns earlier, so the previous map entries stay.
    mSlotConfigurationMap.clear();
    
    for( int i = 0; i < components.length; i++ )
    {
      try
      {
        String pathname = components[i].getPathname();
        ConfigurationState slotState = client.getConfigurationState(pathname);
        
        // Rejected slots are neither listed nor stored, so choosing one is impossible.
        if( acceptSlot( slotState ) )
        {
          // The config state may be needed after this method, so squirrel away
          mSlotConfigurationMap.put( pathname,  slotState );
          componentList.add( components[i] );
        }
      } catch( atg.security.SecurityException exc )
      {
        // The logged in user has no right to read this one, skip it
      }
    }
    return componentList;
  }

  //-----------------------------------
  public ExpressionType getType()
  {
    ExpressionType type = ExpressionType.NONE;

    // NONE when there is no valid choice or its state was not stored.
    if( getCurrentChoice() != null  &&
        getCurrentChoice().getConstruct() != INVALID_TOKEN
      )
    {
      Object currentValue = 
        ((TokenExpression)getCurrentChoice()).getValue();
  
      ConfigurationState slotState =
        (ConfigurationState)mSlotConfigurationMap.get( currentValue );
  
      if( slotState != null )
      {
        Class valueType = null;
    
        ConfigurationProperty valueTypeProp =
          slotState.getProperty("valueType");
        
        if( valueTypeProp instanceof ConfigurationConstant )
        {
          valueType = 
            (Class) ((ConfigurationConstant)valueTypeProp).getConstantValue();
        }

        // A slot without a constant valueType matches any type; otherwise the type is that class.
        type = (valueType == null) ? ExpressionType.ANY : new ClassType(
          valueType
        );
      }
    }

    return type;
  }

  //-----------------------------------
  
}
