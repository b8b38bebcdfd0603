package atg.scenario.expression;

import atg.core.util.ClassAlias;
import atg.core.util.ResourceUtils;
import atg.nucleus.naming.ComponentName;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.SubjectExpression;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

//-------------------------------------------------------------------------
// UserDirectoryExpression
//-------------------------------------------------------------------------
/** 
 * An expression for accessing properties of a user. Currently we only support two properties: 
 * <ul>
 * <li>organization - parent organization</li>
 * <li>roles - collection of assigned roles</li> 
 * </ul>
 *
 * The following code sets up an expression to set a user's parent organization:<br>
 * 
 * <pre>
 *   UserDirectoryExpression expr = new UserDirectoryExpression():
 *
 *    // set the name of the property we want to modify
 *    String organization = "organization";
 *    expr.initialize( new String[] { organization } );
 *
 *    // now we can set the organization by id
 *    expr.modifyValue( pProcessExecutionContext, Expression.ASSIGNMENT, "MyOrganizationId" );
 * </pre>
 * 
 * Similarly, the code below sets up an expression to modify a user's roles.<br>
 * 
 * <pre>
 *   UserDirectoryExpression expr = new UserDirectoryExpression();
 *
 *    // set the name of the property we want to modify
 *    String roles = "roles";
 *    expr.initialize( new String[] { roles } );
 *
 *    // now we can assign roles by id
 *    String[] roleIds;
 *    expr.modifyValue( pContext, Expression.ASSIGNMENT, roleIds );
 * </pre>
 * 
 * <p>
 * The property must be one of the following (case sensitive):<br>
 * 
 * <ul>
 * <li>organization - organization by id.</li>
 * <li>roles - a role id, or a collection, map or array of role ids</li>  
 * </ul>
 * 
 */

public class UserDirectoryExpression implements SubjectExpression, atg.process.expression.MutableExpression
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/expression/UserDirectoryExpression.java#2 $$Change: 651448 $"; 

    
  //---------------------------------------------------------------------------
  // static variables
  //---------------------------------------------------------------------------
  /**
   * Use to enable logging for this class.  
   **/

  static final boolean kDebug= false;

  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources"; 

  /**
   * The bundle is loaded once when the class is initialized, in the licensed default locale.
   */
  static private ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle( MY_RESOURCE_NAME, LangLicense.getLicensedDefault() );  

  /** Name of the userdirectory */
  public static final ComponentName mUserDirectoryComponentName =
    ComponentName.getComponentName( "/atg/userprofiling/ProfileUserDirectory" );
  
  /** Property name to access the organization field. */
  public static final String PROPERTY_ORGANIZATION = "organization";
  
  /** Property name to access the roles field. */
  public static final String PROPERTY_ROLES = "roles";
  
  //---------------------
  // Member variables
  //---------------------
  /** The property we are interested in accessing. */
  String mPropertyName;

  /** The userdirectory */
  UserDirectory mUserDirectory;
  
  //-------------------------------------
  /**
   * methods for Expression interface
   **/
  //-------------------------------------  

  //-------------------------------------
  /**
   * Set the property name of interest.
   * 
   * @param pPropertyNames names of the properties of interest: organization,roles
   */
  public void initialize( String[] pPropertyNames )
    throws ProcessException
  {    
    // A null array counts as zero names, so null and empty input both get the wrong-count message
    // instead of a NullPointerException.
    int numPropertyNames = ( pPropertyNames == null ) ? 0 : pPropertyNames.length;
    
    if ( numPropertyNames != 1 ) 
    {
      Object[] args = { new Integer( numPropertyNames ) };
      throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionInvalidNumPropertyNames", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }
    
    mPropertyName = pPropertyNames[  0 ];
    // The name is stored before this check, so a rejected name stays in the field and is reported
    // again by the fallback branches of getValue and modifyValue.
    if ( ! mPropertyName.equals( PROPERTY_ORGANIZATION ) && ! mPropertyName.equals( PROPERTY_ROLES ) ) 
    {
      Object[] args = { mPropertyName };
      throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionInvalidProperty", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }
  }

  //-------------------------------------
  /**
   * Resolves the userdirectory; we can get a value only if the subject exists
   */
  public boolean canGetValue( ProcessExecutionContext pContext )
  {
    if( pContext != null ) {
      // The directory is cached in a field here; getValue and modifyValue check it for null right
      // after this call, so that check depends on this lookup having just run.
      mUserDirectory = 
        (UserDirectory)pContext.resolveName( mUserDirectoryComponentName );
    
      // A context without a subject cannot be read or modified.
      return ( pContext.getSubject() != null );
    }
    return false;
  } 
  
  //-------------------------------------
  /** 
   * Get the organization or the roles depending on property
   * specified by user.
   * 
   * @return an Organization or a Collection of roles
   */
  public Object getValue( ProcessExecutionContext pContext )
	throws ProcessException
  {
    if ( ! canGetValue( pContext ) ) 
    {
      // This expression is passed as an argument, so the message shows its toString, which
      // includes the property name.
      Object[] args = { this, pContext };
      throw new ProcessException( ResourceUtils.getMsgResource( "expressionCantGetValue", MY_RESOURCE_NAME, sResourceBundle,args ) );
    }

    //check for valid userdirectory
    if ( mUserDirectory == null ) 
    {
      Object[] args = { mUserDirectoryComponentName.getName() };
      throw new ProcessException( ResourceUtils.getMsgResource( "userdirectoryExpressionNoUserdirectory", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }

    if ( mPropertyName.equals( PROPERTY_ORGANIZATION ) )
    {
      return getOrganization( pContext );
    }
    else if ( mPropertyName.equals( PROPERTY_ROLES ) )
    {
      return getRoles( pContext );
    }
    else
    {
      Object[] args = { mPropertyName };
      throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionInvalidProperty", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }
  }
  
  /**
   * Get the user's parent organization.
   * @return the organization, or null if the user is not found
   */
  Object getOrganization( ProcessExecutionContext pContext )
  {    
    // get the subject id
    String subjectId = ( pContext.getSubject() ).getRepositoryId();

    // get the user
    User user = mUserDirectory.findUserByPrimaryKey( subjectId );
    // Reading a missing user yields null, whereas modifyValue throws for a missing user.
    if ( user == null ) return null;
    
    // return the organization
    return user.getParentOrganization();
  }
  
  /**
   * Get the user's roles.
   * @return a collection of Role objects, or null if the user is not found.
   */
  Object getRoles( ProcessExecutionContext pContext )
  {
    // get the subject id
    String subjectId = ( pContext.getSubject() ).getRepositoryId();

    // get the user
    User user = mUserDirectory.findUserByPrimaryKey( subjectId );
    if ( user == null ) return null;
    
    // return the roles
    return user.getAssignedRoles();
  }

  //-------------------------------------
  /** 
   * Modify the organization or roles property.
   * <p>
   * In the case of organizations, the only operator allowed is assignment(=). And the modifier must be
   * the id of the organization.
   * <p>
   * If the property being modified is roles, then the rules are as follows:
   * <ul>
   * <li>assignment: the modifier must be an id or a collection, map or array of ids, the previous roles of the user
   *     will be completely replaced by the roles specified</li>
   * <li>append one: the modifier must be an id and it will be appended to the user's existing roles</li>
   * <li>modify one: the role is appended unless the user already has it</li>
   * <li>append all: the modifier must be a list, a set or an array of ids and they are appended to the
   *   user's existing roles</li>
   * </ul>
   * <p>
   * The operator specified and the modifier must match the property value. If there is a mismatch then an exception 
   * will be thrown. Transient subjects are left unchanged.
   *
   * @param pContext       execution context of the scenario (provides access to the user)
   * @param pOperator      The operation to perform on the property.
   * @param pModifierValue The value to use as the right side of the operation.
   *
   * @exception ProcessException if invalid operator or property is specified. The modifier must also match the
   *                             kind of property.
   *
   */
  
  public void modifyValue( ProcessExecutionContext pContext, 
                           int pOperator, 
                           Object pModifierValue )
    throws ProcessException
  {
    if ( ! canGetValue( pContext ) ) 
    {
      Object[] args = { this, pContext };
      throw new ProcessException( ResourceUtils.getMsgResource( "expressionCantModifyValue", MY_RESOURCE_NAME, sResourceBundle,args ) );
    }
    
    //check for valid userdirectory
    if ( mUserDirectory == null ) 
    {
      Object[] args = { mUserDirectoryComponentName.getName() };
      throw new ProcessException( ResourceUtils.getMsgResource( "userdirectoryExpressionNoUserdirectory", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }
    
    // If the subject is a transient entity, then we have nothing to do here so
    // just return silently.
    if ( ( pContext.getSubject() ).isTransient() ) return;
    
    // Get the repository ID for the subject.
    String subjectId = ( pContext.getSubject() ).getRepositoryId();
    
    // Get the user object for this subject from the Userdirectory.
    User user = mUserDirectory.findUserByPrimaryKey( subjectId );
    
    // Unlike getValue, a missing user is an error when modifying.
    if ( user == null ) 
    {
      Object[] args = { mUserDirectoryComponentName.getName(), subjectId };
      throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionNoUser", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }

    if ( mPropertyName.equals( PROPERTY_ORGANIZATION ) )
    {
      modifyOrganization( user, pOperator, pModifierValue );
    }
    else if ( mPropertyName.equals( PROPERTY_ROLES ) )
    {
      modifyRoles( user, pOperator, pModifierValue );
    }
    else
    {
      Object[] args = { mPropertyName };
      throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionInvalidProperty", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }
  }

  /**
   * Set the parent organization for the user.
   * 
   * @param pUser the user is being modified
   * @param operator the operation to perform on the org
   * @param newValue the id of the new organization
   */
  void modifyOrganization( User pUser, int operator, Object newValue )
  throws ProcessException
  {    
    // the only valid operator is assignment so determine which operater to use
    switch ( operator )
    {
  
      // Assignment is the only operator accepted for organization.
      case OPERATOR_ASSIGN: // assignment
        // Find the new organization.
        Organization currentOrg = pUser.getParentOrganization();
        // The new organization is looked up before the user leaves the current one, so an unknown
        // id leaves the parent unchanged.
        Organization newOrg = mUserDirectory.findOrganizationByPrimaryKey( newValue );
        if ( newOrg == null ) 
        {
          Object[] args2 = { mUserDirectoryComponentName.getName(), newValue };
          throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionNoOrganization", MY_RESOURCE_NAME, sResourceBundle, args2 ) );
        }
  
        try
        {
          // A user with no parent organization is only added to the new one.
          if ( currentOrg != null ) currentOrg.removeChild( pUser );
          newOrg.addChild( pUser );
        }
        catch ( DirectoryModificationException exc )
        {
          throw new ProcessException( exc );
        }
        break;
  
      // Every operator other than assignment is rejected, with the operator and property name in
      // the message.
      default:
        // report error since only assignment allowed
        Object[] args = { new Integer( operator ), mPropertyName };
        throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }
  }
  
  /** 
   * Apply operator to the user's roles, using the role ids given in the modifier.
   * 
   */
  void modifyRoles( User pUser, int operator, Object modifier )
  throws ProcessException
  {
    // A null modifier returns before the operator is checked, so even an invalid operator raises
    // no exception then.
    if ( modifier == null || pUser == null ) return;    
    Class valueClass = modifier.getClass();

    Collection newRoles;
    
    // apply operator
    switch ( operator )
    {
      case OPERATOR_ASSIGN: // assignment
        
        newRoles = getRolesFromIds( modifier );
        // An empty or unresolvable-to-nothing modifier returns here, so assigning an empty
        // collection keeps the existing roles rather than clearing them.
        if ( newRoles == null || newRoles.size() == 0 ) return;
        // Validation runs before any current role is removed, so a rejected relative role leaves
        // the user's roles untouched.
        validateNewRoles( newRoles, pUser );

        // remove all the user's previous roles
        Collection currentRoles = pUser.getAssignedRoles();
        Role curRole;
        Iterator curIter = currentRoles.iterator();
        while ( curIter.hasNext() )
        {
          try
          {
            curRole = (Role)curIter.next();
            pUser.removeRole( curRole );
          }
          catch ( DirectoryModificationException exc )
          {
            throw new ProcessException( exc );
          }
        }
        
        // assign new roles
        Role newRole;
        Iterator newIter = newRoles.iterator();
        while ( newIter.hasNext() )
        {
          try
          {
            newRole = (Role)newIter.next();
            pUser.assignRole( newRole );
          }
          catch ( DirectoryModificationException exc )
          {
            throw new ProcessException( exc );
          }
        }
        
        break;
        
      // Append one assigns a single role whether or not the user already has it.
      case OPERATOR_APPEND: // append one
        
        newRoles = getRolesFromIds( modifier );
        if ( newRoles == null || newRoles.size() == 0 ) return;
        validateNewRoles( newRoles, pUser );
        
        try
        {
          // With several ids, the HashSet's iteration order decides which role is assigned. The
          // other ids are still resolved and validated, so an unknown one fails the whole call.
          Role role = (Role)newRoles.iterator().next();
          pUser.assignRole( role );
        }
        catch ( DirectoryModificationException exc )
        {
          throw new ProcessException( exc );
        }
        break;
       
      // Modify one assigns the role only if the user does not already hold an equal role.
      case OPERATOR_APPEND_ONCE: // modify one
        
        // add the role unless the user already has it
        newRoles = getRolesFromIds( modifier );
        if ( newRoles == null || newRoles.size() == 0 ) return;
        validateNewRoles( newRoles, pUser );

        // get the new role from the collection
        Role firstRole = (Role)newRoles.iterator().next();
        
        Collection userRoles = pUser.getAssignedRoles();
        // With no current roles, the role is assigned without the contains check.
        if ( userRoles == null || userRoles.size() == 0 )
        {
          try
          {
            pUser.assignRole( firstRole );
          }
          catch ( DirectoryModificationException exc )
          {
            throw new ProcessException( exc );
          }
        }
        
        else if ( ! userRoles.contains( firstRole) )
        {
          try
          {
            pUser.assignRole( firstRole );
          }
          catch ( DirectoryModificationException exc )
          {
            throw new ProcessException( exc );
          }
        }

        break;
   
      case OPERATOR_APPEND_ALL: // append all
        
        // getRolesFromIds also accepts Maps, single ids and other Collections, but append all
        // admits only arrays, Lists and Sets.
        if ( !valueClass.isArray() && ! List.class.isAssignableFrom( valueClass ) && 
            ! Set.class.isAssignableFrom( valueClass ) )
        {
          Object[] argsa = { ClassAlias.encodeClassName( valueClass ) };
          throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionInvalidAppendAllModifier", MY_RESOURCE_NAME, sResourceBundle, argsa ) );
        }
        
        newRoles = getRolesFromIds( modifier );
        if ( newRoles == null || newRoles.size() == 0 ) return;
        validateNewRoles( newRoles, pUser );
        
        Iterator iter = newRoles.iterator();
        while ( iter.hasNext() )
        {
          try
          {
            pUser.assignRole( (Role)iter.next() );
          }
          catch ( DirectoryModificationException exc )
          {
            throw new ProcessException( exc );
          }
        }
        
        break;
        
      // Operators outside 1 to 4 are rejected here; the message carries only the operator.
      default:
        
        // generate an informative exception
        Object[] argsb = { new Integer( operator ) };
        throw new ProcessException( ResourceUtils.getMsgResource( "expressionUtilsInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, argsb ) );
    }
  }
  
  /**
   * Get a list of Role objects from a list of ids. 
   * @param roleIds  single id, Collection, Map or array of role ids. Note that if the Object is a map,
   *                 this method will extract the values in the map and interpret them as role ids
   *                 and will ignore the keys!
   */
  Collection getRolesFromIds( Object roleIds )
  throws ProcessException
  {
    if ( roleIds == null ) return null;
    
    // create the collection to be returned
    Collection ret = new HashSet( 7 );
    
    // if it is an array, extract the objects and add them
    if ( roleIds.getClass().isArray() )
    {
      // The array must have a reference component type for this cast to succeed.
      Object[] roleArray = (Object[])roleIds;
      Role role;
      for ( int i = 0; i < roleArray.length; i++ )
      {
        // Each id is resolved before any role is changed, so one unknown id aborts the operation
        // with nothing modified.
        role = mUserDirectory.findRoleByPrimaryKey( roleArray[ i ] );
        if ( role == null ) 
        {
          Object[] args = { mUserDirectoryComponentName.getName(), roleArray[ i ] };
          throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionNoRole", MY_RESOURCE_NAME, sResourceBundle, args ) );
        }
        ret.add( role );
      }
      return ret;
    }
    
    // if it is a collection, extract the objects and add them
    if ( roleIds instanceof Collection )
    {
      Collection roleColl = (Collection)roleIds;
      Iterator iter = roleColl.iterator();
      Role role;
      Object id;
      while ( iter.hasNext() )
      {
        id = iter.next();
        role = mUserDirectory.findRoleByPrimaryKey( id );
        if ( role == null ) 
        {
          Object[] args = { mUserDirectoryComponentName.getName(), id };
          throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionNoRole", MY_RESOURCE_NAME, sResourceBundle, args ) );
        }
        ret.add( role );
      }
      return ret;
    }

    // if it is a map, then extract all the values in the map and interpret them as ids
    if ( roleIds instanceof Map )
    {
      // Only the values are used as role ids; keys are ignored.
      Map roleMap = (Map)roleIds;
      Collection values = roleMap.values();
      Iterator iter = values.iterator();
      Role role;
      Object id;
      while ( iter.hasNext() )
      {
        id = iter.next();
        role = mUserDirectory.findRoleByPrimaryKey( id );
        if ( role == null ) 
        {
          Object[] args = { mUserDirectoryComponentName.getName(), id };
          throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionNoRole", MY_RESOURCE_NAME, sResourceBundle, args ) );
        }
        ret.add( role );
      }
      return ret;
    }
    
    // what remains is a single entry, such as a string id, so try to resolve it and add it
    Role role = mUserDirectory.findRoleByPrimaryKey( roleIds );
    if ( role == null ) 
    {
      Object[] args = { mUserDirectoryComponentName.getName(), roleIds };
      throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionNoRole", MY_RESOURCE_NAME, sResourceBundle, args ) );
    }
    ret.add( role );
    
    return ret;
  }
  
  /**
   * For each new role object, check that it is valid for the given user.
   * A RelativeRole whose target is an organization is only valid if that organization
   * is the user's parent organization.
   */
  public void validateNewRoles( Collection pRoles, User pUser )
  throws ProcessException
  {
    // now verify that they are valid for this user
    Iterator iter = pRoles.iterator();
    Organization userOrg = pUser.getParentOrganization();
    Role role;
    while ( iter.hasNext() )
    {
      role = (Role)iter.next();

      // if it a relative role, make sure that the principal is in the user's current organization
      if ( role instanceof RelativeRole )
      {
        RelativeRole relative = (RelativeRole)role;
        DirectoryPrincipal target = relative.getTargetPrincipal();
        // Only relative roles targeting an Organization are restricted. Other roles, and relative
        // roles with no target or a non-organization target, always pass.
        if ( target != null && ( target instanceof Organization ) && ! target.equals( userOrg ) )
        {
          // The message receives the function name, the user's key, the target's key and the
          // user's organization key, or "null" when the user has none.
          Object[] args = { relative.getFunctionName(), pUser.getPrimaryKey(), target.getPrimaryKey(), ( userOrg == null ? "null" : userOrg.getPrimaryKey() ) };
          throw new ProcessException( ResourceUtils.getMsgResource( "userDirectoryExpressionInvalidRole", MY_RESOURCE_NAME, sResourceBundle, args ) );
        }
      }
    }
  }

  public String toString() {
    // Error messages that pass this expression as an argument show this text, for example
    // "userdirectory:roles".
    return "userdirectory:" + mPropertyName;
  }
  
}

// EOF
