package atg.markers;

import atg.repository.RepositoryItem;

/**
 * For creating or reading markers, if it is essential to work out if a particular
 * marker has already been added to a repository item, then we need to be able to
 * see if two markers should be considered "the same".  This interface defines the
 * signature of a comparator which can do this.
 */
public interface MarkerDuplicateComparator {

    //-----------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
	"$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerDuplicateComparator.java#2 $$Change: 651448 $";

    /**
     * Working out if two markers are the same depends on policy.  For example
     * you could decide that markers are the same if key, value, data,
     * creation date and owner are all the same.  This would then mean that
     * the same key to the same value, twice, should be allowed.<p>
     *
     * However you could also define policy
     * much looser than this, for example if values indicate some rating for an
     * item then you'd want to say that any previous rating to an item by a
     * a user ("owner") should be replaced by the current rating.  In this case you'd
     * define that markers are the same if their owners are the same.
     *
     * @param pMarker1 the first marker to be tested.
     * @param pMarker2 the second marker to be tested.
     *
     * @return true if the two markers are to be deemed the same.
     */

    public boolean isDuplicateMarker (RepositoryItem pMarker1,
				      RepositoryItem pMarker2 )
	throws MarkerException;


} // end of interface
