package atg.ui.reporting.viewer;

import atg.ui.reporting.ReportingResources;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class provides the default methods for translating chart folder
 * names into localized strings for a specified frequency.
 */
public abstract class DefaultNameTranslator implements NameTranslator
{
  //-------------------------------------
  // instance members
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/DefaultNameTranslator.java#2 $$Change: 651448 $";
  /**
   * The prefix of frequency folder names.
   */
  public static final String FREQUENCY = "frequency";

  /**
   * ALL_DATA already ends with a space, and these resource strings are read once when the class
   * loads.
   */
  public static final String ALL_DATA=ReportingResources.getString("translatorAllData") + " ";

  /**
   * UP_TO is padded on both sides so it can sit directly between two formatted values.
   */
  public static final String UP_TO=" " + ReportingResources.getString("translatorUpTo") + " ";

  /**
   * Uses the default locale's short time style.
   */
  public static final DateFormat HOUR_FORMAT=DateFormat.getTimeInstance(DateFormat.SHORT);



    /**
     * These formats are shared statics built from resource patterns. Java date formats are not
     * thread-safe, so calls from several threads at once must be synchronized.
     */
    public static final SimpleDateFormat MONTH_FORMAT=new SimpleDateFormat(ReportingResources.getString("monthFormat"));
  public static final SimpleDateFormat YEAR_FORMAT=new SimpleDateFormat(ReportingResources.getString("yearFormat"));
  public static final SimpleDateFormat MONTH_YEAR_FORMAT=new SimpleDateFormat(ReportingResources.getString("monthYearFormat"));
  public static final SimpleDateFormat DAYNAME_HOUR_FORMAT=new SimpleDateFormat(ReportingResources.getString("dayNameHourFormat"));

    public static final SimpleDateFormat DAYNAME_MONTH_DAY_FORMAT=new SimpleDateFormat(ReportingResources.getString("dayNameMonthDayFormat"));
   public static final SimpleDateFormat DAYNAME_MONTH_DAY_YEAR_FORMAT=new SimpleDateFormat(ReportingResources.getString("dayNameMonthDayYearFormat"));
   public static final SimpleDateFormat DAYNAME_MONTHNAME_DAY_FORMAT=new SimpleDateFormat(ReportingResources.getString("dayNameMonthNameDayFormat"));



  /**
   * the delimiter string used in the chart folder names
   */
  public static final String DELIMITER="-";

  /**
   * The frequency name of this chart.
   */
  String mFrequency;

  /**
   * The frequency index.
   */
  int mFrequencyIndex;

  /**
   * The name of this folder:  The parent folder.
   */
  String mFolderName;

  /**
   * The default time period.
   */
  String mTimePeriod;

  /**
   * The name of the main report title.
   */
  String mTitle;

  /**
   * Returns the associated frequency name.
   */
  public String getFrequencyName() {
    return mFrequency;
  }

  /**
   * Sets the associated frequency name.
   */
  public void setFrequencyName(String pName) {
    mFrequency = pName;
  }

  /**
   * Returns the associated frequency index.
   */
  public int getFrequencyIndex() {
    return mFrequencyIndex;
  }

  /**
   * Sets the associated frequency index.
   */
  public void setFrequencyIndex(int pFrequencyIndex) {
    // Subclasses compare this against the single digit after "frequency", so only 0 to 9 can ever
    // match.
    mFrequencyIndex = pFrequencyIndex;
  }

  /**
   * Returns the folder name.
   */
  public String getFolderName() {
    return mFolderName;
  }

  /**
   * Sets the folder name.
   */
  public void setFolderName(String pFolderName) {
    // Subclasses return this for matching top-level names. It is null until set.
    mFolderName = pFolderName;
  }

  /**
   * Returns the default time period.
   */
  public String getDefaultTimePeriod() {
    return mTimePeriod;
  }

  /**
   * Sets the default time period.
   */
  public void setDefaultTimePeriod(String pTimePeriod) {
    mTimePeriod = pTimePeriod;
  }

  
  /**
   * Returns the meridian.
   * @param pCalendar calendar
   */
  public String getMeridian(Calendar pCalendar) {
    // Uses the default locale's AM/PM strings, where index 0 is AM and index 1 is PM.
    DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
    String[] meridian = dfs.getAmPmStrings();
    return (pCalendar.get(Calendar.AM_PM) == Calendar.AM) ? meridian[0] : meridian[1];
  }


  /**
   * Translates the given folder name into its localized component string.
   */
  public abstract String getTranslatedName(String pName);

  public abstract String getTranslatedLongName(String pName);

}
