package atg.ui.reporting.viewer;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of hourly chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class HourlyTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/HourlyTranslator.java#2 $$Change: 651448 $";
  /**
   *  The time period prefix for this node.
   **/
  public static final String STARTS_WITH="currentDay";

  /**
   * Translates chart folder names into localized strings.
   *
   * @param pName The name to translate.
   * @return the localized chart folder name.
   */
  public String getTranslatedName(String pName) {

    try{
      // translate the frequency folders
      if (pName.startsWith(FREQUENCY)){
        // The one-digit index right after "frequency" is compared with mFrequencyIndex.
        // "frequency12" reads as 1.
        Integer freqInt=new Integer(pName.substring(9,10));
        if (freqInt.intValue()==mFrequencyIndex){
          return mFolderName;
        }
        else{
          return pName;
        }
      }

      // This prefix is shared with CurrentDayTranslator, but here exactly two tokens are required.
      // Three-token names pass through unchanged.
      if (!pName.startsWith(STARTS_WITH)){
        return pName;
      }

      StringTokenizer st=new StringTokenizer(pName,DELIMITER);

      int numTokens=st.countTokens();
      if (numTokens!=2){
        return pName;
      }

      st.nextToken();

      Long timeLong=new Long(st.nextToken());

      Date date=new Date(timeLong.longValue());

      // The date and the time both come from the same instant.
      return (DAYNAME_MONTH_DAY_YEAR_FORMAT.format(date) + UP_TO + HOUR_FORMAT.format(date));
    }
    catch(IndexOutOfBoundsException exception){
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }


}
