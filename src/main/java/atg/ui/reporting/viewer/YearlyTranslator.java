/*
 * Turns encoded yearly report folder names into year labels and returns any name it cannot match
 * unchanged. "frequency" names map to mFolderName when their digit at index 9 equals
 * mFrequencyIndex. "previousYear" and "previousNYears" names split on "-" give either a single
 * timestamp, shown as its year, or a year count and a start timestamp, shown as a range of years.
 */
package atg.ui.reporting.viewer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 *
 * YearlyTranslator class to translate yearly reports
 * 
 */
public class YearlyTranslator extends DefaultNameTranslator {
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/YearlyTranslator.java#2 $$Change: 651448 $";

    public static final String STARTS_WITH = "previousYear";
    public static final String STARTS_WITH2 = "previousNYears";

    public String getTranslatedName(String pName) {
        try {
            // substring(9,10) reads one digit. A bare "frequency" throws an index exception, and
            // the catch turns that into returning pName.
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
            // check for previous year reports
            else if (pName.startsWith(STARTS_WITH)||pName.startsWith(STARTS_WITH2)){
                StringTokenizer st = new StringTokenizer(pName, "-");
                int tokens = st.countTokens();
                if (tokens == 2) {
                    st.nextToken();
                    Long time = new Long(st.nextToken());

                    return YEAR_FORMAT.format(new Date(time.longValue()));
                }
                else {
                    if (tokens == 3) {
                        st.nextToken();
                        String count = st.nextToken();
                        Long time = new Long(st.nextToken());
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(new Date(time.longValue()));
                        String years = YEAR_FORMAT.format(calendar.getTime()) + " - ";

                        Integer yearCount = new Integer(count);
                        // The range is inclusive, so count-1 years are added. Count 3 from year Y
                        // ends at Y+2, count 1 gives "Y - Y", and count 0 ends one year before the
                        // start.
                        calendar.add(Calendar.YEAR,yearCount.intValue() - 1);

                        return years = years + YEAR_FORMAT.format(calendar.getTime());
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException exception) {
        }
        // Reached for other prefixes, other token counts or a caught index error.
        return pName;
    }

    public String getTranslatedLongName(String pName) {
        return pName;
    }
}
