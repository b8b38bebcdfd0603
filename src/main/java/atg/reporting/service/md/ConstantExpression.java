package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;

import java.io.Serializable;

//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
/**
 * This class models a constant expression.
 */

public class ConstantExpression implements Expression, Serializable
 {

//---------------------------------------------------------------------------------
// Class memebers
//---------------------------------------------------------------------------------

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
               "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/ConstantExpression.java#2 $$Change: 651448 $";

    /**
     * Used during serialization to ensure binary compatibility.
     */

    static final long serialVersionUID = 5284664475979569020L;

    /**
     * Stores the constant expression.
     */

    Object mValue;

//---------------------------------------------------------------------------------
// Label properties
//---------------------------------------------------------------------------------

    /**
     * Sets the value of this constant expression.
     */

    protected void setValue (Object pValue)
       {
        // This is protected, so subclasses can replace the constant after construction.
        mValue = pValue;
       }

    /**
     * Returns the value of this constant expression.
     */

    public Object getValue ()
       {
        return mValue;
       }

    /**
     * Returns the type associated with this expression.
     */

    public Class getType ()
       {
        // The type is the runtime class of the value, e.g. Integer 5 gives Integer.class. A null
        // constant makes this throw NullPointerException.
        return mValue.getClass();
       }

    /**
     * Returns the number of terms in this expression.
     */

    public int getNumTerms ()
       {
        // A constant is a leaf expression with no terms.
        return 0;
       }

//---------------------------------------------------------------------------------
// Constructors
//---------------------------------------------------------------------------------

    /**
     * Creates a new constant expression.
     */

    public ConstantExpression (Object pConstant) throws MDException
       {
        // The constant is not checked, and MDException is declared but not thrown here.
        setValue(pConstant);
       }

//---------------------------------------------------------------------------------
// Operators
//---------------------------------------------------------------------------------

   /**
    * Returns the term at the specified index.
    */

    public Expression getTerm (int pTermIndx) throws MDException
       {
        // Every index returns null, consistent with a count of zero terms.
        return null;
       }

//---------------------------------------------------------------------------------
// Diagnostic methods
//---------------------------------------------------------------------------------

   /**
    * Returns the constant.
    */

    public String toString ()
       {
        // This prints the value's own text without quoting, e.g. the string abc prints as abc. A
        // null value throws NullPointerException.
        return getValue().toString();
       }
 }
