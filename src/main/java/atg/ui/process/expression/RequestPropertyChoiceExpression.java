package atg.ui.process.expression;

import atg.beans.DynamicBeanInfo;
import atg.ui.expreditor.PropertyChoiceExpression;

import java.beans.IntrospectionException;

//------------------------------------------------------------------------------
// Class RequestPropertyChoiceExpression
//------------------------------------------------------------------------------

/**
 *  A balloon expression that chooses from a menu of the properties of the 
 *  request. The menu is only offered when the local event scope is an
 *  individual request.
 *  <p>
 **/
	
public class RequestPropertyChoiceExpression extends PropertyChoiceExpression
{
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/RequestPropertyChoiceExpression.java#2 $$Change: 651448 $";


  //-----------------------------------
  // public methods
  //-----------------------------------

  /**
   *  Returns the bean info for the request, or null if the local event scope
   *  is not an individual one.
   *  
   **/
	
  public DynamicBeanInfo getChoiceBeanInfo() throws IntrospectionException, atg.security.SecurityException
  {
    // The context must be a ProcessExpressionContext, or this cast fails.
    ProcessExpressionContext ctx = (ProcessExpressionContext)getContext();
    // Any non-individual scope yields null instead of bean info, so callers must accept a null
    // result.
    if (ctx.getLocalEventScope().isIndividual())
      return super.getChoiceBeanInfo();
    else
      return null;
  }

  //-----------------------------------
}

// EOF
