package atg.eai.framework.action;

import java.lang.reflect.Method;

/**
 * This implementation of the InvokeMethod abstract class performs the
 * basic implementation for local method invocation.
 */
public class InvokeMethodImpl
  extends InvokeMethod
{

  //-----------------------------------
  /**
   * Class version string
   */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/eai/framework/action/InvokeMethodImpl.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Invoke the given method
   */
  public void invoke(Method pMethod, Object pTarget, Object[] pArgs)
    throws Exception
  {
    // Exceptions thrown by the target method arrive wrapped in InvocationTargetException;
    // InvokeMethod.executeAction logs them and does not rethrow.
    pMethod.invoke(pTarget, pArgs);
  } // invoke


}
