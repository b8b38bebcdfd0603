/*
 * Turns encoded report folder names into readable quarter labels, and returns the input unchanged
 * whenever it does not match a known shape. A name starting with "frequency" is swapped for the
 * inherited mFolderName when its tenth character is the digit equal to mFrequencyIndex.
 * Previous-quarter names are split on "-" into a prefix and an epoch-millisecond timestamp, or
 * into a prefix, a quarter count and a timestamp. The timestamp's calendar month picks Q1 to Q4,
 * and YEAR_FORMAT appends the year.
 */
package atg.ui.reporting.viewer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 *
 * QuarterlyTranslator class to translate quarterly reports
 * 
 */
public class QuarterlyTranslator extends DefaultNameTranslator {
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/QuarterlyTranslator.java#2 $$Change: 651448 $";

    public static final String STARTS_WITH = "previousQuarter";
    public static final String STARTS_WITH2 = "previousNQuarters";

    public String getTranslatedName(String pName) {
        try {
            // Only the single character at index 9 is read, so "frequency12" compares 1. A bare
            // "frequency" makes substring throw StringIndexOutOfBoundsException, and the catch
            // below turns that into returning pName. A non-digit in that position throws
            // NumberFormatException, which that catch does not handle.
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
            // check for previous Quarter reports
            else if (pName.startsWith(STARTS_WITH)||pName.startsWith(STARTS_WITH2)){
                // Both prefixes must be tested because "previousNQuarters" does not start with
                // "previousQuarter". The first token is skipped whatever the prefix is. A token
                // count other than 2 or 3 falls through to return pName.
                StringTokenizer st = new StringTokenizer(pName, "-");
                int tokens = st.countTokens();
                if (tokens == 2) {
                    st.nextToken();
                    Long time = new Long(st.nextToken());
                    // The calendar uses the default time zone, so near a month boundary the month,
                    // and with it the quarter, depends on where the code runs.
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(new Date(time.longValue()));

                    String quarter = null;
                    // MONTH runs from 0 to 11 and every value has a case, so quarter is always
                    // set. For example, a timestamp in August gives "Q3, " followed by the
                    // formatted year.
                    switch (calendar.get(Calendar.MONTH)) {
                    case Calendar.JANUARY:
                    case Calendar.FEBRUARY:
                    case Calendar.MARCH:
                        quarter = "Q1, ";
                        break;
                    case Calendar.APRIL:
                    case Calendar.MAY:
                    case Calendar.JUNE:
                        quarter = "Q2, ";
                        break;
                    case Calendar.JULY:
                    case Calendar.AUGUST:
                    case Calendar.SEPTEMBER:
                        quarter = "Q3, ";
                        break;
                    case Calendar.OCTOBER:
                    case Calendar.NOVEMBER:
                    case Calendar.DECEMBER:
                        quarter = "Q4, ";
                        break;
                    }
                    return quarter +
                    YEAR_FORMAT.format(new Date(time.longValue()));
                }
                else {
                    if (tokens == 3) {
                        st.nextToken();
                        String count = st.nextToken();
                        Long time = new Long(st.nextToken());
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(new Date(time.longValue()));

                        String quarter = null;
                        switch (calendar.get(Calendar.MONTH)) {
                        case Calendar.JANUARY:
                        case Calendar.FEBRUARY:
                        case Calendar.MARCH:
                            quarter = "Q1, ";
                            break;
                        case Calendar.APRIL:
                        case Calendar.MAY:
                        case Calendar.JUNE:
                            quarter = "Q2, ";
                            break;
                        case Calendar.JULY:
                        case Calendar.AUGUST:
                        case Calendar.SEPTEMBER:
                            quarter = "Q3, ";
                            break;
                        case Calendar.OCTOBER:
                        case Calendar.NOVEMBER:
                        case Calendar.DECEMBER:
                            quarter = "Q4, ";
                            break;
                        }
                        quarter = quarter + YEAR_FORMAT.format(calendar.getTime()) + " - ";

                        // The end quarter is found by moving count*3-1 months on from the start
                        // month. Count 2 from January moves 5 months to June, so the label reads
                        // Q1 then Q2 of the same year. Count 4 from October moves 11 months to
                        // September of the next year, giving Q4 then Q3. Count 0 moves back one
                        // month.
                        Integer months = new Integer(count);
                        // take off 1 because we are adding at
                        // the START of the quarter 
                        calendar.add(Calendar.MONTH,months.intValue()*3 -1);
                        switch (calendar.get(Calendar.MONTH)) {
                        case Calendar.JANUARY:
                        case Calendar.FEBRUARY:
                        case Calendar.MARCH:
                            quarter = quarter + "Q1, ";
                            break;
                        case Calendar.APRIL:
                        case Calendar.MAY:
                        case Calendar.JUNE:
                            quarter = quarter +  "Q2, ";
                            break;
                        case Calendar.JULY:
                        case Calendar.AUGUST:
                        case Calendar.SEPTEMBER:
                            quarter = quarter + "Q3, ";
                            break;
                        case Calendar.OCTOBER:
                        case Calendar.NOVEMBER:
                        case Calendar.DECEMBER:
                            quarter = quarter +  "Q4, ";
                            break;
                        }
                        return quarter = quarter + YEAR_FORMAT.format(calendar.getTime());
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException exception) {
        }
        // Reached for other prefixes, other token counts or a caught index error, so the caller
        // gets the raw name back.
        return pName;
    }

    public String getTranslatedLongName(String pName) {
        return pName;
    }
}
