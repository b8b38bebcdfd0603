// Stand-in for the host's multidimensional API: a variable's name and type.
package atg.md;

public interface VariableMetaData {
  String getVariableName();
  Class getVariableType();
}
