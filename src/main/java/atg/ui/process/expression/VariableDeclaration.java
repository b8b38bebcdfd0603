package atg.ui.process.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;

//------------------------------------------------------------------------------
// Class VariableDeclaration
//------------------------------------------------------------------------------

/**
 *  A sequence expression that declares a variable in scope. The name of the
 *  variable is held by the "variable-declaration-name" element and its type
 *  by the "variable-declaration-type" choice.
 *
 **/

public class VariableDeclaration extends SequenceExpression
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/VariableDeclaration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   *  Returns the type of the variable. The type of the declaration is the
   *  reflection of the choice the user has made.
   *  The current choice of the choice expression holds the class name of the
   *  type. We load the class and pass it into a class type.
   *
   **/

  public ExpressionType getType()
  {
    // Both element names must be present in this sequence, and the type element must be a choice
    // expression.
    ChoiceExpression typeChoice = (ChoiceExpression)getElement("variable-declaration-type");
    TerminalExpression currentType = (TerminalExpression)typeChoice.getCurrentChoice();

    try {
      // The current choice's value must be a fully qualified class name that the default class
      // loader can load.
      return new ClassType(Class.forName((String)currentType.getValue()));
    }

    catch (ClassNotFoundException e) {
      // An unloadable class does not fail the caller. The variable just gets type ANY, which is
      // printed here for diagnosis.
      e.printStackTrace();
      return ExpressionType.ANY;
    }
  }

  /**
   *  Returns the name of the variable defined by this declaration.
   *
   **/

  public String getVariableName()
  {
    TerminalExpression varName = (TerminalExpression)getElement("variable-declaration-name");
    // May be null. VariableDeclarationVisitor only records declarations whose name is non-null.
    return (String)varName.getValue();
  }


  //-------------------------------------
}

// EOF
