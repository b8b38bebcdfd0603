package atg.scenario.filter;

import atg.core.util.ResourceUtils;
import atg.scenario.ScenarioException;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 *
 * This is the superclass for filters that have child filters
 **/

public abstract class CompoundFilter extends Filter {

  //-------------------------------------
  // Constants

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/CompoundFilter.java#2 $$Change: 651448 $";

  /** Name of resource bundle file **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  /** The resource bundle itself **/
  private static ResourceBundle sResourceBundle =  ResourceBundle
    .getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------
  // variables

  /** The child filters of this filter **/
  List mChildFilters;

  //---------------------------------------
  // constructors

  /**
   * Creates a new CompoundFilter with no child filters yet.
   */
  public CompoundFilter() {
  }

  /**
   * Creates a new CompoundFilter with the specified child filters.
   */
  public CompoundFilter(List pChildFilters) {
    // The caller's list is stored as given, not copied, so later changes to that list change this
    // filter's children.
    mChildFilters = pChildFilters;
  }

  //---------------------------------------
  // methods

  /**
   * Adds a child filter to this filter.
   */
  public void addChildFilter(Filter pFilter) {
    // The list is created on first use; a filter built with the no-arg constructor has no list
    // until the first add.
    if (mChildFilters == null) {
      mChildFilters = new ArrayList();
    }
    mChildFilters.add(pFilter);
  }

  /**
   * Removes a child filter from this filter.
   */
  public void removeChildFilter(Filter pFilter) {
    if (mChildFilters != null) {
      // List.remove(Object) removes only the first child that equals pFilter, and does nothing if
      // none does.
      mChildFilters.remove(pFilter);
    }
  }

  /**
   * Returns the number of child filters.
   */
  public int getNumChildFilters() {
    if (mChildFilters == null) {
      return 0;
    }
    return mChildFilters.size();
  }

  /**
   * Returns the ith child filter, where the first child filter is 0.
   */
  public Filter getChildFilter(int pIndex) {
    if (mChildFilters == null) {
      // With no list, every index yields null. With a list, an out-of-range index throws from
      // List.get.
      return null;
    }
    return (Filter)(mChildFilters.get(pIndex));
  }

  /**
   * Returns true iff this filter has a child filter equal to the argument filter.
   */
  public boolean hasChildFilter(Filter pFilter) {
    if (mChildFilters == null) {
      return false;
    }
    int numFilters = getNumChildFilters();
    for (int i = 0; i < numFilters; i++) {
      if (getChildFilter(i).equals(pFilter)) return true;
    }
    return false;
  }

  /**
   * Returns the name of the profile type to which this filter applies (e.g., "user"),
   * or null if it is unknown.
   *
   * @returns the name of the profile type, or null if it is unknown
   * @throws ScenarioException if there is a conflict in profile type between two subfilters
   */
  public String getProfileType() throws ScenarioException {
    // Children reporting null are ignored. The first non-null type wins, and any different
    // non-null type throws. For example, children with types null, "user", "user" give "user".
    int numFilters = getNumChildFilters();
    String profileType = null;
    for (int i = 0; i < numFilters; i++) {
      String childProfileType = getChildFilter(i).getProfileType();
      if (childProfileType != null) {
        if (profileType == null) {
          profileType = childProfileType;
        }
        else if (!profileType.equals(childProfileType)) {
          Object [] args = { this, profileType, childProfileType };
          throw new ScenarioException(ResourceUtils.getMsgResource("compoundFilterConflictingProfileTypes",MY_RESOURCE_NAME,sResourceBundle, args));
        }
      }
    }
    return profileType;
  }

  /**
   * Returns true iff the argument object is a CompoundFilter with child filters
   * equal to the ones in this filter.
   * @param pObject the object to compare against
   * @returns true iff pObject is a CompoundFilter with the same child filters
   * as this filter.
   */
  public boolean equals(Object pObject) {
    // Children are compared pairwise in order, so (a&b) and (b&a) are not equal. Subclasses add
    // their own class check.
    if (!(pObject instanceof CompoundFilter)) return false;
    CompoundFilter other = (CompoundFilter)pObject;
    int numChildFilters = getNumChildFilters();
    if (numChildFilters != other.getNumChildFilters()) return false;
    for (int i = 0; i < numChildFilters; i++) {
      if (!getChildFilter(i).equals(other.getChildFilter(i))) return false;
    }
    return true;
  }

}
