package atg.eai.framework.action;

import atg.beans.DynamicBeans;
import atg.eai.framework.EAIEnvelope;
import atg.eai.framework.EAIUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionImpl;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This action performs a local, non-remote invocation
 * of an arbitrary method on some arbitrary object.
 */
public abstract class InvokeMethod
  extends ActionImpl
{

  //-----------------------------------
  /**
   * Class version string
   */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/eai/framework/action/InvokeMethod.java#2 $$Change: 651448 $";


  //-------------------------------------
  /** The delimiter token to use when specifying comma-separated method arguments */
  public static final String METHOD_ARG_DELIMITER = ",";

  /** Constant used to indicate that the method to invoke should have no arguments */
  public static final Class[] EMPTY_TYPE_LIST = new Class[0];

  //-------------------------------------
  /**
   * Initialize this action's parameters
   */
  public void initialize(Map params)
    throws ProcessException
  {
    // Parameters
    storeRequiredParameter(params, "jndi", String.class);
    // The method name is resolved on the class of the object found under the jndi name, each time
    // the action executes.
    storeRequiredParameter(params, "method", String.class);
    storeOptionalParameter(params, "arguments", String.class);
  } // init


  //-------------------------------------
  protected void executeAction(ProcessExecutionContext pCtx)
    throws ProcessException
  {
    // Retrieve jndi, method name and arguments
    String jndiRef = (String)getParameterValue("jndi", pCtx);
    String methodName = (String)getParameterValue("method", pCtx);
    String args = (String)getParameterValue("arguments", pCtx);

    // Construct the list of arguments
    List argList = new Vector();
    if (args != null) {
      // StringTokenizer drops empty tokens and does not trim: "a,,b" yields "a" and "b", which
      // shifts positions, and "a, b" yields " b" as a property name.
      StringTokenizer tok = new StringTokenizer(args, METHOD_ARG_DELIMITER);
      while (tok.hasMoreTokens())
        argList.add(tok.nextToken());
    }

    // Get data, unwrapping only if necessary
    Object data = pCtx.getMessage();
    // Property lookups run against the envelope body, so wrapped and bare messages are handled
    // alike.
    if (data instanceof EAIEnvelope)
      data = ((EAIEnvelope)data).getBody();

    InitialContext ic = null;
    try {
      // Get the target of the method invocation
      ic = new InitialContext();
      Object target = ic.lookup(jndiRef);

      // Get the javabean method details: the public method (inherited ones too) of that name that
      // takes as many parameters as argument names are given.
      Method method = null;
      for (Method m : target.getClass().getMethods())
        if (m.getName().equals(methodName) && m.getParameterTypes().length == argList.size())
          method = m;
      if (method == null)
        throw new NoSuchMethodException(methodName + " with " + argList.size() + " parameters");
      Class[] argTypes = method.getParameterTypes();
      int argCount = argTypes.length;
      Object[] argValues = new Object[argCount];
      Object dataArg;
      Class dataType;
      String argName;
      for (int i=0; i < argCount; i++) {
        // Choose to assign null unless the following all holds true:
        // 1. There is a corresponding property to act as a source data for the argument.
        // 2. The data type for the property can be converted to the method type
        // 3. The method type is in the inheritance hierarchy for the property's data type
        argValues[i] = null;
        // Names map to parameters by position.
        if (i < argList.size()) {
          argName = argList.get(i).toString();
          dataArg = DynamicBeans.getPropertyValue(data, argName);
          // A null property value leaves this argument null.
          if (dataArg == null)
            continue;
          dataType = dataArg.getClass();

          // If required, attempt to convert the data to the type of the method argument
          if (!argTypes[i].equals(String.class) && dataType.equals(String.class))
            dataArg = EAIUtils.upgrade(dataArg.toString(), argTypes[i]);

          // If all clear, assign data to the arg
          if (argTypes[i].isAssignableFrom(dataArg.getClass()))
            argValues[i] = dataArg;
        }
      }

      // Invoke the target method
      invoke(method, target, argValues);

    } catch (Exception e) {
      // Lookup, reflection and invocation failures are logged and not rethrown, so the process
      // carries on.
      EAIUtils.logError(e);
    } finally {
      if (ic != null) {
        try {
          ic.close();
        } catch (NamingException ne) {
          EAIUtils.logError(ne);
        }
      }
    }
  } // executeAction


  //------------------------------------
  /**
   * This callback method enables subclasses to do their own thing with the
   * established method, target, and argument list.
   */
  public abstract void invoke(Method pMethod, Object pTarget, Object[] pArgs) throws Exception;

}
