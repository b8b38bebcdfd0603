package atg.ui.reporting.viewer;

import atg.ui.reporting.ReportingResources;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of csr activity chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class CustSvcTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/CustSvcTranslator.java#2 $$Change: 651448 $";

  /**
   *  The names of the various csr activity nodes.
   **/
  public static final String CSR_ACTIVITY_CHARTS="csr_activity_charts";
  /**
   * These are the node names compared, ignoring case, in getTranslatedName.
   */
  public static final String ANNUAL_CHARTS="annual_charts";
  public static final String DAILY_CHARTS="daily_charts";
  public static final String WEEKLY_CHARTS="weekly_charts";
  public static final String MONTHLY_CHARTS="monthly_charts";
  public static final String HOURLY_CHARTS="hourly_charts";

   /**
    *  The translated names of the various csr activity nodes.
    **/
   public static final String ANNUAL=ReportingResources.getString("custSvcAnnual");
   public static final String MONTHLY=ReportingResources.getString("custSvcMonthly");
   public static final String WEEKLY=ReportingResources.getString("custSvcWeekly");
   public static final String DAILY=ReportingResources.getString("custSvcDaily");
   public static final String HOURLY=ReportingResources.getString("custSvcHourly");

  /**
   * Translates chart folder names into localized strings.
   *
   * @param pName The name to translate.
   * @return the localized chart name.
   */
  public String getTranslatedName(String pName) {

    // Only the top node maps to the folder name. The period nodes map to labels read from
    // resources when the class loads, and other names pass through. A null name throws.
    if (pName.equalsIgnoreCase(CSR_ACTIVITY_CHARTS)){
      return mFolderName;
    }
    else if (pName.equalsIgnoreCase(ANNUAL_CHARTS)){
      return ANNUAL;
    }
    else if (pName.equalsIgnoreCase(MONTHLY_CHARTS)){
      return MONTHLY;
    }
    else if (pName.equalsIgnoreCase(WEEKLY_CHARTS)){
      return WEEKLY;
    }
    else if (pName.equalsIgnoreCase(DAILY_CHARTS)){
      return DAILY;
    }
    else if (pName.equalsIgnoreCase(HOURLY_CHARTS)){
      return HOURLY;
    }
    else{
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }

}
