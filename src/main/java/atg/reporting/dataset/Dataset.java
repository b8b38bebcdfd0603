package atg.reporting.dataset;

import java.util.Vector;

/**************************************************************************
   Object representing a dataset.
 ***************************************************************************/

public class Dataset implements DatasetConstants, java.io.Serializable,
    Comparable {
    public static String CLASS_VERSION = 
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/Dataset.java#2 $$Change: 651448 $";

    // registry descriptor for dataset
    DatasetDescriptor mDescriptor = null;

    // Sampling info
    SamplingCriteria mSamplingCriteria = null;

    // Mappings
    DatasetMapping[] mMappings = null;

    // If dataset has time key
    boolean mHasTimeKey = false;

    // Transaction manager
    String mTransactionManager = null;

    // Data source name
    String mDataSource = null;

    // Table name
    String mBaseTableName = null;

    // ID column name
    String mIDColumnName = null;

    // Mapper that's mapped to dataset
    String mMapper = null;

    // dataset ID
    String mID = null;
    
    // Simple string recording when the data in the dataset should be purged
    String mExpireSchedule;
    
    // Amount of time after which the data should expire
    long mExpirePeriod;

    public Dataset(String pID,
		   String pDisplayName,
		   String pDescription,
		   Mapper pMapper) {

	mID = pID;

	DatasetDescriptor dd = new DatasetDescriptor(pID);
	dd.setValue(DISPLAYNAME, pDisplayName);
	dd.setValue(DESCRIPTION, pDescription);
	mDescriptor = dd;

	if (pMapper.isReadOnly()) {
	    dd.setValue(READONLY, TRUE);
	}

	setMapperSpecificData(pMapper);

	setSamplingCriteria(new SamplingCriteria());
    }

    public Dataset(DatasetDescriptor pDescriptor) {
	mID = pDescriptor.getID();
	mDescriptor = pDescriptor;
    }
    
    

    public DatasetDescriptor getDescriptor() {
	return mDescriptor;
    }


    public String getDisplayName() {
	return mDescriptor.getDatasetDisplayName();
    }


    public String getDescription() {
	return mDescriptor.getDatasetDescription();
    }


    public String getID() {
	return mID;
    }


    public void setMappings(DatasetMapping[] pMappings) {
	mMappings = pMappings;

	for (int i=0; i<mMappings.length; i++) {
	    mMappings[i].setDatasetName(mID);
	    if (mMappings[i].isTimeKey()) {
		mHasTimeKey = true;
	    }
	}
	return;
    }


    public DatasetMapping[] getMappings() {
	return mMappings;
    }


    /**
     * Get all the visible mappings of the given type.
     */
    public DatasetMapping[] getMappingsOfType(String pType) {
        Vector matches = new Vector();

	if (mMappings != null) {
	    for (int i=0; i < mMappings.length; i++) {
		if (mMappings[i].isVisible() &&
		    pType.equals(mMappings[i].getType())) {
		    matches.addElement(mMappings[i]);
		}
	    }
	}

	DatasetMapping[] ret = new DatasetMapping[matches.size()];
	matches.copyInto(ret);
	return ret;
    }    


    public DatasetMapping[] getMappingsOfType(Class pClass) {
        Vector matches = new Vector();

	if (mMappings != null) {
	    for (int i=0; i < mMappings.length; i++) {
		if (mMappings[i].isVisible() &&
                    pClass.isAssignableFrom(mMappings[i].getTypeClass())) {
		    matches.addElement(mMappings[i]);
		}
	    }
	}

	DatasetMapping[] ret = new DatasetMapping[matches.size()];
	matches.copyInto(ret);
	return ret;
    }


    public DatasetMapping[] getMappingsOfType(Class[] pClasses) {
        Vector matches = new Vector();

	if (mMappings != null) {
	    for (int i=0; i < mMappings.length; i++) {
		if (mMappings[i].isVisible()) {
		    for (int j=0; j < pClasses.length; j++) {
			if (pClasses[j] != null &&
			    pClasses[j].isAssignableFrom(mMappings[i].getTypeClass())) {
				matches.addElement(mMappings[i]);
				break;
			    }
		    }
		}
	    }
	}

	DatasetMapping[] ret = new DatasetMapping[matches.size()];
	matches.copyInto(ret);
	return ret;
    }


    public boolean hasTimeKey() {
	return mHasTimeKey;
    }


    /**
     * Set data from mapper as attributes of this dataset
     */
    public void setMapperSpecificData(Mapper pMapper) {
        if (pMapper != null) {
	    setMapperName(pMapper.getPathID());
	    setMappings(pMapper.getMappings());
	    setBaseTableName(pMapper.getBaseTableName());
	    setIDColumnName(pMapper.getIDColumnName());
	    setTransactionManager(pMapper.getTransactionManager());
	    setDataSource(pMapper.getDataSource());
	    mDescriptor.setAcceptingMap(pMapper.getAcceptingData());
	    mDescriptor.setValue(MAPPER, pMapper.getPathID());
	}
    }
    
  
    public DatasetMapping getMapping(String pID) {
        if (pID != null && mMappings != null) {
	    for (int i=0; i < mMappings.length; i++) {
		if (pID.equals(mMappings[i].getID())) {
		    return mMappings[i];
		}
	    }
        }
        return null;
    }

    public void setBaseTableName(String pName) {
	mBaseTableName = pName;
    }

    public String getBaseTableName() {
	return mBaseTableName;
    }


    public void setIDColumnName(String pName) {
	mIDColumnName = pName;
    }
    
    public String getIDColumnName() {
	return mIDColumnName;
    }
    
    public void setTransactionManager(String pTransMgr) {
	mTransactionManager = pTransMgr;
    }


    public String getTransactionManager() {
	return mTransactionManager;
    }

 
    public void setDataSource(String pDataSource) {
	mDataSource = pDataSource;
    }


    public String getDataSource() {
	return mDataSource;
    }


    public void setMapperName(String pName) {
	mMapper = pName;
    }


    public String getMapperName() {
	return mMapper;
    }
    
    /**
     * Set the schedule, that determines when the the data should expire.
     */
    public void setExpirationSchedule(String pSchedule) {
        mExpireSchedule = pSchedule;
    }
    
    /**
     * Get the schedule, that determines when the the data should expire.
     */
    public String getExpirationSchedule()
    {
        return mExpireSchedule;
    }

    /**
     * Set the period, the amount of time after which data should be deleted.
     */
    public void setDataExpirationPeriod(long pPeriod) {
        mExpirePeriod = pPeriod;
    }

    /**
     * Get the period, the amount of time after which data should be deleted.
     */
    public long getDataExpirationPeriod() {
        return mExpirePeriod;
    }

    public void setSamplingCriteria(SamplingCriteria pSamplingCriteria) {
	mSamplingCriteria = pSamplingCriteria;
    }


    public SamplingCriteria getSamplingCriteria() {
	return mSamplingCriteria;
    }
    

    /**
     * Dataset objects are comparable based on display name.
     */
    public int compareTo(Object pObj) {
        int ret = -1;
        if (pObj != null && pObj instanceof Dataset) {
            Dataset others = (Dataset) pObj;
            ret = getDisplayName().toUpperCase().compareTo(others.getDisplayName().toUpperCase());
        }
        return ret;
    }

    
    public String toString() {
        return getDisplayName();
    }

}
