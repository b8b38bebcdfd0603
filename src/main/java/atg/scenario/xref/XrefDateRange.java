package atg.scenario.xref;

import atg.service.dynamo.LangLicense;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * This class is to maintain date range xref data.
 */

public class XrefDateRange
  extends Date
{

  // Marker for class version
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/XrefDateRange.java#2 $$Change: 651448 $";

  // Common Resource bundle for messages:
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * The bundle is loaded once at class initialization in the licensed default locale. A missing
   * bundle makes class initialization fail.
   */
  final static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * The end date - the start date is stored already in the Date
   * base class (already initialized with the start date).
   */
  long mEndDate;

  //-------------------------------------
  //  Constructors
  //-------------------------------------

  /**
   * Default constructor
   */
  public XrefDateRange() {
    // The no-argument Date constructor sets the start to the current time. The end stays 0, the
    // epoch.
    super();
  }

  /**
   * Constructor initializes the date range from long start and end dates
   * @param pStartDate the start time as a long
   * @param pEndDate the end time as a long
   */
  public XrefDateRange(long pStartDate, long pEndDate) {
    // Start and end are stored as given; nothing requires the end to fall after the start.
    super(pStartDate);
    mEndDate = pEndDate;
  }

  /**
   * Constructor initializes the date range the from start and end dates
   * @param pStartDate the start Date
   * @param pEndDate the end Date
   */
  public XrefDateRange(Date pStartDate, Date pEndDate) {
    // A null Date for either argument throws NullPointerException. Only the millisecond values are
    // kept, so later changes to the passed Dates do not affect this range.
    super(pStartDate.getTime());
    mEndDate = pEndDate.getTime();
  }

  //-------------------------------------
  //  General methods
  //-------------------------------------

  /**
   * A basic equality method.
   *
   * @param pObject a Java Object with which this *should* be compared
   * @return a boolean indicating whether the supplied Object is the same as this one
   **/
  public boolean equals(Object pObject)
  {	
    if (pObject == null)
      return false;

    if (pObject == this)
      return true;
  
    if (pObject instanceof XrefDateRange) {
      XrefDateRange dateRange = (XrefDateRange)pObject;
      // Two ranges match only when both the start and the end times are equal.
      return ((dateRange.getTime() == getTime()) &&
              (dateRange.getEndTime() == mEndDate));
    }
    else if (pObject instanceof Date) {
      // A plain Date matches on the start time alone; the end is ignored.
      Date date = (Date)pObject;
      return ((date.getTime() == getTime()));
    }

    return false;

  } // end of equals()

  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Returns the end date object
   * @return Date object for the end date
   */
  public Date getEndDate() {
    // A new Date is built on each call, so callers cannot change the stored end through it.
    return new Date(mEndDate);
  }

  /**
   * Returns the end date time
   * @return long value of the end date
   */
  public long getEndTime() { return mEndDate; }

  /**
   * Gets the separator (localized) between the two dates desired
   * @return String value of the range separator
   */
  public String getSeparator() {
    // The separator is looked up on every call. A bundle without the key makes getString throw
    // MissingResourceException.
    return sResourceBundle.getString("dateRangeSeparator");
  }

  /**
   * Returns the object as a string.
   * @return String
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append(super.toString());
    buf.append(getSeparator());
    buf.append(getEndDate().toString());
    return buf.toString();
  }

  /**
   * Returns the object as a string.
   * @param pFormat The date format pattern
   * @return String
   */
  public String toString(String pFormat) {

    StringBuffer buf = new StringBuffer();
    // A new formatter is built on each call. The given pattern replaces its default style, and a
    // malformed pattern makes applyPattern throw IllegalArgumentException. Start and end use the
    // same pattern.
    DateFormat formatter = DateFormat.getDateInstance();
    ((SimpleDateFormat)formatter).applyPattern(pFormat);

    buf.append(formatter.format(this));
    buf.append(getSeparator());
    buf.append(formatter.format(getEndDate()));
    return buf.toString();
  }

  /**
   * Returns the object as a string.
   * @param pFormatter the DateFormat to use
   * @return String
   */
  public String toString(DateFormat pFormatter) {

    StringBuffer buf = new StringBuffer();
    // A null formatter yields an empty string rather than an exception.
    if (pFormatter != null) {
      buf.append(pFormatter.format(this));
      buf.append(getSeparator());
      buf.append(pFormatter.format(getEndDate()));
    }
    return buf.toString();
  }


} // end of class
