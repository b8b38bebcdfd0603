/*
 * Builds and caches the reporting choices shown in the user interface: chart types, frequencies,
 * value functions, time periods and time values, all read from numbered keys in the reporting
 * resource bundle. Each list method fills its static list only while that list is null, creating
 * one object per index from keys such as "chartName0", "chartName1" and so on. Later calls skip
 * the bundle and copy the stored list into a new array. ReportingResources.getString returns null
 * for a missing key, and that null is what ends each read loop.
 */
package atg.ui.reporting;

import atg.core.util.ArraySorter;
import atg.core.util.SortOrder;
import atg.nucleus.PropertyValueParseException;
import atg.reporting.template.ChartType;
import atg.reporting.template.Frequency;
import atg.reporting.template.TimePeriod;
import atg.reporting.template.TimeValue;
import atg.reporting.template.ValueFunction;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.SchedulePropertyValueParser;
import atg.ui.common.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

public class ReportingData {

  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/ReportingData.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------
  
  static List sChartTypes = null;
  /**
   * Like sChartTypes, each of these caches stays null until its list method first runs, and is
   * then reused by every later call.
   */
  static List sFrequencies = null;
  static List sFunctions = null;
  static List sTimePeriods = null;
  static List sTimeValues = null;

  //-------------------------------------
  // Public Methods
  //-------------------------------------

  public static ChartType[] listChartTypes () {
    if (sChartTypes == null) {
      sChartTypes = new ArrayList();
      // Indexes are read in order from 0 and the loop stops at the first index with no name key,
      // so a gap ends the list early: with "chartName0" and "chartName2" but no "chartName1", only
      // one chart type is built.
      for (int i = 0; null != ReportingResources.getString("chartName" + i); i++) {
        ChartType chart = new ChartType(ReportingResources.getString("chartName" +
                                                                     i));
        chart.setDisplayName(ReportingResources.getString("chartDisplayName" +
                                                          i));
        chart.setIcon(ReportingResources.getString("chartIcon" + i));
        String editorList = ReportingResources.getString("chartEditors" + i);
        // The editor names are one comma-separated value; "a,b,c" becomes the three-element array
        // {"a","b","c"}, sized in advance from countTokens.
        StringTokenizer tokens = new StringTokenizer(editorList, ",");
        String [] editors = new String [tokens.countTokens()];
        int k = 0;
        while (tokens.hasMoreElements()) {
          editors[k++] = (String) tokens.nextElement();
        }
        chart.setEditors(editors);
        String value = ReportingResources.getString("chartSupportedValues" +
                                                    i);
        // When the key is absent, a chart supports one value.
        chart.setSupportedValues((value != null) ? 
                                 UIUtilities.parseInt(value) : 1);
        // A missing axis or legend key gives null to the setter, because getString returns null
        // instead of throwing.
        try {
          chart.setAxisInfo(ReportingResources.getString("chartAxisInfo" + i));
          chart.setAxisDescription(ReportingResources.getString("chartAxisDescription" + i));
        } catch (MissingResourceException mre) {
          // Do nothing
        }
        try {
          chart.setLegendInfo(ReportingResources.getString("chartLegendInfo" + i));
          chart.setLegendDescription(ReportingResources.getString("chartLegendDescription" + i));
        } catch (MissingResourceException mre) {
          // Do nothing
        }
        chart.setDefaultName(ReportingResources.getString("chartDefaultName" +
                                                          i));
        int numeric = 0;
        // The variable still holds the chartSupportedValues text at this point; since getString
        // returns null for a missing key, this assignment replaces that text, so an absent flag
        // reads as 0 rather than reusing the earlier number.
        try {
          value =  ReportingResources.getString("chartSupportsNonNumeric" +
                                                i);
        } catch (MissingResourceException mre) {
          // Do nothing
        }
        numeric = (value != null) ? UIUtilities.parseInt(value) : 0;
        // Only a parsed value of exactly 1 turns the flag on; "0" or "2" both leave it off. The
        // two TopN flags below follow the same rule.
        chart.setSupportsNonNumeric(numeric == 1);
        int axis = 0;
        try {
          value = ReportingResources.getString("chartSupportsAxisTopN" + i);
        } catch (MissingResourceException mre) {
          // Do nothing
        }
        axis = (value != null) ? UIUtilities.parseInt(value) : 0;
        chart.setSupportsAxisTopN(axis == 1);
        int legend = 0;
        try {
          value = ReportingResources.getString("chartSupportsLegendTopN" +  i);
        } catch (MissingResourceException mre) {
          // Do nothing
        }
        legend = (value != null) ? UIUtilities.parseInt(value) : 0;
        chart.setSupportsLegendTopN((legend == 1));
        sChartTypes.add(chart);
      }
    }
    // With an empty list, toArray returns a one-element array holding null; otherwise the returned
    // array has exactly one entry per cached object.
    return (ChartType[]) sChartTypes.toArray(new ChartType[1]);
  }

  public static Frequency[] listFrequencies () {
    if (sFrequencies == null) {
      sFrequencies = new ArrayList();
      for (int i = 0; null != ReportingResources.getString("frequencyName" + i); i++) {
        Frequency frequency = new Frequency(ReportingResources.
                                            getString("frequencyName" + i));
        frequency.setDisplayName(ReportingResources.getString("frequencyDisplayName" +
                                                              i));
        // A new parser is made for each frequency and turns the schedule text from the bundle into
        // a Schedule object.
        SchedulePropertyValueParser parser = new SchedulePropertyValueParser();
        Schedule schedule = null;
        try {
          String resource = ReportingResources.
            getString("frequencySchedule" + i);
          schedule = (Schedule) parser.parsePropertyValue(resource, null, 
                                                          Locale.getDefault());
        } catch (PropertyValueParseException pvpe) {
          pvpe.printStackTrace();
        }
        frequency.setSchedule(schedule);
        sFrequencies.add(frequency);
           }
    }
    return (Frequency[]) sFrequencies.toArray(new Frequency[1]);
  }

  public static ValueFunction[] listFunctions () {
    if (sFunctions == null) {
      // Functions are gathered in a local list first, and sFunctions is assigned only after
      // sorting, so the cache never holds unsorted entries.
      List readFunctions = new ArrayList();
      for (int i = 0; null != ReportingResources.getString("functionName" + i); i++) {
        ValueFunction function = new ValueFunction(ReportingResources.getString("functionName" +
                                                                                i));
        function.setDisplayName(ReportingResources.getString("functionDisplayName" +
                                      i));
        // As with the chart flags, each support flag is on only when the parsed value equals 1.
        function.setSupportsCount((UIUtilities.parseInt(ReportingResources.
                                                        getString("functionSupportsCount" + 
                                      i)) == 1));
        function.setSupportsNonNumeric((UIUtilities.parseInt(ReportingResources.
                                                             getString("functionSupportsNonNumeric" + 
                                      i)) == 1));
        readFunctions.add(function);
      }
      ValueFunction[] functions = (ValueFunction[]) readFunctions.toArray(new ValueFunction[1]);
      // The functions are ordered by display name, ignoring case through upper-casing, so
      // "average" comes before "Count".
      Object[] sorted = ArraySorter.sort(functions, new SortOrder() {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/ReportingData.java#2 $$Change: 651448 $"; 
        public int order(Object pObject1, Object pObject2) {
          ValueFunction function1 = (ValueFunction) pObject1;
          ValueFunction function2 = (ValueFunction) pObject2;
          return function1.getDisplayName().toUpperCase().
            compareTo(function2.getDisplayName().toUpperCase());
        }
      });
      sFunctions = new ArrayList();
      for (int i = 0; i < sorted.length; i++) {
        sFunctions.add(sorted[i]);
      }
    }
    return (ValueFunction[]) sFunctions.toArray(new ValueFunction[1]);
  }

  public static TimePeriod[] listTimePeriods () {
    if (sTimePeriods == null) {
      sTimePeriods = new ArrayList();
      for (int i = 0; null != ReportingResources.getString("timePeriodName" + i); i++) {
        TimePeriod timePeriod = new TimePeriod(ReportingResources.getString("timePeriodName" +
                                                                            i));
        timePeriod.setDisplayName(ReportingResources.getString("timePeriodDisplayName" +
                                                               i));
        // Type, field and amount are stored as ints parsed from the bundle text.
        timePeriod.setType(UIUtilities.
                           parseInt(ReportingResources.getString("timePeriodType" +
                                                            i)));
        timePeriod.setPreviousDisplayName(ReportingResources.getString("timePeriodPreviousDisplayName" + i));
        String allowedValues = ReportingResources.getString("timePeriodAllowedValues" +
                                                            i);
        // Allowed values are split on commas in the same way as the chart editors.
        StringTokenizer tokens = new StringTokenizer(allowedValues, ",");
        String [] values = new String [tokens.countTokens()];
        int k = 0;
        while (tokens.hasMoreElements()) {
          values[k++] = (String) tokens.nextElement();
        }
        timePeriod.setAllowedValues(values);
        timePeriod.setField(UIUtilities.
                            parseInt(ReportingResources.getString("timePeriodField" +
                                                             i)));
        timePeriod.setAmount(UIUtilities.
                             parseInt(ReportingResources.getString("timePeriodAmount" +
                                                              i)));
        timePeriod.setDefaultFunction(ReportingResources.getString("timePeriodDefaultFunction" + i));
        sTimePeriods.add(timePeriod);
      }
    }
    // The same one-null-element result applies here when no time periods were read.
    return (TimePeriod[]) sTimePeriods.toArray(new TimePeriod [1]);
  }
  
  /**
   * Builds time values in the same index-driven way as time periods, each with a time index,
   * field, amount and function name.
   */
  public static TimeValue[] listTimes() {
    if (sTimeValues == null) {
      sTimeValues = new ArrayList();
      for (int i = 0; null != ReportingResources.getString("timeValueName" + i); i++) {
        TimeValue timeValue = new TimeValue(ReportingResources.getString("timeValueName" +
                                                                         i));
        timeValue.setDisplayName(ReportingResources.
                                 getString("timeValueDisplayName" + i));
        timeValue.setTimeIndex(UIUtilities.
                               parseInt(ReportingResources.getString("timeValueTimeIndex" +
                                                                i)));
        timeValue.setField(UIUtilities.
                           parseInt(ReportingResources.getString("timeValueField" +
                                                            i)));
        timeValue.setAmount(UIUtilities.
                            parseInt(ReportingResources.getString("timeValueAmount" +
                                                             i)));
        timeValue.setFunction(ReportingResources.getString("timeValueFunction" + i));
        sTimeValues.add(timeValue);
      }
    }
    // As with the other lists, an empty cache yields a one-element array containing null.
    return (TimeValue[]) sTimeValues.toArray(new TimeValue[1]);
  }  
}
