package atg.ui.reporting.viewer;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of "entire dataset" chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class EntireTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/EntireTranslator.java#2 $$Change: 651448 $";  /**
   *  The name of the entire dataset folder.
   **/
  public static final String STARTS_WITH="entireDataset";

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

      StringTokenizer st=new StringTokenizer(pName,DELIMITER);

      int numTokens=st.countTokens();
      // "entireDataset-<millis>" yields ALL_DATA plus a single date. Other counts except three
      // pass through.
      if (numTokens==2){ // entireDataset-date
        st.nextToken();

        Long timeLong=new Long(st.nextToken());

        return (ALL_DATA + " " + DAYNAME_MONTH_DAY_YEAR_FORMAT.format(new Date(timeLong.longValue())));

      }
      else if (numTokens!=3){
        return pName;
      }
      // For "entireDataset-<start>-<up-to>", the output is ALL_DATA, the start date, UP_TO and the
      // short time of the up-to value.
      st.nextToken();

      Long timeLong=new Long(st.nextToken());

      Long upToTimeLong=new Long(st.nextToken());

      return (ALL_DATA + DAYNAME_MONTH_DAY_YEAR_FORMAT.format(new Date(timeLong.longValue())) + UP_TO + HOUR_FORMAT.format(new Date(upToTimeLong.longValue())));

    }
    catch(IndexOutOfBoundsException exception){
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }


}
