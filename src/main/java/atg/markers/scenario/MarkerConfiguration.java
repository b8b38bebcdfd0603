package atg.markers.scenario;

import atg.markers.MarkerConstants;
import atg.markers.RepositoryMarkerManager;
import atg.nucleus.GenericService;

import java.util.Map;

import javax.transaction.TransactionManager;

/**
 *
 * <p>
 *
 * This is a configurable Nucleus component that provides the configuration
 * for the various scenario marker actions and filters.  It holds the
 * RepositoryMarkerManager used to perform marker tasks, and the
 * TransactionManager used by the marker actions.  This class also holds
 * default values for node/action attributes:
 * duplicationMode, markedItemType, markerItemType, markerPropertyName.
 *
 * <p>
 *
 * The following properties configure this class:
 *
 * <ul>
 *   <li>repositoryMarkerManager: the RepositoryMarkerManager
 *   <li>transactionManager: the transaction manager
 *   <li>defaultMarkerPropertyName: this value indicates the property that will
 *   be used as the default value for the attribute markerPropertyName
 *   <li>defaultMarkedItemType: this value indicates the marked item type
 *   <li>defaultMarkerItemType: this value indicates the marker item type
 *   <li>defaultDuplicationMode: indicates the mode used to process duplicates
 *   <li>hasMarkerOperatorMap: maps operators to the operations performed by
 *   ItemHasMarker
 * </ul>

 */
public class MarkerConfiguration extends GenericService 
                             implements MarkerConstants {

    //-------------------------------------
    // class version string

    /** Class version string. */
    public static String CLASS_VERSION = 
        "$Id: //product/DSS/version/10.0.3/Java/atg/markers/scenario/MarkerConfiguration.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables

    /**
     * This is the RepositoryMarkerManager used to perform the marker
     * functions in the node classes in this module.
     */
    protected RepositoryMarkerManager mRepositoryMarkerManager;

    /**
     * This is the TransactionManager used to perform the transaction-related
     * marker functions in the node classes in this module.
     */
    protected TransactionManager mTransactionManager;

    /**
     * "defaultMarkerPropertyName" is the default property (in the markedItem)
     * used for the markers collection in the node classes in this module.
     */
    protected String mDefaultMarkerPropertyName;

    /**
     * "defaultMarkerItemType" is the default item type used for marker items
     * in the node classes in this module.
     */
    protected String mDefaultMarkerItemType;

    /**
     * "defaultMarkedItemType" is the default item type used for the
     * items to be marked in the node classes in this module.
     */
    protected String mDefaultMarkedItemType;

    /**
     * "defaultDuplicationMode" indicates the mode used to process duplicates
     * in some of the marker service operations in the different marker nodes
     */
    protected String mDefaultDuplicationMode;

    /**
     * "hasMarkerOperatorMap" indicates the operations to dispatch based on the
     * passed-in operation in ItemHasMarker
     */
    protected Map mHasMarkerOperatorMap;

    //-------------------------------------
    // property: RepositoryMarkerManager

    /**
     * Sets the property RepositoryMarkerManager.
     *
     * @param pRepositoryMarkerManager a RepositoryMarkerManager
     */
    public void setRepositoryMarkerManager(RepositoryMarkerManager pRepositoryMarkerManager) {
        // Actions and filters read this at run time. A null value makes them throw
        // MARKER_MANAGER_NOT_CONFIGURED, after ItemHasMarker has resolved an operation and an
        // item.
        mRepositoryMarkerManager = pRepositoryMarkerManager;
    }

    /**
     * Gets the property RepositoryMarkerManager.
     *
     * @return RepositoryMarkerManager
     */
    public RepositoryMarkerManager getRepositoryMarkerManager( ) {
        // This value is read on every action and filter evaluation, not cached, so a change takes
        // effect on the next run.
        return (mRepositoryMarkerManager);
    }

    //-------------------------------------
    // property: TransactionManager

    /**
     * Sets the property TransactionManager.
     *
     * @param pTransactionManager a javax.transaction.TransactionManager
     */
    public void setTransactionManager(TransactionManager pTransactionManager) {
      // Every MarkerAction passes this to TransactionDemarcation.begin before doAction, so actions
      // share the demarcation behaviour of this manager.
      mTransactionManager = pTransactionManager;
    }

    /**
     * Gets the property TransactionManager.
     *
     * @return javax.transaction.TransactionManager
     */
    public TransactionManager getTransactionManager() {
      return mTransactionManager;
    }

    //-------------------------------------
    // property: defaultMarkerPropertyName

    /**
     * The marker nodes use the Repository item property name given by pValue
     * as the default marker property.
     *
     * @param pValue a String
     */
    public void setDefaultMarkerPropertyName(String pValue) {
      // Actions use this only when their markerPropertyName parameter is null or empty. Filters
      // always use it.
      mDefaultMarkerPropertyName = pValue;
    }

    /**
     * Returns the current default marker property name.
     *
     * @return a String, the current default marker property name
     */
    public String getDefaultMarkerPropertyName() {
      return mDefaultMarkerPropertyName;
    }

    //-------------------------------------
    // property: defaultMarkerItemType

    /**
     * The marker nodes use the Repository item type given by pValue
     * as the default marker item type.
     *
     * @param pValue a String
     */
    public void setDefaultMarkerItemType(String pValue) {
      // Actions use this only when their markerItemType parameter is null or empty. Filters always
      // use it.
      mDefaultMarkerItemType = pValue;
    }

    /**
     * Returns the default marker item type.
     *
     * @return a String, the default marker item type
     */
    public String getDefaultMarkerItemType() {
      return mDefaultMarkerItemType;
    }

    //-------------------------------------
    // property: defaultMarkedItemType

    /**
     * The marker nodes use the Repository item type given by pValue
     * as the default markable item type.
     *
     * @param pValue a String
     */
    public void setDefaultMarkedItemType(String pValue) {
      // Actions use this only when their markedItemType parameter is null or empty. Filters always
      // use it.
      mDefaultMarkedItemType = pValue;
    }

    /**
     * Returns the default marked item type.
     *
     * @return a String, the default marked item type
     */
    public String getDefaultMarkedItemType() {
      return mDefaultMarkedItemType;
    }

    //-------------------------------------
    // property: defaultDuplicationMode

    /**
     * The marker nodes use the mode given by pValue as the default
     * duplication mode.
     *
     * @param pValue a String
     */
    public void setDefaultDuplicationMode(String pValue) {
      // AddMarkerToItem passes this to the manager when duplicationMode is null or empty. No check
      // is made against the allowed modes here.
      mDefaultDuplicationMode = pValue;
    }

    /**
     * Returns the default duplication mode.
     *
     * @return a String, the default duplication mode
     */
    public String getDefaultDuplicationMode() {
      return mDefaultDuplicationMode;
    }


    //-------------------------------------
    // property: hasMarkerOperatorMap

    /**
     * The ItemHasMarker filter uses this mapping of the operator passed in to
     * the node to the actual operation to be performed.
     *
     * @return a java.util.Map
     */
    public Map getHasMarkerOperatorMap() {
      // Keys are the operators given to ItemHasMarker nodes. Values must equal one of its OP_
      // constants. A null map or a missing key makes the filter evaluate to FALSE.
      return mHasMarkerOperatorMap;
    }

    /**
     * The ItemHasMarker nodes use the Map given by pValue as the
     * operator map.
     *
     * @param pValue a java.util.Map
     */
    public void setHasMarkerOperatorMap(Map pValue) {
      // The map is stored as given, and later changes to it are seen on the next evaluation. Its
      // values are cast to String when read.
      mHasMarkerOperatorMap = pValue;
    }
}
