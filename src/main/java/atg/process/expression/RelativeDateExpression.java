package atg.process.expression;

import atg.core.util.RelativeDate;
import atg.process.ProcessExecutionContext;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *
 * The RelativeDateExpression class holds a {@link RelativeDate} and can
 * create a constant QueryExpression (via {@link QueryableExpression})
 * from the date it resolves to.
 *
 **/

public class RelativeDateExpression
  implements Expression, QueryableExpression
{
  //-------------------------------------
  /** The Class Version */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/RelativeDateExpression.java#2 $$Change: 651448 $";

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

  RelativeDate mValue;

  //-------------------------------------
  /**
   * Creates a <code>RelativeDateExpression</code> with the specified
   * <code>value</code>.
   * @param pValue RelativeDate
   */
  public RelativeDateExpression (RelativeDate pValue)
  {
    mValue = pValue;
  }

  //-------------------------------------

  /**
   * This method can be called before {@link #getValue(ProcessExecutionContext)}
   * is called; it returns true if Expression can be evaluated to a value
   * in the passed-in ProcessExecutionContext. This hook allows Expressions
   * to be evaluated in some contexts where they are appropriate, but
   * others where they aren't.
   * @param pContext ProcessExecutionContext associated with current
   *	process execution
   * @return <code>true</code> if the context is not <code>null</code>
   */
  public boolean canGetValue (ProcessExecutionContext pContext)
  {
    // Only a non-null context is required; getValue never reads it.
    return (pContext != null);
  }

  //-------------------------------------

  /**
   * Returns the <code>RelativeDate.getRelativeDate</code> value
   * contained in this Expression.
   * @param pContext <b>not</b> consulted by this method
   * @return <code>RelativeDate.getRelativeDate</code> <code>Object</code>
   */
  public Object getValue (ProcessExecutionContext pContext)
  {
    // The date is obtained from mValue on each call rather than stored in this object.
    return mValue.getRelativeDate();
  }

  //-------------------------------------

  /**
   * Returns the value contained in this Expression.
   * @return <code>RelativeDate</code>
   */
  public Object getValue ()
  {
    // Returns the RelativeDate itself, not the resolved date; equals and hashCode compare this
    // value, so mValue must be non-null.
    return mValue;
  }

  //-------------------------------------

  /**
   * Creates the {@link QueryExpression} for a subject.
   * It is a constant expression holding the resolved date.
   * @param pSubjectQueryBuilder Useful for creating QueryExpressions
   * @return {@link QueryExpression}
   * @exception RepositoryException
   */
  public QueryExpression createSubjectQueryExpression (QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException
  {
    // Passing null is harmless because getValue(ProcessExecutionContext) ignores its context; the
    // constant holds the date resolved when the query is built.
    return pSubjectQueryBuilder.createConstantQueryExpression (getValue (null));
  }

  //-------------------------------------

  /**
   * Creates the {@link QueryExpression} for a process instance.
   * It is a constant expression holding the resolved date.
   * @param pSubjectQueryBuilder not used by this method
   * @param pProcessInstanceQueryBuilder Used to create the object.
   * @return {@link QueryExpression}
   * @exception RepositoryException
   */
  public QueryExpression createProcessInstanceQueryExpression
    (QueryBuilder pSubjectQueryBuilder, QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException
  {
    // Only the process instance builder is used, because the value does not depend on the subject.
    return pProcessInstanceQueryBuilder.createConstantQueryExpression (getValue (null));
  }

  //-------------------------------------

  /**
   * This method predicate returns <code>true</code> if pObject's type
   * is <code>RelativeDateExpression</code> and
   * <code>RelativeDate.equals(Object)</code> compares true for the value
   * contained in each of this and <code>pObject</code>.
   * @param pObject Object to compare
   * @return true if pObject <b>equals</b> this
   */
  public boolean equals (Object pObject)
  {
    if (pObject == this)
      return true;
    if (!(pObject instanceof RelativeDateExpression))
      return false;

    RelativeDateExpression other = (RelativeDateExpression)pObject;

    return getValue().equals (other.getValue());
  }

  //-------------------------------------

  /**
   * This method returns a hashcode for this object.
   * It is the hashcode of the mValue property.
   * @return hashcode for this
   */
  public int hashCode ()
  {
    return getValue().hashCode();
  }

  //-------------------------------------

  /**
   * Return String describing this
   * @return String describing this
   */
  public String toString()
  {
    // The output shows the RelativeDate and the date it currently resolves to.
    RelativeDate value = (RelativeDate)getValue();
    return value.toString() + " Date=" + value.getRelativeDate();
  }

  //-------------------------------------
}
