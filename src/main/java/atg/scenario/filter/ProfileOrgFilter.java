package atg.scenario.filter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.Organization;
import atg.userdirectory.User;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * ProfileOrgFilter evaluates true if the profile (the process
 * execution context's "subject") has a specific organization in the 
 * list of the profile's ancestor organizations
 * <p>
 * This class requires a RepositoryUserDirectoryImpl (set via
 * a UserDirectoryFilterConfiguration object), and the organization-id
 * of the organization to filter against (set via the filter's initialization
 * method).
 * <p>
 * If a user id is registered in a user directory but it doesn't identify any
 * user defined in that user directory, this filter presumes that the id has been
 * set in the process execution context via an incorrectly-configured user set.
 * (A user set defining how to iterate over profiles typically sets context variable
 * named "subject".)  In this case, an exception is thrown (this typically indicates 
 * a misconfiguration in the scenario XML file).
 *
 */
public class ProfileOrgFilter
  extends ExpressionFilter
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/ProfileOrgFilter.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Constant for scenario resource bundle name
   *
   */
  static final String MY_RESOURCE_NAME =
    "atg.scenario.ScenarioResources";

  //-------------------------------------
  /**
   * The resource bundle for this class
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (MY_RESOURCE_NAME,
			      LangLicense.getLicensedDefault ());

  //-------------------------------------
  /**
   * The repository property name used to access a profile's ancestor organizations
   *
   */
  final static String PROPERTY_ANCESTORS = "ancestors";

  //-------------------------------------
  /**
   * The id of the organization set during initialization
   * 
   */
  String mProfileOrgId;

  //------------------------------------- 
  /**
   * The repository-based user directory set via a UserDirectoryFilterConfiguration
   * 
   */
  RepositoryUserDirectoryImpl mUserDirectory;

  //------------------------------------- 
  /**
   * The property name used to access a profile item's ancestor organizations
   * 
   */
  String mAncestorsPropertyName;

  //-------------------------------------
  // methods

  //-------------------------------------
  /**
   * Configures the filter by setting the configuration object.  The
   * configuration must be a UserDirectoryFilterConfiguration.
   */
  public void configure (String pOperator, Object pConfiguration)
    throws ProcessException
  {
    // The cast accepts only a UserDirectoryFilterConfiguration; any other type throws
    // ClassCastException. configure must run before evaluate or the query methods, because all of
    // them use mUserDirectory without checking it.
    UserDirectoryFilterConfiguration config = 
      (UserDirectoryFilterConfiguration) pConfiguration;
    mUserDirectory = config.getUserDirectory ();
    // A missing directory is rejected here, once, so later methods can call it without null
    // checks.
    if (mUserDirectory == null) {
      Object[] args = {pOperator };
      throw new ProcessException 
        (ResourceUtils.getMsgResource ("userDirFilterNoUserDirectory", 
				       MY_RESOURCE_NAME, 
				       sResourceBundle, 
				       args));
    }
    mAncestorsPropertyName = config.getAncestorsPropertyName ();
    // Only null falls back to the default "ancestors" property name.
    if (mAncestorsPropertyName == null) {
      mAncestorsPropertyName = PROPERTY_ANCESTORS;
    }
  }

  //-------------------------------------
  /**
   * Initializes the filter by registering the profile organization id
   */
  public void initialize
    (String pOperator, 
     Expression[] pOperands)
    throws ProcessException
  {
    // The superclass sees the operands before they are validated below.
    super.initialize (pOperator, pOperands);

    //-----------------------------------
    // Validate the operands

    if (pOperands == null ||
        pOperands.length != 1)
    {
      // Exactly one operand, the organization id, is accepted.
      throw new ProcessException
	(MessageFormat.format
	 (ResourceUtils.getMsgResource ("userDirFilterNoOperand",
					MY_RESOURCE_NAME,
					sResourceBundle),
				 (Object) pOperator));
    }

    //-----------------------------------
    // The organization id is a constant.  Parse it out and store
    // it in a variable.

    if (pOperands[0].canGetValue (null))
    {
      // canGetValue(null) means the value needs no execution context, so it is a constant known at
      // initialization. The operand value is cast to String.
      String id = (String) pOperands [0].getValue (null);
      // Keeps the text after the last dot, e.g. "Organization.o123" becomes "o123". An id with no
      // dot is kept whole, since lastIndexOf returns -1 and substring(0) is the full string.
      mProfileOrgId = id.substring (id.lastIndexOf (".") + 1);
    }
    else
    {
      // The id is fixed once here and reused for every evaluation and query, so an operand that
      // varies per context cannot be used.
      throw new ProcessException
	(MessageFormat.format
	 (ResourceUtils.getMsgResource ("userDirFilterOpNotConst",
					MY_RESOURCE_NAME,
					sResourceBundle),
	       pOperands [0], pOperator));
    }    
        
  } // initialize(String, Expression[])

  //-------------------------------------
  /**
   * Determines whether the subject profile has this filter's organization
   * among its ancestor organizations.
   * 
   * @param pContext {@inheritDoc}
   * 
   * @return {@inheritDoc}
   */
  protected Filter evaluate (ProcessExecutionContext pContext)
    throws ProcessException
  {
    /* The filter will evaluate true if the user associated with
       the subject profile has the organization as an ancestor */

    RepositoryItem profile = pContext.getSubject ();
    // With no subject there is nothing to test, so the filter returns itself instead of
    // Filter.TRUE or Filter.FALSE.
    if (profile == null) {
      return this;
    }
    String profileId = profile.getRepositoryId ();
    User user = mUserDirectory.findUserByPrimaryKey (profileId);
    // An id with no matching user is treated as a misconfigured user set, as described in the
    // class comment. It fails the evaluation rather than evaluating FALSE.
    if (user == null) {
      Object[] args = {profileId};
      throw new ProcessException
        (ResourceUtils.getMsgResource ("userDirFilterNullUser", 
                                       MY_RESOURCE_NAME,
                                       sResourceBundle,
                                       args));
    }
    // The organization is looked up on each evaluation, not stored at initialization.
    Organization org = 
      mUserDirectory.findOrganizationByPrimaryKey (mProfileOrgId);

    // Matches any ancestor organization, not only the user's direct one.
    if (user.getAncestorOrganizations ().contains (org)) {
      return Filter.TRUE;
    } else {
      return Filter.FALSE;
    }
  }

  //-------------------------------------
  /**
   * Returns the profile-organization-id
   */
  public String getProfileOrgId ()
  {
    return mProfileOrgId;
  }
    
  //-------------------------------------
  /**
   * Returns the query for profiles whose ancestor organizations include
   * this filter's organization, or null if the organization doesn't exist.
   */
  public Query createSubjectQuery (QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException
  {
    String orgViewName = mUserDirectory.getOrganizationViewName ();
    Repository rep = mUserDirectory.getRepository ();
    // The stored id is resolved in the directory's organization view of the directory's own
    // repository.
    RepositoryItem orgItem = rep.getItem (getProfileOrgId (), orgViewName);
    // An organization that no longer exists yields no query at all.
    if (orgItem == null) {
      return null;
    }

    // The profile's ancestors property must include the saved
    // organization item.
    QueryExpression ancestorOrg = 
      pSubjectQueryBuilder.createPropertyQueryExpression (mAncestorsPropertyName);
    // The constant is the organization item itself, so the includes test compares stored items,
    // not id strings.
    QueryExpression orgConstant = 
      pSubjectQueryBuilder.createConstantQueryExpression (orgItem);
    // This is the query form of the ancestor test in evaluate.
    Query includesOrg = pSubjectQueryBuilder.createIncludesQuery (ancestorOrg, orgConstant);
    return includesOrg;
  }

  //-------------------------------------
  /**
   * Returns the query for process instances whose subject's ancestor
   * organizations include this filter's organization, or null if the
   * organization doesn't exist.
   */
  public Query createProcessInstanceQuery
    (QueryBuilder pSubjectQB, QueryBuilder pProcessInstanceQB)
    throws RepositoryException
  {
    String orgViewName = mUserDirectory.getOrganizationViewName ();
    Repository rep = mUserDirectory.getRepository ();
    // Same lookup as createSubjectQuery; the organization must still exist for a query to be
    // built.
    RepositoryItem orgItem = rep.getItem (getProfileOrgId (), orgViewName);

    //-------------------------------------
    // If the profile's organization is deleted, return null.
    if (orgItem == null) {
      return null;
    }
    // The subject's ancestors property must include the saved
    // organization item.
    QueryExpression ancOrgExp = 
      pProcessInstanceQB.createPropertyQueryExpression 
      ("subject." + mAncestorsPropertyName);
    // The "subject." prefix reaches from the process instance to its profile. With the default
    // name the path is "subject.ancestors".
    QueryExpression orgExpression = 
      pProcessInstanceQB.createConstantQueryExpression (orgItem);
    Query usersInOrgQuery = 
      pProcessInstanceQB.createIncludesQuery (ancOrgExp, orgExpression);
    return usersInOrgQuery;
  }

  //-------------------------------------
  /**
   * Compares this filter to another
   */
  public boolean equals (Object pObject)
  {
    // Identity
    if (pObject == this)
      return true;

    // Type
    if (!(pObject instanceof ProfileOrgFilter))
      return false;

    // Field
    ProfileOrgFilter filter = (ProfileOrgFilter) pObject;
    // Equality uses only the organization id. The directory and the property name are not
    // compared. The filter must be initialized, or the null id throws NullPointerException here.
    return getProfileOrgId ().equals (filter.getProfileOrgId ());
  }

  //------------------------------------- 
  /**
   * Prints out a representation of this filter for debugging
   *
   * @return a string representation of this filter
   */
  public String toString ()
  {
    return "(profileOrg " + getProfileOrgId () + ")";
  }

} // ProfileOrgFilter
