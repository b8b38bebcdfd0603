package atg.process.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A filter has an operator and a list of operand expressions.
 *
 */
public class Filter implements ConstructContainer {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Filter.java#2 $$Change: 651448 $";

  // special-case operators
  public static final String IS_NULL = "isNull";    
  public static final String IS_NOT_NULL = "isNotNull";    
  public static final String IS_TRUE = "isTrue";    
  public static final String IS_FALSE = "isFalse"; 
    
  // comparison operators
  public static final String EQUALS = "eq";    
  public static final String NOT_EQUALS = "ne";    
  public static final String LESS_THAN = "lt";    
  public static final String LESS_THAN_OR_EQUALS = "le";    
  public static final String GREATER_THAN = "gt";    
  public static final String GREATER_THAN_OR_EQUALS = "ge";
 
  // character search string operations
  public static final String CONTAINS =  "contains";  
  public static final String NOT_CONTAINS =  "notContains";  
  public static final String CONTAINS_IGNORE_CASE =  "containsIgnoreCase";  
  public static final String NOT_CONTAINS_IGNORE_CASE =  "notContainsIgnoreCase";  
    
  public static final String IS_CONTAINED_BY =  "isContainedBy";  
  public static final String IS_NOT_CONTAINED_BY =  "isNotContainedBy";  
  public static final String IS_CONTAINED_BY_IGNORE_CASE = "isContainedByIgnoreCase";   
  public static final String IS_NOT_CONTAINED_BY_IGNORE_CASE = "isNotContainedByIgnoreCase";

  public static final String STARTS_WITH =  "startsWith";  
  public static final String NOT_STARTS_WITH =  "notStartsWith";  
  public static final String STARTS_WITH_IGNORE_CASE =  "startsWithIgnoreCase";  
  public static final String NOT_STARTS_WITH_IGNORE_CASE =  "notStartsWithIgnoreCase";  

  public static final String IS_AT_START_OF =  "isAtStartOf";  
  public static final String IS_NOT_AT_START_OF =  "isNotAtStartOf";  
  public static final String IS_AT_START_OF_IGNORE_CASE = "isAtStartOfIgnoreCase";  
  public static final String IS_NOT_AT_START_OF_IGNORE_CASE = "isNotAtStartOfIgnoreCase";
  
  public static final String ENDS_WITH =  "endsWith";  
  public static final String NOT_ENDS_WITH =  "notEndsWith";  
  public static final String ENDS_WITH_IGNORE_CASE =  "endsWithIgnoreCase";  
  public static final String NOT_ENDS_WITH_IGNORE_CASE =  "notEndsWithIgnoreCase";  

  public static final String IS_AT_END_OF =  "isAtEndOf";  
  public static final String IS_NOT_AT_END_OF =  "isNotAtEndOf";  
  public static final String IS_AT_END_OF_IGNORE_CASE =  "isAtEndOfIgnoreCase";  
  public static final String IS_NOT_AT_END_OF_IGNORE_CASE =  "isNotAtEndOfIgnoreCase";  

  // containership operators
  public static final String INCLUDES =  "includes";  
  public static final String NOT_INCLUDES =  "notIncludes";  
  public static final String INCLUDES_ALL =  "includesAll";  
  public static final String NOT_INCLUDES_ALL =  "notIncludesAll";  
  public static final String INCLUDES_ANY =  "includesAny";  
  public static final String NOT_INCLUDES_ANY =  "notIncludesAny";  

  public static final String IS_ONE_OF =  "isOneOf";  
  public static final String IS_NOT_ONE_OF =  "isNotOneOf";  

  // betweenness operators
  public static final String IS_BETWEEN =  "isBetween";  
  public static final String IS_NOT_BETWEEN =  "isNotBetween";        
  
   

  // Resource keys
  private static final String NULL_OPERAND = "filterNullOperand";

  /**
   * Any string is accepted here; the constants above only name known operators and are not
   * checked.
   */
  private String mOperator;
  private String mConstruct;
  /**
   * Operands keep insertion order and never hold null, since every add path rejects it.
   */
  private List mOperands = new ArrayList(2); 
   
  
  /**
   * equals and hashCode call methods on the operator, so a filter is expected to have one set
   * before being compared or hashed.
   */
  public void setOperator(String pOperator) 
  { mOperator = pOperator; }   

  public String getOperator() 
  { return mOperator; }
  

  /**
   * Set identifier to a process resource matching the source construct
   * that this Filter was extracted from, if any.
   * @param pConstruct  An identifier for the source construct
   */
  public void setConstruct(String pConstruct) 
  { mConstruct = pConstruct; }
  /**
   * Returns an identifier for the source construct that this Filter was
   * extracted from.
   * @return source construct
   */
  public String getConstruct() 
  { return mConstruct; }
  
    
  /**
   * Instantiates a Filter with no operator and no operands
   */
  public Filter() 
  { }

  /**
   * Instantiates a Filter with given operator and no operands
   */
  public Filter(String pOperator) 
  { mOperator = pOperator; }

  /**
   * Instantiates a Filter with given operator and operands contained in pOperands
   * @param pOperator The operator
   * @param pOperands Operand expressions
   * @exception ProcessAPIException if null operands (array contents) are passed in
   */ 
  public Filter(String pOperator, Expression[] pOperands) 
    throws ProcessAPIException 
  {
    mOperator = pOperator;
    // A null array gives a filter with no operands. A null entry throws after the earlier entries
    // were added, so the filter is never constructed.
    if (pOperands != null) {
      for (int i = 0; i < pOperands.length; i++) {
        // Operands are added in array order through addOperand, so the null check applies to each
        // one.
        addOperand(pOperands[i]);
      }
    }
  }

  /**
   * Instantiates a Filter with given operator and operands contained in pOperands
   * @param pOperator The operator
   * @param pOperands Operand expressions
   * @exception ProcessAPIException if null operands (collection contents) are passed in
   */ 
  public Filter(String pOperator, Collection pOperands) 
    throws ProcessAPIException 
  {
    mOperator = pOperator;
    // A null collection gives a filter with no operands.
    if (pOperands != null) {
      for (Iterator iter = pOperands.iterator(); iter.hasNext(); ) {
        // Each element must be an Expression; any other type throws ClassCastException.
        addOperand((Expression)iter.next());
      }
    }
  }

  /**
   * Appends Expression to the sequence of operands for this Filter
   * @param pOperand to add
   * @exception ProcessAPIException caused by null operand
   */ 
  public void addOperand(Expression pOperand) throws ProcessAPIException 
  {
    if (pOperand == null) {
      // Rejecting null lets equals, hashCode and toString call methods on every operand.
      throw new ProcessAPIException(APIUtils.getResource(NULL_OPERAND));         
    }
    mOperands.add(pOperand);
  }

  /**
   * Inserts <code>pOperand</code> at <code>pIndex</code> into this 
   * Filter's sequence of operands.
   * @param pIndex Index at which new operand is to be inserted
   * @param pOperand Expression to add
   * @exception ProcessAPIException caused by null operand
   */ 
  public void addOperand(int pIndex, Expression pOperand) 
    throws ProcessAPIException 
  {
    if (pOperand == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_OPERAND));         
    }
    // An index outside 0..size makes the list throw IndexOutOfBoundsException.
    mOperands.add(pIndex, pOperand);
  }

  /**
   * @return the number of operands
   */
  public int getOperandCount() 
  { return mOperands.size(); }

  /**
   * Return the operand at <code>pIndex</code>.
   * @param pIndex Index of operand to return
   * @return the operand at <code>pIndex</code>
   */
  public Expression getOperand(int pIndex) 
  { return (Expression)mOperands.get(pIndex); }

  /**
   * Remove operand at <code>pIndex</code> in this Filter's sequence of  operands
   * @param pIndex Index of operand to remove
   * @return operand being removed
   */ 
  public Expression removeOperand(int pIndex) 
  { return (Expression)mOperands.remove(pIndex); }

  /**
   * Remove all operands from this filter
   */
  public void clearOperands() 
  { mOperands.clear(); }

 
  /**
   * Two filters are equal when operator and operands are equal. 
   */
  public boolean equals(Object pOther) 
  {
    if (pOther == this) return true;
    if (!(pOther instanceof Filter)) return false;
    Filter other = (Filter) pOther;
    String otherOperator = other.mOperator;
    List otherOperands = other.mOperands;
    // Operator and operands are compared in order; the construct identifier is ignored.
    return ((otherOperator.equals(mOperator)) &&
            otherOperands.equals(mOperands));
  }

  /**
   * Hash code is a prime calculated from operator name and operands.
   */
  public int hashCode()
  {
    int hash = 37;
    hash += mOperator.hashCode();
    // The hash is the seed plus the operator hash plus the list hash. For example, with no
    // operands the list adds 1, giving 38 plus the operator hash.
    hash += mOperands.hashCode();
    return hash;
  }

  /**
   * Return a string description of the Filter with operator and operands
   */
  public String toString() 
  { 
    StringBuffer sb = new StringBuffer();
    sb.append("Filter [");
    sb.append("operator=" + mOperator);
    sb.append(", operands= {");
    for (Iterator iter = mOperands.iterator(); iter.hasNext();) {
      // Each operand is printed with its own toString, separated by commas.
      sb.append(iter.next().toString());
      if (iter.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append("}");       
    // The construct is printed even when it is null.
    sb.append(", construct=" + mConstruct);
    sb.append("]");
    return sb.toString();     
  }

} 

  
/** ******************************************************************* DOCS **

  Class Filter

 Filter defines a boolean condition made of an operator and a list of
 operand expressions.
 <p>
 <b>Attributes:</b> None
 <p>
 <b>Components:</b> 0+ operand Expressions
 * **********************************************************************/
