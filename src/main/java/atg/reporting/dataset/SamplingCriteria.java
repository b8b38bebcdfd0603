/*
 * Holds three string settings, filter, rate and units, which together describe how often a dataset
 * is sampled. They default to filter all, rate 1 and units percent. initValues copies all three
 * from another criteria object or, when given null, resets them to those defaults.
 */
package atg.reporting.dataset;

import java.io.Serializable;

/**
 * <tt>SamplingCriteria</tt> encapsulates the criteria for
 * deciding whether a dataset should be recorded at a given time
 */
public class SamplingCriteria
  implements Serializable
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/SamplingCriteria.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------
  public static final String ALL = "all";
  /**
   * These are filter values other than ALL. setFilter stores any string without comparing it to
   * them.
   */
  public static final String EVENT_FILTER = "event";
  public static final String SESSION_FILTER = "session";
  public static final String PERCENT = "percent";

  /**
   * The rate is kept as text, and nothing here parses it.
   */
  public static final String DEFAULT_RATE = "1";
  public static final String DEFAULT_UNITS = PERCENT;
  public static final String DEFAULT_FILTER = ALL;

  //-------------------------------------
  // member variables
  //-------------------------------------
  String mFilter = DEFAULT_FILTER;
  String mRate = DEFAULT_RATE;
  String mUnits = DEFAULT_UNITS;

  //-------------------------------------
  // property: filter
  //-------------------------------------
  public void setFilter(String pFilter)
  {
    mFilter = pFilter;
  }

  public String getFilter()
  {
    return mFilter;
  }

  //-------------------------------------
  // property: rate
  //-------------------------------------
  public void setRate(String pRate)
  {
    mRate = pRate;
  }

  public String getRate()
  {
    return mRate;
  }

  //-------------------------------------
  // property: units
  //-------------------------------------
  public void setUnits(String pUnits)
  {
    mUnits = pUnits;
  }

  public String getUnits()
  {
    return mUnits;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  public void initValues(SamplingCriteria pCriteria)
  {
    // Copies the string references. Strings are immutable, so a later setter call on either object
    // leaves the other unchanged.
    if (pCriteria != null)
    {
      mUnits = pCriteria.getUnits();
      mRate = pCriteria.getRate();
      mFilter = pCriteria.getFilter();
    }
    else
    {
      mUnits = DEFAULT_UNITS;
      mRate = DEFAULT_RATE;
      mFilter = DEFAULT_FILTER;
    }
  }
}
