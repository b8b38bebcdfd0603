package atg.markers;

import java.util.Arrays;
import java.util.List;

/**
  * This implementation will use the array configured in {@link #setPossibleValues(java.lang.String[])}
  * to be the list of valid values.  The array is just cached them in the List {@link #getValidValuesForKey(java.lang.String)}
  * should return.
  */
public class ConfigurableMarkerValidator
	extends ValidateMarkerByPossibleValue
{

  //-----------------------------------
  /**
   * Class version string
   */

    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/ConfigurableMarkerValidator.java#2 $$Change: 651448 $";


  //------------------------------------
  /**
   * An array of possible values
   */
	String[] mPossibleValues;

	public String[] getPossibleValues(){
		return mPossibleValues;
	}
	public void setPossibleValues(String[] pPossibleValues){
		// Has no effect once getValidValuesForKey has built its cache.
		mPossibleValues = pPossibleValues;
	}

    private List possibleValuesCache = null;
	public List getValidValuesForKey(String pMarkerKey){
        if (possibleValuesCache == null) {
            if (getPossibleValues() == null) {
                // A null array is not cached, so values set later are still picked up.
                return null;
            }
            // The list is a fixed-size view over the configured array. It is returned for every
            // key, since pMarkerKey is ignored.
            possibleValuesCache = Arrays.asList(getPossibleValues());
        }
		return possibleValuesCache;
	}
}
