/*
 * Renders "weekToDate" report names, which hold a prefix plus start and end epoch-millisecond
 * timestamps split on "-", as the start day, the inherited UP_TO text and the end date; other
 * names are returned as given.
 */
package atg.ui.reporting.viewer;

import atg.ui.reporting.ReportingResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 *
 * WeekToDateTranslator class to translate week to date reports
 * 
 */
public class WeekToDateTranslator extends DefaultNameTranslator {
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/WeekToDateTranslator.java#2 $$Change: 651448 $";

    public static final String STARTS_WITH = "weekToDate";

    /**
     * The pattern comes from the "weekToDateUpToFormat" resource and is read once when the class
     * loads. This single SimpleDateFormat instance is shared by every translator of this class.
     */
    public static final SimpleDateFormat UPTO_FORMAT = new SimpleDateFormat(
        ReportingResources.getString("weekToDateUpToFormat"));

    public String getTranslatedName(String pName) {
        try {
            if (pName.startsWith(STARTS_WITH)) {
                // translate weekToDate reports
                StringTokenizer st = new StringTokenizer(pName, "-");
                int tokens = st.countTokens();
                // Any token count but three returns pName. A non-numeric timestamp throws
                // NumberFormatException, which the IndexOutOfBoundsException catch does not
                // handle.
                if (tokens == 3) {                    
                    st.nextToken();
                    Long time = new Long(st.nextToken());
                    Date from = new Date(time.longValue());
                    Long upto = new Long(st.nextToken());
                    Date to = new Date(upto.longValue());
                    return DAYNAME_MONTH_DAY_FORMAT.format(from) +
                        UP_TO +
                        UPTO_FORMAT.format(to);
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
