package atg.process.api;

/**
 * The base interface for conditions.
 * @see SubjectTypeConditionClause
 * @see FilterConditionClause
 *
 */ 
public interface ConditionClause {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/ConditionClause.java#2 $$Change: 651448 $";
  
  /**
   * Returns a string representation of this ConditionClause tree.
   * @param pIndent Indent to prefix each tree line.
   * @return String representation of this condition clause tree.
   */
  public String printTree(String pIndent);

}
