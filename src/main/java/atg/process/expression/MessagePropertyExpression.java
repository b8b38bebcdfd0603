package atg.process.expression;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.multisite.annotation.SiteId;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 *  This class is used to get a property from a message associated with an ProcessExecutionContext.
 *
 *  <pre><code>
 *  String[] properties = {"messageOID", "id"};
 *
 *  Expression expression = new MessagePropertyExpression (properties)
 *  </code></pre>
 *
 *  This code gets the messageOID id property from the context's message.
 *
 *  <pre><code>
 *  String[] properties = {"messageOID"};
 *
 *  Expression expression = new MessagePropertyExpression (properties)
 *  </code></pre>
 *
 *  This code gets the messageOID.  If it is a RepositoryItem and the message property is annotated
 *  with SiteId, the repository id is returned.
 *
 */

public class MessagePropertyExpression
	extends PropertyExpression
{
  //-------------------------------------
  /** Class version string */

	public static String CLASS_VERSION =
	   "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/MessagePropertyExpression.java#2 $$Change: 651448 $";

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
  static final String TO_STRING_PREFIX = "message:"; //$NON-NLS-1$

  //-------------------------------------
  /**
   *  Creates a MessagePropertyExpression
   *
   *  @param pPropertyNames The property path to retrieve
   */
  public MessagePropertyExpression(String[] pPropertyNames) {
    // With an empty path, only the message itself is looked up.
    super (pPropertyNames);
  }

  //-------------------------------------
  /** Checks if a getValue call will succeed with the passed in context. */
  public boolean canGetValue (ProcessExecutionContext pContext) {
    if (pContext == null)
      return false;
    // A context without a message cannot be evaluated, and getValue throws in that case.
    return pContext.getMessage() != null;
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
    
    try
    {
      Object message = pContext.getMessage();
      
      // First look for property name on message to see if it is annotated
      Set<String> propertyNames = null;
      
      try
      {
        // If introspection fails, propertyNames stays null and only the plain lookup at the end
        // runs.
        propertyNames = DynamicBeans.getPropertiesWithAnnotation 
           (message, SiteId.class);
      }
      catch (IntrospectionException iex)
      {
        // No annotated properties; fall through to the plain lookup
      }
     
      if(propertyNames != null)
      {
        // A match requires the whole property path to equal an annotated property name. For
        // example, {"messageOID"} can match, and a longer path uses the plain lookup.
        for(String annotatedPropName : propertyNames)
        {
          // If the property is annotated
          if(annotatedPropName != null && 
             annotatedPropName.equals(getPropertyPath()))
          {
             Object item = DynamicBeans.getSubPropertyValue
                           (message, getPropertyPath());
             // Only a RepositoryItem is reduced to its repository id. Any other annotated value,
             // including null, is returned by the plain lookup below.
             if(item != null && RepositoryItem.class.isAssignableFrom(item.getClass()))
             {
               return ((RepositoryItem)item).getRepositoryId();
             }
          }
        }       
      }
      
      return DynamicBeans.getSubPropertyValue (message, getPropertyPath());
      
    } catch (PropertyNotFoundException exc) {
      // A missing property on the message surfaces as a ProcessException.
      throw new ProcessException (exc);
    }
  }

  //------------------------------
  @Override
  public String toString() {
    return TO_STRING_PREFIX +
           getPropertyPath();
  }

  
}  // class MessagePropertyExpression
