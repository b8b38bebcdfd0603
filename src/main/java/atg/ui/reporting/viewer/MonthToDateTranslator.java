package atg.ui.reporting.viewer;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of "month to date" chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class MonthToDateTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/MonthToDateTranslator.java#2 $$Change: 651448 $";/**
   *  The time period prefix for this node.
   **/
  public static final String STARTS_WITH="monthToDate";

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

      // Requires "monthToDate-<start>-<up-to>". The month and year come from the start value,
      // and the day comes from the up-to value.
      StringTokenizer st=new StringTokenizer(pName,DELIMITER);

      int numTokens=st.countTokens();
      if (numTokens!=3){
        return pName;
      }

      st.nextToken();

      Long timeLong=new Long(st.nextToken());
      Long upToTimeLong=new Long(st.nextToken());

      return (MONTH_YEAR_FORMAT.format(new Date(timeLong.longValue())) + UP_TO + DAYNAME_MONTHNAME_DAY_FORMAT.format(new Date(upToTimeLong.longValue())));
    }
    catch(IndexOutOfBoundsException exception){
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }


}
