package atg.process.expression;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.process.ProcessConstants;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;

/**
 *
 * This Expression calculates values based on
 * ProcessExecutionContext.getSubject().
 * It is used to obtain and modify data resident in the subject
 * RepositoryItem of a process instance, identified by a property path.
 *
 **/

public class SubjectPropertyExpression extends PropertyExpression
  implements SubjectExpression, MutableExpression,
  QueryableExpression, ProcessConstants
{
  //-------------------------------------
  /** The Class Version */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/SubjectPropertyExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  /*
   * Name of the resource bundle holding the messages
   **/
  final static String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  //-------------------------------------
  /*
   * A pre-loaded, localized instance of MessageResources
   **/
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());

  //-------------------------------------
  /**
   * String prefix used for toString()
   **/
  final static String TO_STRING_PREFIX = "subject:";

  //-------------------------------------

  /**
   * Creates a new SubjectPropertyExpression.
   **/
  public SubjectPropertyExpression ()
  {
    super ();
  }

  //-------------------------------------

  /**
   * Creates a new SubjectPropertyExpression.
   * @param pPropertyNames property names identifying the subject property
   **/
  public SubjectPropertyExpression (String[] pPropertyNames)
  {
    super (pPropertyNames);
  }

  //-------------------------------------
  //
  // SubjectExpression implementation
  //
  //-------------------------------------

  /**
   * This method takes an array of String property names,
   * identifying a property in the subject of a process.
   * @param pPropertyNames
   * @exception ProcessException if there was an error.
   **/
  public void initialize (String[] pPropertyNames)
    throws ProcessException
  {
    // Replaces the names and clears the cached path, so the next getPropertyPath rebuilds it.
    setPropertyNames (pPropertyNames);
  }

  //-------------------------------------
  //
  // Expression implementation
  //
  //-------------------------------------

  /**
   * This method can be called before {@link #getValue(ProcessExecutionContext)}
   * is called; it returns true if Expression can be evaluated to a value
   * in the passed-in ProcessExecutionContext. This hook allows Expressions
   * to be evaluated in some contexts where they are appropriate, but
   * others where they aren't.
   * @param pContext Current process context
   * @return <code>true</code> if the subject is not <code>null</code>
   */
  public boolean canGetValue (ProcessExecutionContext pContext)
  {
    // Needs both a context and a subject, because every value is read from or written to the
    // subject.
    return (pContext != null && pContext.getSubject() != null);
  }

  //-------------------------------------

  /**
   * Returns the value of the subject property specified by
   * {@link PropertyExpression#getPropertyPath()}.
   * @param pContext will be passed to {@link ProcessExecutionContext#getSubject()} by this method
   * @return <code>Object</code> the value
   * @exception ProcessException
   *	<ul>
   *	<li>if <code>pContext</code> is invalid or
   *	<li>the property does not exist
   *	</ul>
   */
  public Object getValue (ProcessExecutionContext pContext)
    throws ProcessException
  {
    // The message receives this expression and the context.
    if (!canGetValue (pContext))
    {
      Object[] args = { this, pContext };
      throw new ProcessException (ResourceUtils.getMsgResource ("expressionCantGetValue", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    try
    {
      RepositoryItem subject = pContext.getSubject();
      // The read resolves the whole dotted path in one call, while modifyValue walks the names one
      // at a time and may create missing subitems.
      return DynamicBeans.getSubPropertyValue (subject, getPropertyPath());
    }
    catch (PropertyNotFoundException exc)
    { throw new ProcessException (exc); }
  }

  //-------------------------------------
  //
  // MutableExpression implementation
  //
  //-------------------------------------

  /**
   * This method modifies the value of an item property in
   * the context of pContext.
   *
   * @param pContext supplies the subject whose property is modified
   * @param pOperator the operator used to modify the value.
   * @param pModifierValue the value used in the modification.
   * @exception ProcessException if there was an error.
   */
  public void modifyValue (ProcessExecutionContext pContext,
                           int pOperator, Object pModifierValue)
    throws ProcessException
  {
    if (!canGetValue (pContext))
    {
      Object[] args = { this, pContext };
      throw new ProcessException (ResourceUtils.getMsgResource ("expressionCantModifyValue", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    RepositoryItem subject = pContext.getSubject();
    // The inherited modifyValue fetches a persistent subject for update and saves it only when
    // something changed.
    modifyValue (subject, pOperator, pModifierValue);
  }

  //-------------------------------------
  //
  // QueryableExpression implementation
  //
  //-------------------------------------

  /**
   * Creates a QueryExpression from the data in this SubjectPropertyExpression
   * for a QueryBuilder associated with
   * a subject RepositoryItemDescriptor.
   * <br>If the property is known not to be queryable,
   * a null QueryExpression will be returned.
   *
   * @param pSubjectQueryBuilder {@link QueryBuilder} for subject RepositoryItemDescriptor
   * @return QueryExpression or null
   * @exception RepositoryException
   **/
  public QueryExpression createSubjectQueryExpression (QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException
  {
    // A null return marks a property known not to be queryable; otherwise the path is relative to
    // the subject item descriptor.
    if (!isQueryableProperty (getPropertyNames(), pSubjectQueryBuilder))
      return null;
    else
      return pSubjectQueryBuilder.createPropertyQueryExpression (getPropertyPath());
  }

  //-------------------------------------

  /**
   * Creates a QueryExpression on the process instance
   * RepositoryItemDescriptor identified by <code>pProcessInstanceQueryBuilder</code>,
   * using the property path prefixed with "subject".
   * <br>If the property is known not to be queryable in the subject
   * RepositoryItemDescriptor identified by <code>pSubjectQueryBuilder</code>,
   * a null QueryExpression will be returned.
   *
   * @param pSubjectQueryBuilder
   * @param pProcessInstanceQueryBuilder
   * @return QueryExpression or null
   * @exception RepositoryException on error
   */
  public QueryExpression createProcessInstanceQueryExpression
    (QueryBuilder pSubjectQueryBuilder, QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException
  {
    // Queryability is checked against the subject builder, but the expression is built on the
    // process instance builder. Names {"address","city"} give "subject.address.city".
    if (!isQueryableProperty (getPropertyNames(), pSubjectQueryBuilder))
      return null;
    else
      return pProcessInstanceQueryBuilder.createPropertyQueryExpression
        (prependToPath ("subject", getPropertyPath()));
  }

  //-------------------------------------

  /**
   * This method tests whether <code>pPropertyNames</code> is
   * a queryable property in pSubjectQueryBuilder's
   * RepositoryView. If the property cannot be resolved,
   * it is treated as queryable.
   *
   * @param pPropertyNames names forming the property path
   * @param pSubjectQueryBuilder Used to find the property
   * @return false only if the last property is a repository property
   *	that is not queryable
   */
  static boolean isQueryableProperty (String[] pPropertyNames, QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException
  {
    // Walks descriptors from the subject item descriptor; any name or bean info that cannot be
    // resolved counts as queryable, so only a known non-queryable repository property returns
    // false. An empty array returns true.
    RepositoryItemDescriptor itemDescriptor =
      pSubjectQueryBuilder.getRepositoryView().getItemDescriptor();
    DynamicBeanInfo beanInfo = itemDescriptor;

    for (int i=0; i<pPropertyNames.length; i++)
    {
      DynamicPropertyDescriptor propertyDescriptor = beanInfo.getPropertyDescriptor (pPropertyNames[i]);
      if (propertyDescriptor == null) return true;

      // Only the last name's queryable flag is checked; intermediate properties are only used to
      // reach the next bean info.
      if (i == pPropertyNames.length-1)
        return (!(propertyDescriptor instanceof RepositoryPropertyDescriptor)) ||
          ((RepositoryPropertyDescriptor)propertyDescriptor).isQueryable();
      else
      {
        try
        {
          beanInfo = propertyDescriptor.getPropertyBeanInfo();
          if (beanInfo == null) return true;
        }
        catch (IntrospectionException exc)
        { return true; }
      }
    }

    return true;
  }

  //-------------------------------------
  //
  // Other methods
  //
  //-------------------------------------

  /**
   * Return String describing this
   * @return String describing this
   */
  public String toString ()
  {
    // For names {"address","city"} this gives "subject:address.city"; the inherited hashCode is
    // built from this string.
    return TO_STRING_PREFIX + getPropertyPath();
  }

  //-------------------------------------
}
