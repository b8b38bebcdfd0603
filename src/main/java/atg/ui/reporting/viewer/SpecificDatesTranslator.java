/*
 * Formats "specificDates" report names that carry a start and an end epoch-millisecond timestamp
 * into a readable date range; any other name comes back unchanged.
 */
package atg.ui.reporting.viewer;

import java.util.Date;
import java.util.StringTokenizer;

/**
 *
 * SpecificDatesTranslator class to translate specific dates reports
 * 
 */
public class SpecificDatesTranslator extends DefaultNameTranslator {
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/SpecificDatesTranslator.java#2 $$Change: 651448 $";

    public static final String STARTS_WITH = "specificDates";

    public String getTranslatedName(String pName) {
        try {
            if (pName.startsWith(STARTS_WITH)) {
                // translate specific date reports
                StringTokenizer st = new StringTokenizer(pName, "-");
                int tokens = st.countTokens();
                // Exactly three "-"-separated tokens are needed: prefix, start and end. The start
                // is formatted without a year and the end with one, and the two are joined by "-".
                // Any other count returns pName.
                if (tokens == 3) {
                    st.nextToken();
                    Long time = new Long(st.nextToken());                    
                    Long upto = new Long(st.nextToken());
                    return DAYNAME_MONTH_DAY_FORMAT.format(new Date(time.longValue())) +
                        "-" + 
                        DAYNAME_MONTH_DAY_YEAR_FORMAT.format(new Date(upto.longValue()));
                }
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
