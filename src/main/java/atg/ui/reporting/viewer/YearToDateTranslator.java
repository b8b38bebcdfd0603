/*
 * Renders "yearToDate" report names as the start's year, the inherited UP_TO text and the end's
 * formatted day, taking both from epoch-millisecond tokens that follow the prefix; names that do
 * not match pass through unchanged.
 */
package atg.ui.reporting.viewer;

import java.util.Date;
import java.util.StringTokenizer;

/**
 *
 * YearToDateTranslator class to translate year to date reports
 * 
 */
public class YearToDateTranslator extends DefaultNameTranslator {
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/YearToDateTranslator.java#2 $$Change: 651448 $";

    public static final String STARTS_WITH = "yearToDate";

    public String getTranslatedName(String pName) {
        try {
            if (pName.startsWith(STARTS_WITH)) {
                // translate yearToDate reports
                StringTokenizer st = new StringTokenizer(pName, "-");
                int tokens = st.countTokens();
                // Only a prefix, start and end triple is translated. A different token count, or a
                // name whose tokens are fewer than expected, falls through to return pName.
                if (tokens == 3) {
                    st.nextToken();
                    Long time = new Long(st.nextToken());
                    Long upto = new Long(st.nextToken());
                    return YEAR_FORMAT.format(new Date(time.longValue())) +
                        UP_TO +
                        DAYNAME_MONTH_DAY_FORMAT.format(new Date(upto.longValue()));
                }
            }
        }
        catch (IndexOutOfBoundsException exception) {
            // can't parse the report name
        }
        return pName;
    }

    /**
     * Long names are never reformatted by this translator.
     */
    public String getTranslatedLongName(String pName) {
        return pName;
    }
}
