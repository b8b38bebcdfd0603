package atg.ui.process.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.RefreshableExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.expreditor.dom.DocumentBuilder;
import atg.ui.expreditor.dom.DocumentParser;
import atg.ui.expreditor.dom.NodeTemplate;
import atg.ui.process.common.ProcessResources;
import atg.ui.process.model.VariableScope;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//------------------------------------------------------------------------------
// Class VariableChoiceExpression
//------------------------------------------------------------------------------

/**
 *  The context balloon that contains the choice for a variable.
 *  <p>
 *  When we refresh ourselves, we attempt to maintain the current choice. The
 *  choices are built from the variable declarations of the variable scope
 *  in the context.
 *
 **/

public class VariableChoiceExpression extends ChoiceExpression
  implements RefreshableExpression, ValidateableExpression, NodeTemplate
{
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/VariableChoiceExpression.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Class Variables
  //-----------------------------------

  static TokenConstruct INVALID_TOKEN;
  static {
    INVALID_TOKEN = new TokenConstruct();
    INVALID_TOKEN.setDescription(ProcessResources.getString("noMatchingVariable"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);
  }

  //-----------------------------------
  // public methods
  //-----------------------------------

  /**
   *  Called to initialize this expression.
   *
   **/

  public void initialize()
  {
    super.initialize();
    // Choices are built as soon as the expression is initialized, not only on refresh.
    refreshVariableChoices();
  }

  //-----------------------------------
  // RefreshableExpression interface methods
  //-----------------------------------

  /**
   *  When the choice gets refreshed, we rebuild the choices.
   *
   **/

  public void refresh()
  {
    refreshVariableChoices();
  }

  //-----------------------------------
  // ValidateableExpression interface methods
  //-----------------------------------

  /**
   *  Called to ensure that things are okay. Ensures that the choice we have
   *  matches a visible variable of a compatible type.
   *
   **/

  public void validate() throws ExpressionValidationException
  {
    // see if this is the invalid choice
    if ((getCurrentChoice() == null) || (getCurrentChoice().getConstruct() == INVALID_TOKEN))
      throw new ExpressionValidationException(ProcessResources.getString("invalidVariableChoice"));

    // first, see if it exists
    VariableTokenExpression vte = (VariableTokenExpression)getCurrentChoice();
    // A variable token's value is the variable name.
    String currentName = (String)vte.getValue();

    ProcessExpressionContext ctx = (ProcessExpressionContext)getContext();
    VariableScope scope = ctx.getVariableScope();
    // With no scope, the check falls through to the undefined-variable error.
    if (scope != null) {
      for (Enumeration e = scope.declarations(); e.hasMoreElements();) {
        VariableDeclaration decl = (VariableDeclaration)e.nextElement();
        String varName = decl.getVariableName();
        ExpressionType varType = decl.getType();

        // see if this one is right
        if (varName.equals(currentName)) {
          // Only the first declaration with this name is checked. Its type must be the coercion
          // target type or a subtype of it.
          if (varType.isA(getCoercionTargetType()))
            return;

          // otherwise it is the right name but the wrong type
          else
            throw new ExpressionValidationException(ProcessResources.getString("variableTypeMismatch"));
        }
      }
    }

    // couldn't find it
    throw new ExpressionValidationException(ProcessResources.getString("undefinedVariable"));
  }

  //-------------------------------------
  // private methods
  //-------------------------------------

  /**
   *  This method populates the set of choices with the variables declared
   *  in the context's variable scope, followed by the invalid token. There
   *  are a couple of cases to consider
   *      - there are no variables, in which case the invalid token is chosen
   *      - the old choice is still valid, in which case it is kept
   *
   **/

  private void refreshVariableChoices()
  {
    // remember the current choice and the index
    String currentName = null;
    // The invalid token carries no variable name, so there is nothing to keep after the rebuild.
    if ((getCurrentChoice() != null) && (getCurrentChoice().getConstruct() != INVALID_TOKEN)) {
      currentName = (String)((VariableTokenExpression)getCurrentChoice()).getValue();
    }

    // build the list of choices
    ProcessExpressionContext ctx = (ProcessExpressionContext)getContext();
    // Stays -1 unless the old name is still declared with a type compatible with the coercion
    // target.
    int choiceIndex = -1;
    Vector v = new Vector();
    VariableScope scope = ctx.getVariableScope();
    if (scope != null) {
      for (Enumeration e = scope.declarations(); e.hasMoreElements();) {
        VariableDeclaration decl = (VariableDeclaration)e.nextElement();
        String varName = decl.getVariableName();
        // If a name is declared more than once, the last compatible declaration becomes the kept
        // choice.
        ExpressionType varType = decl.getType();

        // see if this one is the old name
        if ((currentName != null) &&
            (currentName.equals(varName)) &&
            (varType.isA(getCoercionTargetType())))
          choiceIndex = v.size();

        // add the token for this one
        v.addElement(new VariableTokenExpression(varName, varType));
      }
    }

    // add our invalid choice expression at the end of the list.
    // first, compute the index
    int invalidIndex = v.size();
    // The invalid token always comes last, so its index equals the number of variables: with 3
    // variables they take 0 to 2 and the invalid token takes 3.
    v.addElement(INVALID_TOKEN.createExpression(getContext()));

    // convert the vector to the set of expressions
    Expression[] tokens = new Expression[v.size()];
    v.copyInto(tokens);
    // Both fallbacks below select index 0. With no variables that is the invalid token, otherwise
    // it is the first declared variable.
    setElements(tokens);

    // if we have a choice that would work, set the choice index.
    // Otherwise, if there are no valid elements, we want the error message
    // Otherwise set the default
    if (choiceIndex >= 0)
      setChoiceIndex(choiceIndex);
    else if (invalidIndex == 0)
      setChoiceIndex(invalidIndex);
    else
      setChoiceIndex(0);
  }

  //-------------------------------------
  // NodeTemplate methods
  //-------------------------------------

  /**
   *  Builds a node representing this expression and adds it to the parent DOM node
   *  passed in.
   *
   *  @param pNode node to which to add the schema element
   *  @param pBuilder visitor to use when building sub expressions if needed
   **/

  public Node buildNode(Node pNode, DocumentBuilder pBuilder)
  {
    getCurrentChoice();

    // add the attribute indicating the type of the variable
    if (getType() instanceof ClassType)
      ((Element)pNode).setAttribute("type", ((ClassType)getType()).getTypeClass().getName());

    // No child element is added. pNode must be an Element, and it gets a type attribute only when
    // the type is a ClassType.
    return pNode;
  }

  /**
   *  Parses a node representing this expression. Nothing needs to be read
   *  from the node, so it is returned as is.
   *
   **/

  public Node parseNode(Node pNode, DocumentParser pParser)
  {
    // Nothing is read back, including the type attribute that buildNode writes.
    return pNode;
  }

  //-------------------------------------
}

// EOF
