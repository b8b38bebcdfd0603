package atg.ui.reporting.viewer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of "day up to current time" chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class CurrentDayTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/CurrentDayTranslator.java#2 $$Change: 651448 $";
  /**
   *  The name of the current day folder.
   **/
  public static final String STARTS_WITH="currentDay";

  /**
   * Translates chart folder names into localized strings.
   *
   * @param pName The name to translate.
   * @return the localized chart folder name.
   */
  public String getTranslatedName(String pName) {
    // Expects "currentDay-<start millis>-<up-to millis>", exactly three "-"-separated tokens. Any
    // other shape is returned unchanged. Output is the start date, then UP_TO, then the short time
    // of the up-to value.
    try{
      if (!pName.startsWith(STARTS_WITH)){
        return pName;
      }

      StringTokenizer st=new StringTokenizer(pName,DELIMITER);

      int numTokens=st.countTokens();
      if (numTokens!=3){
        return pName;
      }

      st.nextToken();

      // Only IndexOutOfBoundsException is caught, so a non-numeric token propagates
      // NumberFormatException.
      Long timeLong=new Long(st.nextToken());

      Calendar cal=new GregorianCalendar();
      cal.setTime(new Date(timeLong.longValue()));

      Long upToTimeLong=new Long(st.nextToken());
      return (DAYNAME_MONTH_DAY_YEAR_FORMAT.format(new Date(timeLong.longValue())) + UP_TO + HOUR_FORMAT.format(new Date(upToTimeLong.longValue())));
    }
    catch(IndexOutOfBoundsException exception){
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }


}
