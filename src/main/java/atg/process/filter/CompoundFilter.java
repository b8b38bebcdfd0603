package atg.process.filter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A CompoundFilter is the base class for filters with a list of child filters.
 */

public abstract class CompoundFilter 
  extends Filter
{

  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/CompoundFilter.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Resource bundle name */
  
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle */
  
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  //=====================================
  // PROPERTIES
  //=====================================
  //-----------------------------------
  // property: ChildFilters
  //-----------------------------------
  List mChildFilters;
  
  //=====================================
  // METHODS
  //=====================================

  /**
   * Constructor.
   */

  public CompoundFilter() 
  {
  } // constructor

  //-------------------------------------
  /**
   * Constructor.
   */

  public CompoundFilter(List pChildFilters)
  {
    // The given list is stored as is, not copied. addChildFilter and removeChildFilter change that
    // same list. A null list counts as zero children.
    mChildFilters = pChildFilters;
  } // constructor

  //-------------------------------------
  /**
   * Adds the given child Filter to the set of child Filters.
   *
   * @param pFilter the child Filter to add.
   */

  public void addChildFilter(Filter pFilter) 
  {
    // The list is created on first add, so a filter built with the no-argument constructor can
    // still take children.
    if (mChildFilters == null)
      mChildFilters = new ArrayList();
    mChildFilters.add(pFilter);
  } // addChildFilter(Filter)

  //-------------------------------------
  /**
   * Removes the given child Filter from the set of child Filters.
   */

  public void removeChildFilter(Filter pFilter) 
  {
    // List.remove drops only the first child that is equal to pFilter by equals, not by identity.
    if (mChildFilters != null)
      mChildFilters.remove(pFilter);
  } // removeChildFilter(Filter)

  //-------------------------------------
  /**
   * Returns the number of child filters.
   */

  public int getNumChildFilters() 
  {
    if (mChildFilters == null)
      return 0;
    else
      return mChildFilters.size();
  } // getNumChildFilters()

  //-------------------------------------
  /**
   * Returns the child Filter with the given index.
   */

  public Filter getChildFilter(int pIndex) 
  {
    // Returns null only when no list exists. An index outside the list throws from List.get.
    if (mChildFilters == null)
      return null;
    else
      return (Filter)mChildFilters.get(pIndex);
  } // getChildFilter(int)

  //-------------------------------------
  /**
   * Returns true if one of the child Filters equals the given Filter.
   */

  public boolean hasChildFilter(Filter pFilter) 
  {
    if (mChildFilters == null)
      return false;
    // Uses equals, so a structurally equal child counts as present.
    int numFilters = getNumChildFilters();
    for (int i = 0; i < numFilters; i++)
      if (getChildFilter(i).equals(pFilter))
        return true;
    return false;
  } // hasChildFilter(Filter)

  //-------------------------------------
  /**
   * Returns the subject type upon which the Filter can be evaluated.  This 
   * indicates the type of subject required to be passed to the Filter during 
   * Filter evaluation.  This method should return null if the Filter can be 
   * evaluated on any type of subject.
   *
   * @return the required subject type for this filter.
   *
   * @throws ProcessException if unable to get the subject type of this filter.
   */

  public String getSubjectType()
    throws ProcessException
  {
    // Children with a null type place no constraint, and all others must name the same type.
    // Children typed A, null and A give A, while A and B throw a ProcessException naming both.
    int numFilters = getNumChildFilters();
    String subjectType = null;
    for (int i = 0; i < numFilters; i++) {
      String childSubjectType = getChildFilter(i).getSubjectType();
      if (childSubjectType != null) {
        if (subjectType == null)
          subjectType = childSubjectType;
        else if (! subjectType.equals(childSubjectType)) {
          Object[] args = {this, subjectType, childSubjectType};
          throw new ProcessException(ResourceUtils.getMsgResource("compoundFilterConflictingSubjectTypes", MY_RESOURCE_NAME, sResourceBundle, args)); 
        }
      }
    }
    return subjectType;
  } // getSubjectType()

  //-------------------------------------
  /**
   * Returns true if the Object is equivalent to this Filter.
   *
   * @return true if the given Object is equivalent to this Filter.
   */

  public boolean equals(Object pObject) 
  {
    // Order matters: (a&b) and (b&a) are not equal. There is no class check here, so subclasses
    // add their own.
    if (! (pObject instanceof CompoundFilter))
      return false;
    CompoundFilter other = (CompoundFilter)pObject;
    int numChildFilters = getNumChildFilters();
    if (numChildFilters != other.getNumChildFilters())
      return false;
    for (int i = 0; i < numChildFilters; i++)
      if (! getChildFilter(i).equals(other.getChildFilter(i)))
        return false;
    return true;
  } // equals(Object)

} // class
