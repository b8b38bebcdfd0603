package atg.ui.reporting.viewer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 *
 * WeeklyTranslator class to translate weekly reports
 * 
 */
public class WeeklyTranslator extends DefaultNameTranslator {
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/WeeklyTranslator.java#2 $$Change: 651448 $";

    public static final String STARTS_WITH = "previousWeek";
    public static final String STARTS_WITH2 = "previousNWeeks";

    /**
     * Builds a start-to-end date range for weekly reports. The name is a prefix, an optional week
     * count and a start time in milliseconds.
     */
    public String getTranslatedName(String pName) {
        try {
            // Only the one digit after "frequency" is compared with this translator's frequency
            // index.
            if (pName.startsWith("frequency")) {
                // get the frequency number
                Integer frequency = new Integer(pName.substring(9,10));
                // if matches the frequency of the translator, relabel the
                // folder name
                if (frequency.intValue() == mFrequencyIndex) {
                    return mFolderName;
                }
                else {
                    // otherwise the name will get translated by DisplayModel
                    return pName;
                }
            }
            // check for previous week reports
            else if (pName.startsWith(STARTS_WITH)||pName.startsWith(STARTS_WITH2)){
                StringTokenizer st = new StringTokenizer(pName, "-");
                String count = null;
                int tokens = st.countTokens();
                Long time = null;
                // Without a count, the range covers one week.
                if (tokens == 2) {
                    st.nextToken();
                    count = "1";
                    time = new Long(st.nextToken());
                }
                else if (tokens == 3) {
                    st.nextToken();
                    count = st.nextToken();
                    time = new Long(st.nextToken());
                }
                // the name could not be parsed
                if (time == null) {
                    return pName;
                }
                Calendar calendar = new GregorianCalendar();
                if (time != null) {
                    calendar.setTime(new Date(time.longValue()));
                }
                
                String translatedName = DAYNAME_MONTH_DAY_FORMAT.format(new Date(time.longValue()));
                                
                Integer add = new Integer(count);

                // Example: a start on a Monday with count 2 moves to the Monday two weeks later.
                // The step back of one day then ends the range on the second Sunday.
                calendar.add(Calendar.WEEK_OF_YEAR,add);
                //need to subtract one day because start day is 
                // the day OF the week, but we want the reports
                // starting the day AFTER the week
                calendar.add(Calendar.DAY_OF_YEAR,-1);
                                
                return translatedName + "-" + DAYNAME_MONTH_DAY_YEAR_FORMAT.format(calendar.getTime());
            }
        }
        catch (IndexOutOfBoundsException exception) {
        }
        return pName;
    }

    public String getTranslatedLongName(String pName) {
        return pName;
    }
}
