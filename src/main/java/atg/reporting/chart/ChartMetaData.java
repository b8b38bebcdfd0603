package atg.reporting.chart;

import atg.service.registry.Descriptor;

import java.util.Map;
import java.util.Set;

public class ChartMetaData implements Descriptor,java.io.Serializable {

    static final long serialVersionUID = 8135262600217390172L;

    public static String CLASS_VERSION = 
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/chart/ChartMetaData.java#2 $$Change: 651448 $";


    // Schedule info
    public static final String SCHEDULE = "schedule";

    // Last run time
    public static final String LASTRUNTIME = "lastruntime";

    // Offset field
    public static final String SCHEDULEOFFSETFIELD = "offset-field";

    // Offset amount
    public static final String SCHEDULEOFFSETAMOUNT = "offset-amount";

    // Dataset
    public static final String DATASET = "dataset";

    // Chart description
    public static final String DESCRIPTION = "description";

    // Title displayed on the chart
    public static final String TITLE = "title";

    // Name displayed while choosing charts
    public static final String DISPLAYNAME = "displayname";

    // Type of chart -- bar/stacked bar/line
    public static final String CHARTTYPE = "charttype";

    // Root value in chart
    public static final String ROOT = "root";

    // last time data was checked for this chart
    public static final String DATE = "date";

    // ID for chart
    String mID;


    // Map of descriptors
    Map mDescriptors;

    
    // Cube count
    Integer mCubeCount;

    ChartMetaData(){}

    public ChartMetaData(String pID, java.util.Map pOptions) {
	setID(pID);
	setDescriptors(pOptions);
    }


    void setID(String pID) {
	mID = pID;
    }

    public String getID() {
	return (mID);
    }


    void setDescriptors(java.util.Map pOptions) {
	mDescriptors = pOptions;
    }


    java.util.Map getDescriptors() {
	return(mDescriptors);
    }

    
    public void setCubeCount(Integer pCubeCount) {
	mCubeCount = pCubeCount;
    }


    public Integer getCubeCount() {
	return mCubeCount;
    }


    /**
     *	Gets the iterator over the descriptors
     *
     *  @return Iterator over the descriptor names, or
     *     null if descriptors doesn't exist
     */
    public java.util.Iterator getKeys() {
	java.util.Iterator iit = null;

	if (getDescriptors() != null) {
	    Set set = getDescriptors().keySet();
	    iit = set.iterator();
	}

	return iit;
    }


   
    /**
     *  Gets a descriptor's value 
     *
     *  @param pKey name of descriptor
     */
    public String getValue(String pKey) {
	return (String)getDescriptors().get(pKey);
    }


    /**
     *  Gets a descriptor's value 
     *
     *  @param pKey name of descriptor
     */
    public Object getObjectValue(String pKey) {
	return getDescriptors().get(pKey);
    }

}
