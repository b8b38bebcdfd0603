/*
 * Fills, once at class load, a static map from "frequency0", "frequency1", ... to the Integer read
 * from resource keys "frequencyTimeIndex0", "frequencyTimeIndex1", ..., stopping at the first
 * missing key; ReportingTreeObject.compareTo uses it to order frequency directories.
 */
package atg.ui.reporting.model;

import atg.ui.reporting.ReportingResources;

import java.util.HashMap;
import java.util.Map;

public class FrequencyNames
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/FrequencyNames.java#2 $$Change: 651448 $";

  // Frequency names
  public static final String FREQUENCY_TIMEINDEX = "frequencyTimeIndex";
  public static final String FREQUENCY = "frequency";

  //------------------------------------

  static public Map sNames = new HashMap();

  //-------------------------------
  // Static initialization
  static
  {
    String name;

    // Map each frequency index name to its time index
    for (int i = 0; ReportingResources.getString(FREQUENCY_TIMEINDEX + i) != null; i++)  {
      name = FREQUENCY + i;
      // A non-integer value throws NumberFormatException here, which fails class initialization.
      Integer frequency = new Integer(ReportingResources.getString(FREQUENCY_TIMEINDEX + i));

      sNames.put(name, frequency);
    }
  }
}
