// Stand-in for the host's multidimensional API: a relationship between hierarchy levels.
package atg.md;

public interface Relationship {
  Expression getRelationshipExpression();
  int getType();
}
