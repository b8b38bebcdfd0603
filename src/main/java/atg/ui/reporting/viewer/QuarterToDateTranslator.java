package atg.ui.reporting.viewer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of "quarter to date" chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class QuarterToDateTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/QuarterToDateTranslator.java#2 $$Change: 651448 $";
  /*
   *  The time period prefix for this node.
   **/
  public static final String STARTS_WITH="quarterToDate";

  /**
   * Translates chart folder names into localized strings.
   *
   * @param pName The name to translate.
   * @return the localized chart folder name.
   */
  public String getTranslatedName(String pName) {
    try{
      if (!pName.startsWith(STARTS_WITH)){
        return pName;
      }

      // Requires "quarterToDate-<start>-<up-to>". The quarter and year come from the start value,
      // and the day comes from the up-to value.
      StringTokenizer st=new StringTokenizer(pName,DELIMITER);

      int numTokens=st.countTokens();
      if (numTokens!=3){
        return pName;
      }

      st.nextToken();

      Long timeLong=new Long(st.nextToken());

      Calendar cal=new GregorianCalendar();
      // The default time zone decides the month, and so the quarter.
      cal.setTime(new Date(timeLong.longValue()));
      String quarter=null;

      // Calendar.MONTH counts from zero, so 0 to 2 (January to March) is Q1 and 9 to 11 is Q4. The
      // labels are fixed, not localized.
      switch(cal.get(Calendar.MONTH)){
        case 0:
        case 1:
        case 2:{
          quarter="Q1, ";
          break;
        }
        case 3:
        case 4:
        case 5:{
          quarter="Q2, ";
          break;
        }
        case 6:
        case 7:
        case 8:{
          quarter="Q3, ";
          break;
        }
        case 9:
        case 10:
        case 11:{
          quarter="Q4, ";
          break;
        }
      }

      Long upToTimeLong=new Long(st.nextToken());
      return (quarter + YEAR_FORMAT.format(new Date(timeLong.longValue())) + UP_TO + DAYNAME_MONTH_DAY_FORMAT.format(new Date(upToTimeLong.longValue())));
    }
    catch(IndexOutOfBoundsException exception){
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }


}
