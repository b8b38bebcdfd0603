package atg.ui.reporting.viewer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of monthly chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class MonthlyTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/MonthlyTranslator.java#2 $$Change: 651448 $";
  /**
   *  The time period prefixes for this node.
   **/
  public static final String STARTS_WITH="previousMonth";
  public static final String STARTS_WITH2="previousNMonths";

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

      if ((!pName.startsWith(STARTS_WITH)) && (!pName.startsWith(STARTS_WITH2))){
        return pName;
      }

      StringTokenizer st=new StringTokenizer(pName,DELIMITER);

      int numTokens=st.countTokens();
      // "previousMonth-<millis>" yields a single month and year.
      if (numTokens==2){ // previousMonth-time
        st.nextToken();

        Long timeLong=new Long(st.nextToken());

        return (MONTH_YEAR_FORMAT.format(new Date(timeLong.longValue())));

      }
      else if (numTokens!=3){
        return pName;
      }

      // For "previousNMonths-<N>-<start>", the end month is start plus N-1. For example, N=3 from
      // January ends in March.
      st.nextToken();

      String duration=st.nextToken();

      Long timeLong=new Long(st.nextToken());

      Calendar cal=new GregorianCalendar();
      cal.setTime(new Date(timeLong.longValue()));
      Integer durationInt=new Integer(duration);
      cal.add(Calendar.MONTH,durationInt.intValue() - 1);

      return (MONTH_YEAR_FORMAT.format(new Date(timeLong.longValue())) + DELIMITER + MONTH_YEAR_FORMAT.format(cal.getTime()));
    }
    catch(IndexOutOfBoundsException exception){
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }


}
