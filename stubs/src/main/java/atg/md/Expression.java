// Stand-in for the host's multidimensional API: a term of a query expression.
package atg.md;

public interface Expression {
  Object getValue();
  Class getType();
  int getNumTerms();
  Expression getTerm(int pTermIndx) throws MDException;
}
