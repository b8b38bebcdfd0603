/*
 * A filter that accepts exactly one operand, a constant whose value is a String, keeps that string
 * in mPMDLString, and evaluates to Filter.TRUE for any context.
 */
package atg.process.test;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;

/**
 * A test filter that stores its simple PMDL string
 * expression and always succeeds.
 */

public class TestFilter
  extends ExpressionFilter
{
    //-------------------------------------
    // class members
    //-------------------------------------

    /**
     * Class version string
     */
    public static String CLASS_VERSION = 
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/test/TestFilter.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**  PMDL string. */
    String mPMDLString;

    //-------------------------------------

    // documented in superclass
    public void initialize(String pOperator, Expression[] pOperands)
      throws ProcessException
    {
        // The superclass runs first, so it also receives operands that the checks below then
        // reject.
        super.initialize(pOperator, pOperands);

        // Null or any operand count other than one throws; two operands fail even if the first is
        // a valid string.
        if ((pOperands == null) || (pOperands.length != 1)) {
	    throw new ProcessException("TODO: no operands specified for " +
				       pOperator + " filter");
        }
        // Both canGetValue and getValue are given a null context, so only an operand that can be
        // valued without one passes.
        if (!pOperands[0].canGetValue(null)) {
	    throw new ProcessException("TODO: operand " + pOperands[0] +
				       " for " + pOperator + 
				       " filter is not a constant");
        }
	Object pmdl = pOperands[0].getValue(null);
        // A constant of another type, such as a number, is rejected here.
        if (!(pmdl instanceof String)) {
	    throw new ProcessException("TODO: operand " + pOperands[0] +
				       " for " + pOperator + 
				       " filter is not a PMDL string");
	}
	mPMDLString = (String) pmdl;
    }

    // documented in superclass
    public Filter evaluate(ProcessExecutionContext pContext)
      throws ProcessException
    {
        // The result depends neither on pContext nor on the stored string.
        return Filter.TRUE;
    }
}
