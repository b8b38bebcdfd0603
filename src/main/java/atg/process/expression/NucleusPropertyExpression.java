package atg.process.expression;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.Map;
import java.util.ResourceBundle;

/**
 *  This class is used to get a property value of a Nucleus component.
 *  <pre><code>
 *  String beanName = "/nucleus/componentName";
 *  String[] properties = {"propertyName"};
 *  Expression expression = new NucleusPropertyExpression (beanName, properties)
 *  </code></pre>
 *
 *  This code gets the propertyName property of the componentName component
 *  in the nucleus using the DynamicBeans class.
 *
 */

public class NucleusPropertyExpression
  extends PropertyExpression
  implements MutableExpression
{
  //-------------------------------------
  /** Class version string */

	public static String CLASS_VERSION =
	   "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/NucleusPropertyExpression.java#2 $$Change: 651448 $";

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
  static final String TO_STRING_PREFIX = "nucleus:"; //$NON-NLS-1$

  //-------------------------------------
  // Property: beanName
  //-------------------------------------
  /** The path to the component on which this property (value) exists */
  String mBeanName;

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
   *  Creates a NucleusPropertyExpression
   *
   *  @param pBeanName The absolute path to the component on which the property exists
   *  @param pPropertyNames The property path to retrieve of this component
   */
  public NucleusPropertyExpression (String pBeanName, String[] pPropertyNames)
  {
    // The bean path and property name are split the same way as the names given. A single name
    // leaves mBeanPath null, and an empty array throws ArrayIndexOutOfBoundsException at the
    // last-name index.
    super (pPropertyNames);
    mBeanName = pBeanName;

    // Gather bean path & property name
    if (pPropertyNames == null) {
      return;
    }
    if (pPropertyNames.length > 1) {
      mBeanPath = removeFromPath (0, 1, getPropertyPath());
    }
    mProperty = pPropertyNames[pPropertyNames.length - 1];
  }

 //-------------------------------------
  /** Checks if a getValue call will succeed with the passed in context. */
  public boolean canGetValue (ProcessExecutionContext pContext)
  {
    // The context is required because the component is resolved through pContext.resolveName.
    if (pContext == null)
      return false;

    return true;
  }

  /**
   * Returns the value of the property pointed to by this expression.
   * It uses the DynamicBeans class in order to determine the value.
   *
   * @return the value of the property pointed to by this expression.
   * @exception ProcessException if there is any problem finding the property specified.
   */
  public Object getValue (ProcessExecutionContext pContext) throws ProcessException
  {
    if (! canGetValue (pContext)) {
      Object[] lArgs = {this, pContext};
      throw new ProcessException (ResourceUtils.getMsgResource ("expressionCantGetValue", //$NON-NLS-1$
                                                                MY_RESOURCE_NAME, sResourceBundle,
                                                                lArgs));
    }
    
    // An unresolved component is an error, not a null value.
    Object bean = pContext.resolveName (mBeanName);
    if (bean == null) {
      Object[] lArgs = {mBeanName};
      throw new ProcessException (ResourceUtils.getMsgResource
				  ("nucleusPropertyExpressionBeanPathResolvedToNull", //$NON-NLS-1$
				   MY_RESOURCE_NAME, sResourceBundle, lArgs));
    }
    
    String lPropertyPath = getPropertyPath ();
    if (lPropertyPath == null) {
      // With no property path, the component itself is the value.
      return bean;
    }

    try {
      return DynamicBeans.getSubPropertyValue (bean, lPropertyPath);
    } catch (PropertyNotFoundException exc) {
      throw new ProcessException (exc);
    }
  }

  //-------------------------------------
  /** Modify the value of a property */
  public void modifyValue (ProcessExecutionContext pContext, int pOperator, Object pModifierValue)
       throws ProcessException
  {
    if (! canGetValue (pContext)) {
      Object[] lArgs = {this, pContext};
      throw new ProcessException (ResourceUtils.getMsgResource ("expressionCantModifyValue", //$NON-NLS-1$
                                                                MY_RESOURCE_NAME, sResourceBundle,
                                                                lArgs));
    }

    // A null component is not rejected here; it is reported by the lBean check below.
    Object lTopBean = pContext.resolveName (mBeanName);

    Object lBean = null;
    if (mBeanPath == null) {
      lBean = lTopBean;
    }
    else if (lTopBean != null) {
      // Get our bean and property name
      try {
        lBean = DynamicBeans.getSubPropertyValue (lTopBean, mBeanPath);
      } catch (PropertyNotFoundException exc) {
        throw new ProcessException (exc.toString(), exc);
      }
    }

    if (lBean == null) {
      // When the component resolved, the message names the component path joined with the bean
      // path. Otherwise only the component path is named.
      Object[] lArgs = {lTopBean == null ? mBeanName : prependToPath (mBeanName, mBeanPath)};
      throw new ProcessException (ResourceUtils.getMsgResource
                                  ("nucleusPropertyExpressionBeanPathResolvedToNull", //$NON-NLS-1$
                                   MY_RESOURCE_NAME, sResourceBundle, lArgs));
    }

    if (mProperty == null) {
      Object[] lArgs = {lBean.toString(), prependToPath (mBeanName, mBeanPath)};
      throw new ProcessException (ResourceUtils.getMsgResource
                                  ("nucleusPropertyExpressionNullProperty", //$NON-NLS-1$
				   MY_RESOURCE_NAME, sResourceBundle, lArgs));
    }

    DynamicPropertyDescriptor property = null;
    try {
      property = DynamicBeans.getPropertyDescriptor (lBean, mProperty);
      // When lBean is a Map and no descriptor is found, one is requested from ExpressionUtils
      // using the component and bean path, so a map entry can still be modified.
      if (property == null) {
        // Now we try to find the property in case lBean is a java.util.Map
        if (lBean instanceof Map) {
          property = ExpressionUtils.getPropertyDescriptorForMapProperty
            (lTopBean, mBeanPath, mProperty);
        }
      }
      if (property == null) {
        Object[] lArgs = {mProperty, lBean.toString(),
                            prependToPath (mBeanName, mBeanPath)};
        throw new ProcessException (ResourceUtils.getMsgResource
                                    ("nucleusPropertyExpressionInvalidProperty", //$NON-NLS-1$
				     MY_RESOURCE_NAME, sResourceBundle, lArgs));
      }
    } catch (IntrospectionException exc) {
      throw new ProcessException (exc.toString(), exc);
    }
    
    // Read, compute and write run under the bean's lock, so concurrent modifyValue calls on the
    // same component bean cannot lose updates.
    synchronized (lBean) {
      // Get the current value of the property
      Object lValue = null;
      try {
        lValue = DynamicBeans.getPropertyValue (lBean, mProperty);
      } catch (PropertyNotFoundException exc) {
        Object[] lArgs = {mProperty, lBean.toString(),
                          prependToPath (mBeanName, mBeanPath)};
        throw new ProcessException (ResourceUtils.getMsgResource
                                    ("nucleusPropertyExpressionInvalidProperty", //$NON-NLS-1$
				     MY_RESOURCE_NAME, sResourceBundle, lArgs), exc);
      }

      // Calculate if it needs to be modified at this level and if
      // possible: what the new value should be
      Object lModifiedValue = null;
      // The full property path is passed. The "__not_modified" check below compares references,
      // which matches only the interned literal.
      lModifiedValue = ExpressionUtils.calculateModifiedValue
        (lValue, pModifierValue, pOperator, property, getPropertyPath());

      // Only bother with the actual modification process if it needs
      // to be done at this level
      if (lModifiedValue != "__not_modified") { //$NON-NLS-1$
        // Set the property to the new value
        try {
          DynamicBeans.setPropertyValue (lBean, mProperty, lModifiedValue);
        } catch (PropertyNotFoundException exc) {
          Object[] lArgs = {mProperty, lBean.toString(),
                            prependToPath (mBeanName, mBeanPath)};
          throw new ProcessException (ResourceUtils.getMsgResource
                                      ("nucleusPropertyExpressionInvalidProperty", //$NON-NLS-1$
				       MY_RESOURCE_NAME, sResourceBundle, lArgs),
				      exc);
        }
      }                      // Need to modify this level
    }                          // Synchronized on bean
  }

  //------------------------------
  @Override
  public boolean equals (Object pObject)
  {
    if (! super.equals (pObject)) {
      return false;
    }

    // The cast below relies on super.equals having returned false for objects of any other class.
    NucleusPropertyExpression other = (NucleusPropertyExpression) pObject;

    // Expressions on different components are unequal even when their property paths match.
    return mBeanName.equals (other.mBeanName);
  }

  //------------------------------
  @Override
  public String toString()
  {
    return TO_STRING_PREFIX +
           prependToPath (mBeanName, getPropertyPath());
  }

  
}  // class NucleusPropertyExpression
