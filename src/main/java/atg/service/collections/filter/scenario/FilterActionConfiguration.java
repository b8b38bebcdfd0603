package atg.service.collections.filter.scenario;

import atg.nucleus.GenericService;

/**
 * The FilterActionConfiguration class is a nucleus service that stores
 * configuration values for the filter scenario actions
 **/
public class FilterActionConfiguration extends GenericService {

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/service/collections/filter/scenario/FilterActionConfiguration.java#2 $$Change: 651448 $";
    
  /***************************************************************************
   * Constructor
   **/
  public FilterActionConfiguration () {
    // This class holds no settings of its own; FilterSlot reads only its debug logging flag and
    // logging methods.
    super ();
  } // end constructor

} // end class FilterActionConfiguration
