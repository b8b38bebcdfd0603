package atg.process.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class defines a list filters used to evaluate a combination of filters.
 */
public class FilterConditionClause
  implements ConditionClause
{

  //--------------------------------------
  // class variables
  //--------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/FilterConditionClause.java#2 $$Change: 651448 $";

  /**
   * Filter null error message.
   */
  private static final String NULL_FILTER = "filterConditionClauseNullFilter";

  //--------------------------------------
  // member variables
  //--------------------------------------
  /**
   * List of filters
   */
  private List mFilters;

  //--------------------------------------
  // constructors
  //--------------------------------------

  /**
   * Creates an empty filter condition clause.
   */
  public FilterConditionClause()
  {
    mFilters = new java.util.ArrayList(3);
  }

  /**
   * Creates an filter condition clause with the specified filters.
   * @param pFilters initial list of filters.
   * @throws ProcessAPIException if any filters are null.
   */
  public FilterConditionClause(Filter[] pFilters)
    throws ProcessAPIException
  {
    // Filters go through addFilter one by one, so a null element throws ProcessAPIException
    // partway through and the constructor fails. A null array gives an empty clause.
    mFilters = new java.util.ArrayList(3);
    if (pFilters != null) {
      for (int i=0; i < pFilters.length; i++) {
        addFilter(pFilters[i]);
      }
    } // end if
  }

  /**
   * Creates an filter condition clause with the specified filters.
   * @param pFilters list of filters.
   * @throws ProcessAPIException if any filters are null.
   */
  public FilterConditionClause(Collection pFilters)
    throws ProcessAPIException
  {
    mFilters = new java.util.ArrayList(3);
    if (pFilters != null) {
      Iterator iter = pFilters.iterator();
      while (iter.hasNext()) {
        // Each element is cast to Filter. An element of another type throws ClassCastException,
        // and a null element throws ProcessAPIException.
        addFilter((Filter)iter.next());
      } // end while
    }
  }
  //--------------------------------------
  // member methods
  //--------------------------------------

  /**
   * Adds filter to the end of the filter list.
   * @param pFilter filter
   * @throws ProcessAPIException if pFilter is null.
   */
  public void addFilter(Filter pFilter)
    throws ProcessAPIException
  {
    if (pFilter == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_FILTER));
    } // end if

    mFilters.add(pFilter);
  }

  /**
   * Adds filter at specified index in list
   * @param pIndex index for filter
   * @param pFilter filter
   * @throws ProcessAPIException if pFilter is null.
   */
  public void addFilter(int pIndex,
                        Filter pFilter)
    throws ProcessAPIException
  {
    if (pFilter == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_FILTER));
    } // end if

    // pIndex must be in 0..getFilterCount(). Otherwise List.add throws IndexOutOfBoundsException
    // after the null check has passed.
    mFilters.add(pIndex, pFilter);
  }

   /**
   * Gets indexed filter
   * @param pIndex index of filter
   * @return Filter
   */
  public Filter getFilter(int pIndex)
  {
    return (Filter)mFilters.get(pIndex);
  }

  /**
   * Gets the number of filters in the list.
   * @return int number of filters in list.
   */
  public int getFilterCount()
  {
    return mFilters.size();
  }

  /**
   * Removes a filter from the list.
   * @param pIndex filter index to remove
   * @return Filter that was removed
   */
  public Filter removeFilter(int pIndex)
  {
    return (Filter)mFilters.remove(pIndex);
  }

  /**
   * Removes all filters.
   */
  public void clearFilters()
  {
    mFilters.clear();
  }

  /**
   * Determine equality based on the filters.
   * @param pOther Other FilterConditionClause object to compare to
   * @return boolean if <code>pOther</code> is equal
   */
  @Override
  public boolean equals(Object pOther)
  {
    if(pOther == this){
      return true;
    }
    if(!(pOther instanceof FilterConditionClause)){
      return false;
    }
    FilterConditionClause other = (FilterConditionClause)pOther;
    List otherFilters = other.mFilters;
    // The comparison depends on order: the same filters in a different order are not equal.
    return otherFilters.equals(mFilters);
  }

  /**
   * Gets the hashcode for this object
   * @return int hashcode
   */
  @Override
  public int hashCode()
  {
    int hash = 13;
    // The hash is 13 times the list hash, and it wraps on overflow. An empty list hashes to 1, so
    // an empty clause gives 13. Equal lists give equal hashes, which matches equals.
    hash *= mFilters.hashCode();
    return hash;
  }

  /**
   * Gets a string representation of this object
   * @return String
   */
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("FilterConditionClause [");

    // print filters
    sb.append("filters= {");
    Iterator iter = mFilters.iterator();
    while (iter.hasNext()) {
      Filter filter = (Filter)iter.next();
      // The element is never null here, because both addFilter overloads reject null.
      sb.append(filter.toString());
      if (iter.hasNext()) {
        sb.append(", ");
      }
    } // end while
    sb.append("}");
    sb.append("]");
    return sb.toString();
  }

  /**
   * Prints a human readable tree representation of this object.
   * @param pIndent initial indentation string
   * @return String tree representation
   */
  public String printTree(String pIndent)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    sb.append("FilterConditionClause ->");
    Iterator iter = mFilters.iterator();
    while (iter.hasNext()) {
      Filter filter = (Filter)iter.next();
      sb.append("\n");
      // Each filter goes on its own line, indented one space more than the header.
      sb.append(pIndent + " ");
      sb.append(filter.toString());
    }
    return sb.toString();
  }
}
