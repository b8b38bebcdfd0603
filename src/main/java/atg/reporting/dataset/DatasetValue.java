/*
 * Holds one serializable link from a dataset mapping to a reporting function, with an optional
 * display label and filter expression. The three identifying strings are joined into a
 * colon-separated key by getName, and into a space-separated description by toString.
 */
package atg.reporting.dataset;

import java.io.Serializable;

/**
 *
 * This class maps a dataset mapping to a function from
 * the reporting services.
 *
 **/

public class DatasetValue implements Serializable {
	//-------------------------------------
	static final long serialVersionUID = 2870225881183721400L;
    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetValue.java#2 $$Change: 651448 $";

     String mLabel;

    String mDataset;

    String mMappingID;

    String mFunction;

	/**
	 * No constructor sets this, so it stays null until setFilterExpression is called.
	 */
	String mFilterExpression;


	//--------------------------------------
	public DatasetValue(String pDataset, String pMappingID, String pFunction)
	{
		// Chains to the four-argument constructor with a null label, so getLabel returns null
		// until setLabel is called.
		this(pDataset, pMappingID, pFunction, null);
	}


	//--------------------------------------
    public DatasetValue(String pDataset, String pMappingID, String pFunction, String pLabel)
    {
        mDataset = pDataset;
        mMappingID = pMappingID;
        mFunction = pFunction;
        mLabel = pLabel;

    }
    //--------------------------------------
    public DatasetValue(DatasetMapping pMapping, String pFunction)
    {
        // Copies the dataset name and ID from the mapping, so pMapping must not be null. The label
        // is left null here.
        mDataset = pMapping.getDatasetName();
        mMappingID = pMapping.getID();
        mFunction = pFunction;
    }


    //--------------------------------------
    /**
     * getName
     *
     * returns the 3-part key for this dataset/value
     **/
    public String getName()
    {
        // For example, dataset "orders", mapping "total" and function "sum" give
        // "orders:total:sum". A null part shows up as the text "null" through string
        // concatenation.
        return mDataset + ":" + mMappingID + ":" + mFunction;
    }
   //--------------------------------------
    public String getLabel()
    {
        return mLabel;
    }
    //--------------------------------------
    public void setLabel(String pLabel)
    {
        mLabel = pLabel;
    }


    //--------------------------------------
    public String getDataset()
    {
        return mDataset;
    }
    //--------------------------------------
    public void setDataset(String pDataset)
    {
        mDataset = pDataset;
    }

    //---------------------------------------------------------------------
    public String getMappingID()
    {
        return mMappingID;
    }
    //--------------------------------------
    public void setMappingID(String pMappingID)
    {
        mMappingID = pMappingID;
    }
    //--------------------------------------
    public String getFunction()
    {
        return mFunction;
    }
    //--------------------------------------
    public void setFunction(String pFunction)
    {
        mFunction = pFunction;
    }
    //---------------------------------------------------------------------
    public String getFilterExpression()
    {
        return mFilterExpression;
    }
    //---------------------------------------------------------------------
    public void setFilterExpression(String pFilterExpression)
    {
        mFilterExpression = pFilterExpression;
    }



    //--------------------------------------
    public String toSting() {

        // Gives, for the same example, "DatasetValue orders total sum". The label and filter
        // expression are not included.
        return  "DatasetValue " + mDataset + " " + mMappingID + " " + mFunction;
    }

    //--------------------------------------
    @Override
    public String toString() {
        // Delegates to toSting, so both methods always return the same text.
        return toSting();
    }

}  // end: class
