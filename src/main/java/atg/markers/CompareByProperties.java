package atg.markers;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * Default implementation of MarkerDuplicateComparator.  This implementation
 * lets the subclasses override the properties that it compares.  If none
 * are overridden, it will compare key, value and data.
 */
public class CompareByProperties
  extends GenericService
  implements MarkerDuplicateComparator
{

  //-----------------------------------
  /**
   * Class version string
   */

    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/CompareByProperties.java#2 $$Change: 651448 $";


  //--------------------------------------------------------------------------
  // member variables
  //--------------------------------------------------------------------------

   public String[] mPropertiesToCompare = {"key","value","data"};


  //--------------------------------------------------------------------------
  // properties
  //--------------------------------------------------------------------------

  //------------------------------------
  /**
   * propertiesToCompare
   *
   * Properties which are compared when deciding if markers are the
   * same or not.
   */

  /**
   * <p>If this comparator is being used to help wire up a MarkerManager,
   * then this property should be the names of properties, on the Marker item,
   * which should be the same for two markers to be considered the same
   * marker.<p>
   *
   * <p>Hence in this example, if two markers with the same key, value and data,
   * but different creation dates they will be assumed to be the same marker
   * and if the parent marker manager has its duplicate flag set to NO_DUPLICATES
   * or REPLACE_DUPLICATES, then only one will be added.
   */
  public void setPropertiesToCompare(String[] pPropertiesToCompare) {
      // The array is stored as given, not copied. An empty array makes any two markers of the same
      // item descriptor duplicates.
      mPropertiesToCompare = pPropertiesToCompare;
  }

  public String[] getPropertiesToCompare() {
      return mPropertiesToCompare;
  }


  //--------------------------------------------------------------------------
  // Methods
  //--------------------------------------------------------------------------


  //-------------------------------------
  /**
   * This implementation returns true if markers have the same item
   * descriptor and match for the properties given by propertiesToCompare.
   *
   * @param pMarker1  The first marker to compare.
   * @param pMarker2 The second marker to compare.
   *
   * @return True if markers represent items that are the same.
   *
   * @throws MarkerException  A problem has been encountered.
   */

  public boolean isDuplicateMarker (RepositoryItem pMarker1, RepositoryItem pMarker2)
    throws MarkerException
  {
    if (isLoggingDebug())
      logDebug("isDuplicateMarker started");

    // null checks just makes life a little easier
    if (pMarker1 == null)
      return false;

    // A null on either side is never a duplicate, even when both are null.
    if (pMarker2 == null)
      return false;

    if (isLoggingDebug())
      logDebug("isDuplicateMarker comparing item: " + pMarker1.getRepositoryId() +
                                      " to item: " + pMarker2.getRepositoryId());

    // Starts true so that, with no properties listed, matching item descriptors alone decide.
    boolean duplicate = true;

    try {

      // wrong types is false pretty quickly
      if (!pMarker1.getItemDescriptor().getItemDescriptorName().equals(
            pMarker2.getItemDescriptor().getItemDescriptorName()))
        return false;

      // now compare the properties
      String [] props = getPropertiesToCompare();
      // Stops at the first differing property.
      for (int i=0; (i < props.length && duplicate); i++) {

        // Values are compared with equals, so types count: Integer 1 and Long 1 are not equal.
        Object marker1Prop = pMarker1.getPropertyValue(props[i]);
        Object marker2Prop = pMarker2.getPropertyValue(props[i]);

        // one is null but not the other
        if (((marker1Prop == null) && (marker2Prop != null )) ||
            ((marker2Prop == null) && (marker1Prop != null ))) {
          // Null on one side only means the markers differ; null on both sides counts as equal.
          // Markers with key "color", value "red" and null data on both sides are duplicates.
          duplicate = false;
        } else if ((marker1Prop != null) && (marker2Prop != null)) {
          // both are not null so if the
          // values in them do not match they are not the same prop
          if (!marker1Prop.equals(marker2Prop))
            duplicate = false;
        }
      }
    } catch (RepositoryException exc) {
      // log the problem and rethrow it as a marker exception
      if (isLoggingError())
        logError(exc);
      // Only the message text is kept. The repository exception's stack trace appears only in the
      // error log, and only when error logging is on.
      throw new MarkerException(exc.toString());
    } //  repositoryException

    if (isLoggingDebug())
      logDebug("isDuplicateMarker returning: " + duplicate);

    return duplicate;
  }

}
