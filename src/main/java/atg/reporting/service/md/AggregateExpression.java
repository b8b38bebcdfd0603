package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;

import java.io.Serializable;

//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
/**
 * This class models an aggregate expression which appears in the projection set
 * and can be one of the following:
 * <ul>
 * <li> count( n )
 * <li> sum( n )
 * <li> avg( n )
 * <li> min( n )
 * <li> max( n )
 * </ul>
 * where n is an expression such as a column or a computation.
 */

public class AggregateExpression implements Expression, Serializable
 {
//---------------------------------------------------------------------------------
// Class memebers
//---------------------------------------------------------------------------------

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
               "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/AggregateExpression.java#2 $$Change: 651448 $";

    /**
     * Used during serialization to ensure binary compatibility.
     */

    static final long serialVersionUID = -5846843772023337952L;

    /**
     * Stores the type of this aggregate.
     */

    Object mValue;

//---------------------------------------------------------------------------------
// Label properties
//---------------------------------------------------------------------------------

    /**
     * Sets the type of this aggregate.
     */

    public void setValue (Object pValue)
       {
        mValue = pValue;
       }

    /**
     * Returns the type of this aggregate.
     */

    public Object getValue ()
       {
        return mValue;
       }

    /**
     * Returns the type associated with this aggregate.
     */

    public Class getType ()
       {
        // The type is always Number, whatever the aggregate or the term, e.g. COUNT over a string
        // column still reports Number.
        return Number.class;
       }

    /**
     * Stores the expression we are aggregating.
     */

    Expression mTerm;

   /**
    * Sets the expression we are aggregating.
    */

    void setTerm (Expression pTerm)
       {
        // The term can be set only from within this package.
        mTerm = pTerm;
       }

    /**
     * Returns the expression we are aggregating.
     */

    Expression getTerm ()
       {
        return mTerm;
       }

    /**
     * Returns the number of terms in this expression.
     */

    public int getNumTerms ()
       {
        // There is exactly one term, reached at index 0.
        return 1;
       }

//---------------------------------------------------------------------------------
// Constructors
//---------------------------------------------------------------------------------

    /**
     * Creates a new aggregate expression.
     */

    public AggregateExpression (Object pValue, Expression pTerm) throws MDException
       {
        // Neither argument is checked, and MDException is declared but not thrown here.
        setValue(pValue);
        setTerm (pTerm);
       }

//---------------------------------------------------------------------------------
// Operators
//---------------------------------------------------------------------------------

   /**
    * Returns the term at the specified index.
    */

    public Expression getTerm (int pTermIndx) throws MDException
       {
        // Any other index, including a negative one, returns null rather than throwing.
        if (pTermIndx == 0)
            return getTerm();
        else
            return null;
       }

//---------------------------------------------------------------------------------
// Diagnostic methods
//---------------------------------------------------------------------------------

   /**
    * Returns a string representation of the aggregate.
    */

    public String toString ()
       {
        String aggregate;

        // The value must be a Number here. Another type raises ClassCastException and null raises
        // NullPointerException.
        switch (((Number)getValue()).intValue())
           {
            // Only codes 300 to 304 have names. Any other number prints as itself, e.g. 305 with
            // term x gives "305( x )".
            case 300: aggregate = "COUNT"; break;
            case 301: aggregate = "SUM";   break;
            case 302: aggregate = "AVG";   break;
            case 303: aggregate = "MIN";   break;
            case 304: aggregate = "MAX";   break;
            default: aggregate = getValue().toString();break;
            }

        // For example, value 301 with a term printing "price" gives "SUM( price )".
        return aggregate + "( " + getTerm() + " )";
       }
 }
