package atg.ui.reporting.viewer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of daily chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class DailyTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/DailyTranslator.java#2 $$Change: 651448 $";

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
        // The character at index 9, right after the nine-letter "frequency", is read as a
        // one-digit index. For example, "frequency2" gives 2 and "frequency12" gives 1. A bare
        // "frequency" hits the catch and is returned unchanged.
        Integer freqInt=new Integer(pName.substring(9,10));
        if (freqInt.intValue()==mFrequencyIndex){
          return mFolderName;
        }
        else{
          return pName;
        }
      }

      if ((!pName.startsWith("previousDay")) && (!pName.startsWith("previousNDays"))){
        return pName;
      }

      StringTokenizer st=new StringTokenizer(pName,DELIMITER);

      int numTokens=st.countTokens();
      // "previousDay-<millis>" yields a single date.
      if (numTokens==2){ // previousDay-date
        st.nextToken();

        Long timeLong=new Long(st.nextToken());

        return (DAYNAME_MONTH_DAY_YEAR_FORMAT.format(new Date(timeLong.longValue())));

      }
      else if (numTokens!=3){
        return pName;
      }

      // For "previousNDays-<N>-<start millis>", the end is start plus N-1 days. For example, N=7
      // from a Monday ends on Sunday. Both dates are joined with DELIMITER.
      st.nextToken();

      String duration=st.nextToken();

      Long timeLong=new Long(st.nextToken());

      Calendar cal=new GregorianCalendar();
      cal.setTime(new Date(timeLong.longValue()));
      Integer durationInt=new Integer(duration);
      cal.add(Calendar.DAY_OF_YEAR,durationInt.intValue() - 1);

      return (DAYNAME_MONTH_DAY_FORMAT.format(new Date(timeLong.longValue())) + DELIMITER + DAYNAME_MONTH_DAY_YEAR_FORMAT.format(cal.getTime()));
    }
    catch(IndexOutOfBoundsException exception){
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }


}
