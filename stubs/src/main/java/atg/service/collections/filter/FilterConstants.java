// Stands in for the host's collection-filter message constants.
package atg.service.collections.filter;

public class FilterConstants
{
  public static final String MISSING_SCENARIO_CONFIGURATION =
    "The filter action has no configuration: {0}";
}
