/*
 * An action that requires a String and an Integer parameter at initialization, then on each
 * execution prints the context's process instance, subject, message, request and response to
 * standard output, followed by both parameter values; executeAction reads the values back with
 * getParameterValue under the same names passed to storeRequiredParameter in initialize.
 */
package atg.process.test;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionImpl;

import java.util.Map;

/**
 * A test action that merely prints out some diagnostic
 * information when it executes.
 */

public class TestAction
  extends ActionImpl 
{
    //-------------------------------------
    // class members
    //-------------------------------------

    /**
     * Class version string
     */
    public static String CLASS_VERSION = 
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/test/TestAction.java#2 $$Change: 651448 $";

    /**
     * String parameter name
     */
    public static final String PARAM_TEST_STRING = "testString";

    /**
     * Integer parameter name
     */
    public static final String PARAM_TEST_INTEGER = "testInteger";

    //-------------------------------------

    // documented in superclass
    public void initialize(Map pParameters)
      throws ProcessException
    {
        // Both parameters are stored as required, each with the type it must have, under the
        // public constant names.
        storeRequiredParameter(pParameters, PARAM_TEST_STRING, String.class);
        storeRequiredParameter(pParameters, PARAM_TEST_INTEGER, Integer.class);
    }
    
    // documented in superclass
    protected void executeAction(ProcessExecutionContext pContext)
      throws ProcessException
    {
        System.out.println("process instance = " + 
                           pContext.getProcessInstance());

        System.out.println("subject = " + pContext.getSubject());
        System.out.println("message = " + pContext.getMessage());
        System.out.println("request = " + pContext.getRequest());
        System.out.println("response = " + pContext.getResponse());
    
        // The casts rely on the types given at initialization: String for testString and Integer
        // for testInteger.
        String stringValue = 
            (String) getParameterValue(PARAM_TEST_STRING, pContext);

        Integer integerValue = 
            (Integer) getParameterValue(PARAM_TEST_INTEGER, pContext);

        System.out.println("string value = " + stringValue);
        System.out.println("integer value = " + integerValue);
    }
}
