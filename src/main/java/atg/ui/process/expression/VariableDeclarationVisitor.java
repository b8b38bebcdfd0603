package atg.ui.process.expression;

import atg.ui.expreditor.DefaultExpressionVisitor;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.process.model.ProcessScope;

//------------------------------------------------------------------------------
// Class VariableDeclarationVisitor
//------------------------------------------------------------------------------

/**
 *  An expression visitor that picks out any variable declarations present
 *  in the expressions it visits. These variable declarations are added to
 *  the variable scope of the process scope object given.
 *
 **/

public class VariableDeclarationVisitor extends DefaultExpressionVisitor
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/VariableDeclarationVisitor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  private ProcessScope mScope;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   *  The constructor. We are given a process scope object to which we are to
   *  add variable declarations.
   *
   **/

  public VariableDeclarationVisitor(ProcessScope pScope)
  {
    // Every named declaration found while visiting is added to this scope's variable scope.
    mScope = pScope;
  }

  //-------------------------------------
  // Visitor methods
  //-------------------------------------

  /**
   *  Called for terminal expressions. We can not be declarations, so this
   *  method simply returns true.
   *
   **/

  public boolean visit(TerminalExpression pExpression, Object pParam)
  {
    // Returning true lets the traversal continue past terminals.
    return true;
  }

  /**
   *  Called when we visit sequences. When asked to visit a variable
   *  declaration with a name, we add it to the variable scope and do not
   *  descend into it. Otherwise we recurse down into the sequence.
   *
   **/

  public boolean visit(SequenceExpression pExpression, Object pParam)
  {
    if (pExpression instanceof VariableDeclaration) {
      VariableDeclaration decl = (VariableDeclaration)pExpression;
      // A declaration without a name is not recorded and is visited like any other sequence.
      if (decl.getVariableName() != null) {
        // The scope returned by addDeclaration replaces the current variable scope, so
        // declarations build up in visit order.
        mScope.setVariableScope(mScope.getVariableScope().addDeclaration(decl));
        // The children of a named declaration are not visited.
        return true;
      }
    }

    // if we get here, then this wasn't a named declaration. Recurse down
    return super.visit(pExpression, pParam);
  }

  //-------------------------------------
}

// EOF
