package atg.ui.process.expression;

import atg.ui.expreditor.CoercableSequenceExpression;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.TerminalSet;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.process.common.ProcessResources;

//------------------------------------------------------------------------------
// Class RequestPropertyExpression
//------------------------------------------------------------------------------

/**
 *  A sequence expression for a property of the request, which is only
 *  valid when the local event scope is an individual request.
 *
 **/

public class RequestPropertyExpression extends CoercableSequenceExpression
  implements ValidateableExpression
{
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/RequestPropertyExpression.java#2 $$Change: 651448 $";

  //-----------------------------------
  // public methods
  //-----------------------------------

  /**
   *  Answers the terminal set representing the type of terminal expression that
   *  may come next for the sequence. We answer the empty set if we are not
   *  request scoped.
   *
   **/

  public TerminalSet getLeadingTerminals()
  {
    // we only really match if we are request scoped
    if (! isRequestScoped())
      return new TerminalSet();
    else
      return super.getLeadingTerminals();
  }

  //-----------------------------------
  // ValidateableExpression methods
  //-----------------------------------

  /**
   *  Called to ensure that things are okay. We want to make sure that we are
   *  request scoped, otherwise, we complain.
   **/

  public void validate() throws ExpressionValidationException
  {
    // Uses the same scope test as getLeadingTerminals. The scope is checked on every call, so a
    // change of scope makes an existing expression invalid.
    if (! isRequestScoped())
      throw new ExpressionValidationException(ProcessResources.getString("noRequestInfo"));
  }

  //-------------------------------------
  // private methods
  //-------------------------------------

  /**
   *  Returns true if the local event scope is an individual request.
   **/

  private boolean isRequestScoped()
  {
    // The scope is read from the current context each time and not cached.
    ProcessExpressionContext ctx = (ProcessExpressionContext)getContext();
    return ctx.getLocalEventScope().isIndividual();
  }
}

// EOF
