// Stand-in for the host's query operand: a (dotted) property of the item under test or a constant.
package atg.repository;

public interface QueryExpression {
  /** The operand's value for an item; a path through a multi-valued property yields a QueryBuilderImpl.Values. */
  Object evaluate(RepositoryItem pItem);
}
