/* Stand-in for the host's repository-based user directory: users, organizations and roles are
   items of a repository (by default the profile repository's "user", "organization" and "role"
   types). A user has "login", "parentOrganization" and a set "roles"; an organization has "name"
   and "parentOrganization"; a role has "name". */
package atg.userdirectory.repository;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RepositoryUserDirectoryImpl extends GenericService implements UserDirectory {

  Repository mRepository;
  String mUserViewName = "user";
  String mOrganizationViewName = "organization";
  String mRoleViewName = "role";
  String mUserDirectoryName;

  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }
  public String getUserViewName() { return mUserViewName; }
  public void setUserViewName(String pName) { mUserViewName = pName; }
  public String getOrganizationViewName() { return mOrganizationViewName; }
  public void setOrganizationViewName(String pName) { mOrganizationViewName = pName; }
  public String getRoleViewName() { return mRoleViewName; }
  public void setRoleViewName(String pName) { mRoleViewName = pName; }

  public String getUserDirectoryName() {
    return mUserDirectoryName != null ? mUserDirectoryName : getAbsoluteName();
  }
  public void setUserDirectoryName(String pName) { mUserDirectoryName = pName; }

  public User findUserByPrimaryKey(String pKey) {
    RepositoryItem item = getItem(pKey, mUserViewName);
    return item == null ? null : new UserImpl(item);
  }

  public Organization findOrganizationByPrimaryKey(Object pKey) {
    RepositoryItem item = getItem(pKey, mOrganizationViewName);
    return item == null ? null : new OrganizationImpl(item);
  }

  public Role findRoleByPrimaryKey(Object pKey) {
    RepositoryItem item = getItem(pKey, mRoleViewName);
    return item == null ? null : new RoleImpl(item);
  }

  public DirectoryPrincipal findPrincipalByName(String pName) {
    RepositoryItem[] items = find(mUserViewName, "login", pName, false);
    if (items != null) return new UserImpl(items[0]);
    items = find(mOrganizationViewName, "name", pName, false);
    if (items != null) return new OrganizationImpl(items[0]);
    items = find(mRoleViewName, "name", pName, false);
    return items == null ? null : new RoleImpl(items[0]);
  }

  RepositoryItem getItem(Object pKey, String pView) {
    if (pKey == null) return null;
    try {
      return mRepository.getItem(pKey.toString(), pView);
    } catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
      return null;
    }
  }

  /** Items of pView whose pProperty equals (or, with pIncludes, contains) pValue; null if none. */
  RepositoryItem[] find(String pView, String pProperty, Object pValue, boolean pIncludes) {
    try {
      RepositoryView view = mRepository.getView(pView);
      QueryBuilder qb = view.getQueryBuilder();
      Query q = pIncludes
        ? qb.createIncludesQuery(qb.createPropertyQueryExpression(pProperty), qb.createConstantQueryExpression(pValue))
        : qb.createComparisonQuery(qb.createPropertyQueryExpression(pProperty),
                                   qb.createConstantQueryExpression(pValue), QueryBuilder.EQUALS);
      RepositoryItem[] items = view.executeQuery(q);
      return (items == null || items.length == 0) ? null : items;
    } catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
      return null;
    }
  }

  void setProperty(RepositoryItem pItem, String pProperty, Object pValue, boolean pAddToSet, boolean pRemove)
    throws DirectoryModificationException
  {
    try {
      MutableRepository repository = (MutableRepository) mRepository;
      MutableRepositoryItem item = repository.getItemForUpdate(pItem.getRepositoryId(),
        pItem.getItemDescriptor().getItemDescriptorName());
      if (pAddToSet || pRemove) {
        Set values = (Set) item.getPropertyValue(pProperty);
        if (pRemove) values.remove(pValue); else values.add(pValue);
      }
      else
        item.setPropertyValue(pProperty, pValue);
      repository.updateItem(item);
    } catch (RepositoryException e) {
      throw new DirectoryModificationException(e.getMessage(), e);
    }
  }

  /** A principal backed by one repository item; equal when the items are. */
  abstract class PrincipalImpl implements DirectoryPrincipal {
    RepositoryItem mItem;
    PrincipalImpl(RepositoryItem pItem) { mItem = pItem; }
    public Object getPrimaryKey() { return mItem.getRepositoryId(); }
    public String getName() { return (String) mItem.getPropertyValue("name"); }
    public boolean equals(Object pOther) {
      return pOther != null && pOther.getClass() == getClass()
        && ((PrincipalImpl) pOther).getPrimaryKey().equals(getPrimaryKey());
    }
    public int hashCode() { return getPrimaryKey().hashCode(); }
    public String toString() { return getName() + "(" + getPrimaryKey() + ")"; }
  }

  class UserImpl extends PrincipalImpl implements User {
    UserImpl(RepositoryItem pItem) { super(pItem); }
    public String getName() { return getLogin(); }
    public String getLogin() { return (String) mItem.getPropertyValue("login"); }
    public Collection getMembers() { return Collections.EMPTY_LIST; }

    public Organization getParentOrganization() {
      RepositoryItem org = (RepositoryItem) mItem.getPropertyValue("parentOrganization");
      return org == null ? null : new OrganizationImpl(org);
    }

    public Collection getAncestorOrganizations() {
      List orgs = new ArrayList();
      for (Organization o = getParentOrganization(); o != null && !orgs.contains(o);
           o = ((OrganizationImpl) o).getParentOrganization())
        orgs.add(o);
      return orgs;
    }

    public Collection getAssignedRoles() { return roles(mItem); }

    public Collection getEffectivePrincipals() {
      List principals = new ArrayList();
      principals.add(this);
      principals.addAll(getAssignedRoles());
      Collection orgs = getAncestorOrganizations();
      principals.addAll(orgs);
      for (Object o : orgs) principals.addAll(roles(((OrganizationImpl) o).mItem));
      return principals;
    }

    public void assignRole(Role pRole) throws DirectoryModificationException {
      setProperty(mItem, "roles", ((RoleImpl) pRole).mItem, true, false);
    }

    public void removeRole(Role pRole) throws DirectoryModificationException {
      setProperty(mItem, "roles", ((RoleImpl) pRole).mItem, false, true);
    }
  }

  Collection roles(RepositoryItem pItem) {
    List roles = new ArrayList();
    Collection items = (Collection) pItem.getPropertyValue("roles");
    if (items != null)
      for (Object o : items) roles.add(new RoleImpl((RepositoryItem) o));
    return roles;
  }

  class OrganizationImpl extends PrincipalImpl implements Organization {
    OrganizationImpl(RepositoryItem pItem) { super(pItem); }

    Organization getParentOrganization() {
      RepositoryItem org = (RepositoryItem) mItem.getPropertyValue("parentOrganization");
      return org == null ? null : new OrganizationImpl(org);
    }

    /** The users and child organizations whose parent this is. */
    public Collection getMembers() {
      List members = new ArrayList();
      RepositoryItem[] items = find(mUserViewName, "parentOrganization", mItem, false);
      for (int i = 0; items != null && i < items.length; i++) members.add(new UserImpl(items[i]));
      items = find(mOrganizationViewName, "parentOrganization", mItem, false);
      for (int i = 0; items != null && i < items.length; i++) members.add(new OrganizationImpl(items[i]));
      return members;
    }

    public void addChild(DirectoryPrincipal pChild) throws DirectoryModificationException {
      setProperty(((PrincipalImpl) pChild).mItem, "parentOrganization", mItem, false, false);
    }

    public void removeChild(DirectoryPrincipal pChild) throws DirectoryModificationException {
      setProperty(((PrincipalImpl) pChild).mItem, "parentOrganization", null, false, false);
    }
  }

  class RoleImpl extends PrincipalImpl implements Role {
    RoleImpl(RepositoryItem pItem) { super(pItem); }

    /** The users holding this role. */
    public Collection getMembers() {
      List members = new ArrayList();
      RepositoryItem[] items = find(mUserViewName, "roles", mItem, true);
      for (int i = 0; items != null && i < items.length; i++) members.add(new UserImpl(items[i]));
      return members;
    }
  }
}
