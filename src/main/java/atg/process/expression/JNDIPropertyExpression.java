package atg.process.expression;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;

import java.beans.IntrospectionException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *  This class is used to get a property value in a bean looked up in JNDI.  Following is an example of how to
 *  create one.
 *
 *  <pre><code>
 *  URL    = "java:comp/env/request";
 *  String[] properties = {"servlet", "context", "dyna-serverName"};
 *
 *  Expression expression = new JNDIPropertyExpression (URL, properties)
 *  </code></pre>
 *
 *  This code gets the dyna-serverName property of the attribute servlet.context on the current request object.
 *  Lookup is done using InitialContext.lookup().
 *
 */

public class JNDIPropertyExpression
	extends PropertyExpression
	implements MutableExpression
{
  //-------------------------------------
  /** Class version string */

	public static String CLASS_VERSION =
	   "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/JNDIPropertyExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: Resource bundle
  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources"; //$NON-NLS-1$
  /** Resource bundle */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Property: Static vars
  //-------------------------------------
  /** String that prepends this class to toString() */
  static final String TO_STRING_PREFIX = "jndi:"; //$NON-NLS-1$

  //-------------------------------------
  // Property: URL
  //-------------------------------------
  /** URL */
  String mURL;

  //-------------------------------------
  // Property: BeanPath (calculated)
  //-------------------------------------
  /** Path to the bean that is to be modified */
  String mBeanPath = null;

  //-------------------------------------
  // Property: Property name (calculated)
  //-------------------------------------
  /** Property name */
  String mProperty = null;
  
  //-------------------------------------
  /**
   *  Creates a JNDIPropertyExpression
   *
   *  @param pURL The JNDI URL of the bean holding the property
   *  @param pPropertyNames The property path to retrieve
   */
  public JNDIPropertyExpression(String pURL, String[] pPropertyNames) {
    // With two or more names, the last one becomes mProperty and a bean path is kept for the rest.
    // For example, {"servlet", "context", "dyna-serverName"} gives mProperty "dyna-serverName".
    // With a single name, mBeanPath stays null and modifyValue sets the property directly on the
    // looked-up object.
    super (pPropertyNames);
    mURL = pURL;

    // Gather bean path & property name
    if (pPropertyNames == null) {
      // With null names, mBeanPath and mProperty both stay null, so modifyValue fails with the
      // null-property message once the URL resolves.
      return;
    }
    if (pPropertyNames.length > 1) {
      mBeanPath = removeFromPath (0, 1, getPropertyPath());
    }
    // At least one name is required, because an empty array makes this index -1 and throws
    // ArrayIndexOutOfBoundsException.
    mProperty = pPropertyNames[pPropertyNames.length - 1];
    
  }

  /** Checks if a getValue call will succeed with the passed in context. */
  public boolean canGetValue (ProcessExecutionContext pContext) {
    // The lookup does not read the context, so a non-null context is the only requirement.
    return pContext != null;
  }

  /**
   * Returns the value of the property pointed to by this expression.
   * It uses the DynamicBeans class in order to determine the value.
   *
   * @return the value of the property pointed to by this expression.
   * @exception ProcessException if there is any problem finding the property specified.
   */
  public Object getValue (ProcessExecutionContext pContext) throws ProcessException {
    if (! canGetValue (pContext)) {
      Object[] lArgs = {this, pContext};
      throw new ProcessException (ResourceUtils.getMsgResource ("expressionCantGetValue", //$NON-NLS-1$
                                                                MY_RESOURCE_NAME, sResourceBundle,
                                                                lArgs));
    }

    Object lURLObject;
    try {
      // A NamingException is wrapped with the URL in the message. A successful lookup that returns
      // null is reported separately below.
      lURLObject = lookup(mURL);
    } catch (NamingException exc) {
      Object[] args = {mURL};
      throw new ProcessException(
        ResourceUtils.getMsgResource("jndiPropertyExpressionErrorResolvingURL", //$NON-NLS-1$
                                     MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
    if (lURLObject == null) {
      Object[] args = {mURL};
      throw new ProcessException(
        ResourceUtils.getMsgResource("jndiPropertyExpressionURLResolvedToNull", //$NON-NLS-1$
                                     MY_RESOURCE_NAME, sResourceBundle, args));
    }
    
    String path = getPropertyPath ();
    // With no property path, the looked-up object itself is the value.
    if (path == null) {
      return lURLObject;
    }
    try {
      return DynamicBeans.getSubPropertyValue (lURLObject, path);
    } catch (PropertyNotFoundException exc) {
      throw new ProcessException (exc);
    }
  }

  /** Modify the value of a property */
  public void modifyValue (ProcessExecutionContext pContext, int pOperator, Object pModifierValue)
      throws ProcessException {
    if (! canGetValue (pContext)) {
      Object[] lArgs = {this, pContext};
      throw new ProcessException (ResourceUtils.getMsgResource ("expressionCantModifyValue", //$NON-NLS-1$
                                                                MY_RESOURCE_NAME, sResourceBundle,
                                                                lArgs));
    }

    Object lTopBean;
    // Get the top level bean
    try {
      lTopBean = lookup(mURL);
    } catch (NamingException exc) {
      Object[] args = {mURL};
      throw new ProcessException(
        ResourceUtils.getMsgResource("jndiPropertyExpressionErrorResolvingURL", //$NON-NLS-1$
                                     MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }
    if (lTopBean == null) {
      Object[] args = {mURL};
      throw new ProcessException(
        ResourceUtils.getMsgResource("jndiPropertyExpressionURLResolvedToNull", //$NON-NLS-1$
                                     MY_RESOURCE_NAME, sResourceBundle, args));
    }

    Object lBean = null;
    // A null bean path means the property lives on the looked-up object itself.
    if (mBeanPath == null) {
      lBean = lTopBean;
    } else {
      // Get our bean and property name
      try {
        lBean = DynamicBeans.getSubPropertyValue (lTopBean, mBeanPath);
      } catch (PropertyNotFoundException exc) {
        throw new ProcessException (exc.toString(), exc);
      }
    }

    // An intermediate property on the bean path may resolve to null. That is reported here rather
    // than failing later on lBean.toString().
    if (lBean == null) {
      Object[] lArgs = {mBeanPath, mURL};
      throw new ProcessException (ResourceUtils.getMsgResource
                                  ("jndiPropertyExpressionBeanPathResolvedToNull", //$NON-NLS-1$
                                   MY_RESOURCE_NAME, sResourceBundle, lArgs));
    }
    if (mProperty == null) {
      Object[] lArgs = {lBean.toString(), mURL};
      throw new ProcessException (ResourceUtils.getMsgResource
                                  ("jndiPropertyExpressionNullProperty", //$NON-NLS-1$
                                   MY_RESOURCE_NAME, sResourceBundle, lArgs));
    }

    DynamicPropertyDescriptor property = null;
    try {
      property = DynamicBeans.getPropertyDescriptor (lBean, mProperty);
      // When lBean is a Map and no descriptor is found, one is requested from ExpressionUtils
      // using the top bean and bean path, so a map entry can still be modified.
      if (property == null) {
        // Now we try to find the property in case lBean is a java.util.Map
        if (lBean instanceof Map) {
          property = ExpressionUtils.getPropertyDescriptorForMapProperty
            (lTopBean, mBeanPath, mProperty);
        }
      }
      if (property == null) {
        Object[] lArgs = {mProperty, lBean.toString(), mURL, mBeanPath};
        throw new ProcessException (ResourceUtils.getMsgResource
                                    ("jndiPropertyExpressionInvalidProperty", //$NON-NLS-1$
                                     MY_RESOURCE_NAME, sResourceBundle, lArgs));
      }
    } catch (IntrospectionException exc) {
      throw new ProcessException (exc.toString(), exc);
    }

    // Read, compute and write happen under the bean's lock. Concurrent modifyValue calls on the
    // same bean therefore cannot lose each other's update. Code that writes the bean without this
    // lock can still interleave.
    synchronized (lBean) {
      // Get the current value of the property
      Object lValue = null;
      try {
        lValue = DynamicBeans.getPropertyValue (lBean, mProperty);
      } catch (PropertyNotFoundException exc) {
        Object[] lArgs = {mProperty, lBean.toString(), mURL, mBeanPath};
        throw new ProcessException (ResourceUtils.getMsgResource
                                    ("jndiPropertyExpressionInvalidProperty", //$NON-NLS-1$
                                     MY_RESOURCE_NAME, sResourceBundle, lArgs),
                                    exc);
      }

      // Calculate if it needs to be modified at this level and if
      // possible: what the new value should be
      Object lModifiedValue = null;
      // The full property path is passed, not just mProperty. The reference comparison with
      // "__not_modified" below works only for the interned literal, since Java interns equal
      // string literals across classes; an equal string built at run time would be written as a
      // value.
      lModifiedValue = ExpressionUtils.calculateModifiedValue (lValue, pModifierValue,
                                                               pOperator, property,
                                                               getPropertyPath());

      // Only bother with the actual modification process if it needs
      // to be done at this level
      if (lModifiedValue != "__not_modified") { //$NON-NLS-1$
        // Set the property to the new value
        try {
          DynamicBeans.setPropertyValue (lBean, mProperty, lModifiedValue);
        } catch (PropertyNotFoundException exc) {
          Object[] lArgs = {mProperty, lBean.toString(), mURL, mBeanPath};
          throw new ProcessException (ResourceUtils.getMsgResource
                                      ("jndiPropertyExpressionInvalidProperty", //$NON-NLS-1$
                                       MY_RESOURCE_NAME, sResourceBundle, lArgs),
                                      exc);
        }
      }             // Need to modify this level
    }             // Synchronized on bean
  }

  //------------------------------
  @Override
  public boolean equals (Object pObject) {
    // The cast below relies on super.equals having returned false for objects of any other class.
    if (! super.equals (pObject))
      return false;

    JNDIPropertyExpression other = (JNDIPropertyExpression) pObject;

    // Two expressions with the same property path but different URLs are not equal.
    return mURL.equals (other.mURL);
  }

  //------------------------------
  @Override
  public String toString() {
    return TO_STRING_PREFIX +
           prependToPath (mURL, getPropertyPath());
  }

  /**
   * Do a lookup of the passed in String.  Also looks up JNDI paths used for dynamo request, profile and response.
   * This will return the right thing on dynamo ServletContexts.
   * @param pURL The url to do the lookup on.
   */
  public Object lookup(String pURL)
    throws NamingException
  {
    // These three paths are answered by ServletUtil instead of JNDI, so they yield the current
    // request, profile and response. A null pURL throws NullPointerException here.
    if (pURL.compareTo(ServletUtil.JNDI_PATH_REQUEST) == 0)
      return ServletUtil.getCurrentRequest();
    else if (pURL.compareTo(ServletUtil.JNDI_PATH_PROFILE) == 0)
      return ServletUtil.getCurrentUserProfile();
    else if (pURL.compareTo(ServletUtil.JNDI_PATH_RESPONSE) == 0)
      return ServletUtil.getCurrentResponse();

    // A new InitialContext is created on every call to lookup.
    InitialContext ctx = new InitialContext();
    try {
      return ctx.lookup(pURL);
    } finally {
      try {
        ctx.close();
      } catch (NamingException exc) {
        // ignore errors while closing the context
      }
    }
  }
  

  
}  // class JNDIPropertyExpression
