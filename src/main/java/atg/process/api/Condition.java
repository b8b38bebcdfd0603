package atg.process.api;

/**
 * A Condition BranchElement tests a ConditionClause.
 * @see Branch
 *
 */
public class Condition extends BranchElement implements ConstructContainer {

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Condition.java#2 $$Change: 651448 $";
   
  /**
   * The construct identifier is optional and takes no part in equals or hashCode.
   */
  private String mConstruct;
  private ConditionClause mConditionClause; 
  
  /**
   * Set identifier to a process resource matching the source construct
   * that this Condition was extracted from, if any.
   * @param pConstruct  An identifier for the source construct
   */
  public void setConstruct(String pConstruct) 
  { mConstruct = pConstruct; }
  /**
   * Returns an identifier for the source construct that this Condition was
   * extracted from.
   * @return source construct
   */
  public String getConstruct() 
  { return mConstruct; }
  
  public void setConditionClause(ConditionClause pConditionClause) 
  { mConditionClause = pConditionClause; }
  
  public ConditionClause getConditionClause() 
  { return mConditionClause; }


  /**
   * Default constructor.  Creates a condition with undefined condition clause
   */
  public Condition() {}

  /**
   * Create a condition with the given condition clause
   */
  public Condition(ConditionClause pConditionClause) 
  { mConditionClause = pConditionClause; }

  /**
   * Create a condition with a FilterConditionClause built from the given
   * filters.
   * @param pFilters array of filters
   * @exception ProcessAPIException if the filter condition clause cannot
   * be created from the filters
   */
  public Condition(Filter[] pFilters) throws ProcessAPIException 
  { mConditionClause = new FilterConditionClause(pFilters); }


  /**
   * Create a SubjectTypeConditionClause instance with the given
   * subject type
   * @param pSubjectType the subject type
   */
  public Condition(String pSubjectType) 
  { mConditionClause = new SubjectTypeConditionClause(pSubjectType); }

  /**
   * If there is a subject type, we want to change the context.
   * otherwise use the default function refresh
   */
  protected void refreshSegmentContext(SegmentContext pContext) 
  {
    // A subject type clause narrows the context to that type instead of copying it unchanged.
    if (mConditionClause instanceof SubjectTypeConditionClause) {
      String subjectType =
        ((SubjectTypeConditionClause)mConditionClause).getSubjectType();
      // With a null subject type the element keeps whatever context it already had.
      if (subjectType != null) {
        setSegmentContext(pContext.withType(subjectType));
      }
    } else {
      // Any other clause, or no clause at all, takes a copy of the caller's context.
      super.refreshSegmentContext(pContext);
    }
  }

  /**
   * Two conditions are equal when their condition clauses match
   */
  public boolean equals(Object pOther) 
  {
    if (pOther == this) return true;
    if (!(pOther instanceof Condition)) return false;
    Condition other = (Condition) pOther;
    // Only the condition clauses are compared, and two conditions without a clause are equal.
    ConditionClause otherClause = other.mConditionClause;    
    return ((otherClause == null) ? (mConditionClause == null) :
            otherClause.equals(mConditionClause));
  }

    /**
     * hash code is prime calculated based on condition clause.
     */
  public int hashCode() 
  {
    int hash = 11;
    if (mConditionClause != null) {
        // Multiplying keeps the seed only when a clause is set, e.g. a clause hash of 3 gives 33
        // and a clause hash of 0 gives 0.
        hash *= mConditionClause.hashCode();
    }
    return hash;
  }

  /**
   * Return a string description of the Condition
   */
  public String toString() 
  { 
    StringBuffer sb = new StringBuffer();
    sb.append("Condition [");
    sb.append("conditionClause=" +
              ((mConditionClause == null) ? "null" : mConditionClause.toString()));
    sb.append(", construct=" + mConstruct);
    sb.append(", " + super.toString()); 
    sb.append("]");
    return sb.toString();
  }

  /**
   * Print out the string rep of this condition 
   */
  public String printTree(String pIndent) 
  {
    StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    sb.append("Condition ->");
    if (mConditionClause != null) {
      sb.append("\n");
      // The clause tree is indented one space deeper and is omitted when no clause is set.
      sb.append(mConditionClause.printTree(pIndent + " "));
    }
    return sb.toString();
  }
} 

  
/** ******************************************************************** DOCS *
                          Class Condition

Condition is a BranchElement subclass representing a condition.
A subject type condition affects segment context by refining the subject type.
Also Conditions have a construct identifier associated with them that is
optional.
<p>
Components: a Condition is related to a ConditionClause in a "has-a" relationship.

**********************************************************************/
