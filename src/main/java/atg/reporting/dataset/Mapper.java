package atg.reporting.dataset;

import atg.service.registry.MutableDescriptor;

import java.io.Serializable;
import java.util.Map;

/**
 *
 * These objects define a Mapper, which is used to map the characteristics of
 * a database persisted event dataset to its table, columns and mappings.
 *
 **/
public class Mapper implements Serializable, Comparable
{
    /**
     * Kept fixed so that previously serialized mappers still deserialize while the fields stay
     * compatible.
     */
    static final long serialVersionUID = 7347440778331315066L;

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/Mapper.java#2 $$Change: 651448 $";

    //---------------------------------------
    // Properties
    //---------------------------------------

    // Registry path
    String mPathID;

    // Human readable name
    String mDisplayName;

    /**
     * The Nucleus component name that DatasetRecorder resolves into its logger.
     */
    String mDataListenerName = null;

    // A string path to the JTA transaction manager, if needed.
    String mTransactionManager;

    // The JNDI name of the DataSource
    String mDataSource;

    /**
     * Must be set before DatasetSQLLogger.configureDatasetMapperInfo, which reads its length.
     */
    DatasetMapping[] mMappings;


    // The name of the table where the
    // data resides.
    String mBaseTableName = null;

    // A string giving the name of the ID column.
    String mIDColumnName = null;

    // A string giving the name of the time column.
    String mTimeKeyColumnName = null;

    // Map of accepting data; a "read-only"
    // key marks this mapper as read only
    Map mAcceptingMap = null;

    // Additional properties of this mapper.
    MutableDescriptor mDescriptor = null;


    //---------------------------------------
    /**
     * Construct a named mapper.
     * */
    public Mapper(String pPathID, String pDisplayName)
    {
        // Either name may be null; getDisplayName falls back to the path.
        mPathID = pPathID;
        mDisplayName = pDisplayName;
    }

    //---------------------------------------------------------------------
     /**
      * setDescriptor
      *
      **/
      public void setDescriptor(MutableDescriptor pDescriptor)
      {
        mDescriptor=  pDescriptor;
      }
    //---------------------------------------------------------------------
     /**
      * getDescriptor
      *
      **/
      public MutableDescriptor getDescriptor()
      {
        return mDescriptor;
	}

	//---------------------------------------
    public void setPathID(String pPathID)
    {
        mPathID = pPathID;
    }
    //---------------------------------------
    public String getPathID()
    {
        return mPathID;
    }

	//---------------------------------------
    public void setDisplayName(String pDisplayName)
    {
        mDisplayName = pDisplayName;
    }
    //---------------------------------------
   /**
     * getDisplayName
     *
     * Returns a name that is human-presentable
     * and user friendly.  Although name is the first
     * choice, path will be used if nothing else.
     **/
    public String getDisplayName()
    {
		// Returns null only when both the display name and the path ID are null.
		if (mDisplayName != null)
        	return mDisplayName;
		else
			return getPathID();

    }

    //----------------------------------------------------------------------
    /**
    * setDataListenerName
    */
    public void setDataListenerName(String pListenerName)
    {
        mDataListenerName = pListenerName;
    }

    /**
    * getDataListenerName
    */

    public String getDataListenerName()
    {
        return mDataListenerName;
    }


    //---------------------------------------
    public void setTransactionManager(String pManager)
    {
        mTransactionManager = pManager;
    }
    //---------------------------------------
    public String getTransactionManager()
    {
        return mTransactionManager;
    }



    //---------------------------------------

    public void setDataSource(String pDataSource)
    {
        mDataSource = pDataSource;
    }
    //---------------------------------------

    public String getDataSource()
    {
        return mDataSource;
    }


    //  Mappings are defined as a set of child elements

    public void setMappings(DatasetMapping[] pMappings)
    {
        mMappings = pMappings;
    }
    //---------------------------------------------------------------------
    /**
     * getMappings
     *
     * Returns a direct reference to the array
     * of mappings of this mapper.
     **/
    public DatasetMapping[] getMappings()
    {
        return mMappings;
    } // end: getMappings()

    //-------------------------------------
    public boolean isReadOnly() {

        boolean isReadOnly = false;
        // Only the presence of the key counts. Its value, even false or null, is ignored.
        if (mAcceptingMap != null && mAcceptingMap.containsKey("read-only")) {
            isReadOnly = true;
        }

        return isReadOnly;

    }

    //---------------------------------------------------------------------
     /**
     * setBaseTableName
     *
     **/
    public void setBaseTableName(String pName)
    {
        mBaseTableName = pName;
    }

    //---------------------------------------------------------------------
    public String getBaseTableName()
    {
        return mBaseTableName;
    }

    //---------------------------------------------------------------------
    /** * setIDColumnName
     *
     **/
    public void setIDColumnName(String pName)
    {
        mIDColumnName = pName;
    }

    //---------------------------------------------------------------------
    public String getIDColumnName()
    {
        return mIDColumnName;
    }

    //---------------------------------------------------------------------
    /** * setTimeKeyColumnName
     *
     **/
    public void setTimeKeyColumnName(String pName)
    {
        mTimeKeyColumnName = pName;
    }

    //---------------------------------------------------------------------
    public String getTimeKeyColumnName()
    {
        return mTimeKeyColumnName;
    }

	//---------------------------------------------------------------------

      /**
      * Set the map of accepting data
      */

      public void setAcceptingData(Map pMap)
      {
        mAcceptingMap=  pMap;
	   } // end: setAcceptingData


	//---------------------------------------------------------------------

      /**
      * Get the map of accepting data
      */

      public Map getAcceptingData()
      {
        return mAcceptingMap;
	   } // end: getAcceptingData

    //---------------------------------------------------------------------
    /**
     * Return the name of this mapper
     * @see getDisplayName for details
     **/
     public String toString() {

        // Same fallback rule as getDisplayName.
        if (mDisplayName != null)
            return mDisplayName;
        else
            return getPathID();
     }


     //---------------------------------------------------------------------
      /** comparison for sorting purposes
      *
      **/
    public int compareTo(Object pObject) {

        // A non-Mapper argument throws ClassCastException. A mapper with neither display name nor
        // path throws NullPointerException.
        Mapper mapper = (Mapper) pObject;
        // Compares display names ignoring case, so "Sales" and "SALES" compare as equal.
        return getDisplayName().toUpperCase().compareTo( mapper.getDisplayName().toUpperCase());

    }

	//---------------------------------------------------------------------


}  // end: class
