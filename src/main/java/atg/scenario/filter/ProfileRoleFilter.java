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
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * ProfileRoleFilter evaluates true if the profile (the execution context's
 * "subject") has a role.  The user is defined by a RepositoryUserDirectoryImpl
 * (set via a UserDirectoryFilterConfiguration object), and the role item
 * is identified by the role id (set via the filter initialization method).
 * <p>
 * If a user id is registered in a user directory but it doesn't identify any
 * user defined in that user directory, this filter presumes that the id has been
 * set in the process execution context via an incorrectly-configured user set.
 * (A user set defining how to iterate over profiles typically sets context variable
 * named "subject".)  In this case, an exception is thrown (this typically indicates 
 * a misconfiguration in the scenario XML file).
 *
 */
public class ProfileRoleFilter
  extends ExpressionFilter
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/ProfileRoleFilter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties

  //-------------------------------------
  /** 
   * The path to the default profile user directory.
   */
  final static String USER_DIRECTORY_PATH =
    "/atg/userprofiling/ProfileUserDirectory";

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
   * The repository property name used to access a profile's roles
   *
   */
  final static String PROPERTY_ROLES = "roles";

  //-------------------------------------
  /**
   * The id of the role set during initialization
   * 
   */
  String mProfileRoleId;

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
  /**
   * The property name used to access a profile item's roles
   * 
   */
  String mRolesPropertyName;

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
    // Only a UserDirectoryFilterConfiguration is accepted; any other type throws
    // ClassCastException. configure must run before evaluate and the query methods, which use
    // these fields unchecked.
    UserDirectoryFilterConfiguration config = 
      (UserDirectoryFilterConfiguration) pConfiguration;
    mUserDirectory = config.getUserDirectory ();
    // A missing directory is rejected once here, so later methods need no null checks.
    if (mUserDirectory == null) {
      Object[] args = {pOperator };
      throw new ProcessException 
        (ResourceUtils.getMsgResource ("userDirFilterNoUserDirectory", 
				       MY_RESOURCE_NAME, 
				       sResourceBundle, 
				       args));
    }
    // The ancestors name is used only by the query methods, to reach roles inherited through
    // organizations.
    mAncestorsPropertyName = config.getAncestorsPropertyName ();
    if (mAncestorsPropertyName == null) {
      mAncestorsPropertyName = PROPERTY_ANCESTORS;
    }

    mRolesPropertyName = config.getRolesPropertyName ();
    // The roles name is applied to both profile items and organization items in the query methods,
    // so both item types must use the same property name.
    if (mRolesPropertyName == null) {
      mRolesPropertyName = PROPERTY_ROLES;
    }
  }

  //-------------------------------------
  /**
   * Initializes the filter by registering the profile role id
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
      // Exactly one operand, the role id, is accepted.
      throw new ProcessException
	(MessageFormat.format
	 (ResourceUtils.getMsgResource ("userDirFilterNoOperand",
					MY_RESOURCE_NAME,
					sResourceBundle),
				 (Object) pOperator));
    }

    //-----------------------------------
    // The role id is a constant.  Parse it out and store
    // it in a variable.

    if (pOperands[0].canGetValue (null))
    {
      String id = (String) pOperands [0].getValue (null);
      // Keeps the text after the last dot, e.g. "Role.r42" becomes "r42". An id with no dot is
      // kept whole.
      mProfileRoleId = id.substring (id.lastIndexOf (".") + 1);
    }
    else
    {
      // The role id is fixed at initialization, so the operand must be a constant.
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
   * Determines whether the subject profile's effective principals include
   * this filter's role.
   * 
   * @param pContext {@inheritDoc}
   * 
   * @return {@inheritDoc}
   */
  protected Filter evaluate (ProcessExecutionContext pContext)
    throws ProcessException
  {
    /* The filter will evaluate true if the user associated with
       the subject profile has the filter's role */

    RepositoryItem profile = pContext.getSubject ();
    // With no subject the filter returns itself instead of Filter.TRUE or Filter.FALSE.
    if (profile == null) {
      return this;
    }
    String profileId = profile.getRepositoryId ();
    User user = mUserDirectory.findUserByPrimaryKey (profileId);
    // A subject id that names no user is treated as a misconfigured user set and fails the
    // evaluation.
    if (user == null) {
      Object[] args = {profileId};
      throw new ProcessException
        (ResourceUtils.getMsgResource ("userDirFilterNullUser", 
                                       MY_RESOURCE_NAME,
                                       sResourceBundle,
                                       args));
    }
    // The role is looked up on each evaluation, not stored at initialization.
    Role role = mUserDirectory.findRoleByPrimaryKey (mProfileRoleId);

    // This tests the user's effective principals. The query methods express the same test as a
    // direct role OR a role held by an ancestor organization.
    if (user.getEffectivePrincipals ().contains (role)) {
      return Filter.TRUE;
    } else {
      return Filter.FALSE;
    }
  }

  //-------------------------------------
  /**
   * Returns the profile-role-id
   */
  public String getProfileRoleId ()
  {
    return mProfileRoleId;
  }
    
  //-------------------------------------
  /**
   * Get the query for profiles that this filter applies to: all users
   * who have this role directly or through an ancestor organization.
   * Returns null if the role doesn't exist.
   */
  public Query createSubjectQuery (QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException
  {
    String roleViewName = mUserDirectory.getRoleViewName ();
    Repository rep = mUserDirectory.getRepository ();
    // The id is resolved in the directory's role view, and the item is reused as the constant in
    // both branches below.
    RepositoryItem roleItem = rep.getItem (getProfileRoleId (), roleViewName);
    // A role that no longer exists yields no query at all.
    if (roleItem == null) {
      return null;
    }

    // Get the query for users with this role.  The roles property must
    // include the saved role item.
    QueryExpression userRoleExp = 
      pSubjectQueryBuilder.createPropertyQueryExpression (mRolesPropertyName);
    QueryExpression userRoleConst = 
      pSubjectQueryBuilder.createConstantQueryExpression (roleItem);
    Query userHasRole = pSubjectQueryBuilder.createIncludesQuery (userRoleExp, userRoleConst);
    
    // Get the query for organization items with this role.  The roles
    // property must include the role item saved above.
    String orgViewName = mUserDirectory.getOrganizationViewName ();
    // Organization items have their own view, so the inner query needs a builder from that view,
    // not the profile builder.
    QueryBuilder orgBuilder = rep.getView (orgViewName).getQueryBuilder ();
    QueryExpression orgRoleProperty = 
      orgBuilder.createPropertyQueryExpression (mRolesPropertyName);
    QueryExpression orgRoleConst = 
      orgBuilder.createConstantQueryExpression (roleItem);
    Query orgAssignRoleQuery = orgBuilder.createIncludesQuery (orgRoleProperty, orgRoleConst);
    
    // This query picks profiles where one of the profile's
    // ancestors is in the organization query above.
    QueryExpression userAncExp = 
      pSubjectQueryBuilder.createPropertyQueryExpression (mAncestorsPropertyName);
    // This is an includes-item query: it matches profiles whose ancestors collection holds at
    // least one organization that satisfies orgAssignRoleQuery.
    Query userAncHasRole = 
      pSubjectQueryBuilder.createIncludesItemQuery (userAncExp, orgAssignRoleQuery);
    
    // Either branch is enough: the role is assigned directly, or it is inherited through any
    // ancestor organization. userHasRole is reused to hold the combined query.
    Query[] queryElements = {userHasRole, userAncHasRole};
    userHasRole = pSubjectQueryBuilder.createOrQuery (queryElements);
    return userHasRole;
  }

  //-------------------------------------
  /**
   * Returns the query for process instances whose subject has this role
   * directly or through an ancestor organization, or null if the role
   * doesn't exist.
   */
  public Query createProcessInstanceQuery
    (QueryBuilder pSubjectQB, QueryBuilder pProcessInstanceQB)
    throws RepositoryException
  {
    String roleViewName = mUserDirectory.getRoleViewName ();
    Repository rep = mUserDirectory.getRepository ();
    // Same role lookup as createSubjectQuery; it must still exist for a query to be built.
    RepositoryItem roleItem = rep.getItem (getProfileRoleId (), roleViewName);

    //-------------------------------------
    // If the profile's role is deleted, return 
    // null.
    if (roleItem == null) {
      return null;
    }
    // Get the query for subjects who have the role directly.
    // The roles property must include the saved role item.
    QueryExpression userRoleExp = 
      pProcessInstanceQB.createPropertyQueryExpression 
      ("subject." + mRolesPropertyName);
    // The direct-role path goes through "subject.", for example "subject.roles" with the default
    // name.
    QueryExpression userRoleConst = 
      pProcessInstanceQB.createConstantQueryExpression (roleItem);
    Query userHasRole = 
      pProcessInstanceQB.createIncludesQuery (userRoleExp, userRoleConst);
    
    // Get the query for organization items with this role.  The roles
    // property must include the role item saved above.
    String orgViewName = mUserDirectory.getOrganizationViewName ();
    // The organization subquery runs against the organization view itself, so its property has no
    // "subject." prefix.
    QueryBuilder orgBuilder = rep.getView (orgViewName).getQueryBuilder ();
    QueryExpression orgRoleProperty
      = orgBuilder.createPropertyQueryExpression (mRolesPropertyName);
    QueryExpression orgRoleConst
      = orgBuilder.createConstantQueryExpression (roleItem);
    Query orgRoleQuery
      = orgBuilder.createIncludesQuery (orgRoleProperty, orgRoleConst);
    
    // This query picks process instances where one of the subject's
    // ancestors is in the organization query above.
    QueryExpression userAncExp = 
      pProcessInstanceQB.createPropertyQueryExpression ("subject." + mAncestorsPropertyName);
    // Only the outer ancestors path is prefixed with "subject."; the nested organization query
    // stays unprefixed.
    Query userAncHasRole = 
      pProcessInstanceQB.createIncludesItemQuery (userAncExp, orgRoleQuery);
    
    // A process instance matches if its subject has the role directly or through an ancestor
    // organization.
    Query[] queryElements = {userHasRole, userAncHasRole};
    userHasRole = pProcessInstanceQB.createOrQuery (queryElements);
    return userHasRole;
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
    if (!(pObject instanceof ProfileRoleFilter))
      return false;

    // Field
    ProfileRoleFilter filter = (ProfileRoleFilter) pObject;
    // Equality uses only the role id. The filter must be initialized, or the null id throws
    // NullPointerException here.
    return getProfileRoleId ().equals (filter.getProfileRoleId ());
  }

  //------------------------------------- 
  /**
   * Prints out a representation of this filter for debugging
   *
   * @return a string representation of this filter
   */
  public String toString ()
  {
    return "(profileRole " + getProfileRoleId () + ")";
  }

} // ProfileRoleFilter
