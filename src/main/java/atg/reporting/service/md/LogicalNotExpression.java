package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;

import java.io.Serializable;

 /**
  * This class represents a logical NOT <code>Expression</code>.
  *
  * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/LogicalNotExpression.java#2 $$Change: 651448 $
  */
public class LogicalNotExpression
   implements Expression, Serializable
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/LogicalNotExpression.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // Serial version
  //---------------------------------------------------------------------
  static final long serialVersionUID = -3070611981009727045L;
  /**
    * Value
    **/
   Object mValue;
   /**
    * The operand is kept as Object, but getTerm casts it to Expression. It must therefore be an
    * Expression, or null, for getTerm to work.
    */
   void setValue(Object pValue) { mValue = pValue; }
   /**
    * Returns the negated expression.
    *
    * @return The negated expression.
    **/
   public Object getValue() { return mValue; }

  /**
   * Gets the data type bound to this expression.
   *
   * @return The data type bound to this expression.
   **/
  public java.lang.Class getType() { return Boolean.class; }

  /**
    * Returns the number of terms in this expression.
    *
    * @return The number of terms in this expression.
   */
   public int getNumTerms() { return 1; }

   //---------------------------------------------------------------------
   // constructor
   /**
    * Creates a <code>LogicalNotExpression</code> bound to the specified expression.
    * @param pValue the boolean expression.
    **/
   public LogicalNotExpression(Object pValue) throws MDException {
     // The operand is not checked. A null operand is stored and prints as NOT( null ).
     setValue(pValue);
   }

   /**
    * Returns the single term of this <code>LogicalNotExpression</code>,
    * whatever index is supplied.
    * @param pTermIndx index of the term to get.
    * @throws <code>MDException</code> if there is no term at the specified index.
    **/
   public Expression getTerm(int pTermIndx) throws MDException {
     // The index is ignored, so 0, 1 and -5 all return the same single operand.
     return (Expression)getValue();
   }

  /**
   * Returns a string representation of this <code>LogicalNotExpression</code>.
   *
   * @return A string representing this expression.
   **/
  public String toString() {
    // The operand's own toString supplies the inner text, so NOT over an AND prints as NOT( ( a )
    // AND ( b ) ).
    return "NOT( " + getValue() + " )";
  }

}   // end of class
