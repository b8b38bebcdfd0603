// Stand-in for the host's multidimensional API: the expression defining a variable.
package atg.md;

public interface VariableDefinition {
  Expression getVariableDefinitionExpression();
}
