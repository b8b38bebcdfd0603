package atg.ui.process.expression;

import atg.ui.expreditor.ExpressionConstants;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TokenExpression;

//-------------------------------------------------------------------------
// Class VariableTokenExpression
//-------------------------------------------------------------------------

/**
 *  This is the token expression we activate in the variable choice
 *  expression. It contains the name of the variable that the text matches
 *  (using the value), as well as the type of this variable.
 *  <p>
 *  This class exists primarily to set up a token expression that has this
 *  type.
 *
 **/

public class VariableTokenExpression extends TokenExpression
  implements ExpressionConstants
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/VariableTokenExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  private ExpressionType mType;                     // the type given

  //-------------------------------------
  // constructor
  //-------------------------------------

  /**
   *  Constructor. We create a construct for a token with the name given,
   *  and remember the type.
   *
   **/

  public VariableTokenExpression(String pName, ExpressionType pType)
  {
    // set the type
    mType = pType;

    // set the name
    TokenConstruct construct = new TokenConstruct(pName);
    // The description equals the name, so the variable's own name is what the choice displays.
    construct.setDescription(pName);
    // Each token gets its own construct, unlike the shared invalid token in
    // VariableChoiceExpression.
    setConstruct(construct);
  }

  //-------------------------------------
  // override public methods
  //-------------------------------------

  /**
   *  Return our type. This is the type given at construction time
   *
   **/

  public ExpressionType getType()
  {
    // Fixed at construction. VariableChoiceExpression.validate checks the current declaration's
    // type instead.
    return mType;
  }

  //-------------------------------------
}

// EOF
