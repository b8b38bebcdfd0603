/*
 * Adds a two-slot array of top-N counts, indexed by position, to the chart metadata. It can also
 * be built from a plain ChartMetaData by copying that object's ID, descriptor map and cube count.
 */
package atg.reporting.chart;

public class ChartMetaData2 extends ChartMetaData {

    static final long serialVersionUID = 8016980251010407986L;

    public static String CLASS_VERSION = 
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/chart/ChartMetaData2.java#2 $$Change: 651448 $";

    // Dataset delimiter
    public static final String DELIMITER="-"; 


    // Topn counts
    Integer[] mTopN = new Integer[2];

    ChartMetaData2(){super();}

    public ChartMetaData2(String pID, java.util.Map pOptions) {
	super(pID, pOptions);
    }


    /**
     * The descriptor map is shared with the source metadata, not copied, so later changes to that
     * map show through both objects.
     */
    public ChartMetaData2(ChartMetaData metadata) {
	super(metadata.getID(), metadata.getDescriptors());
	setCubeCount(metadata.getCubeCount());
    }


    public void setTopN(int pIndex, Integer pTopN) {
	// An index outside 0..1 is caught and printed, and the call then changes nothing.
	try {
	    mTopN[pIndex] = pTopN;
	}
	catch(IndexOutOfBoundsException ioe) {
	    ioe.printStackTrace();
	}
    }


    public Integer getTopN(int pIndex) {
	try {
	    return mTopN[pIndex];
	}
	catch(IndexOutOfBoundsException ioe) {
	    ioe.printStackTrace();
	}
	// Reached only for an out-of-range index. An in-range slot that was never set returns null
	// instead.
	return (new Integer(0));
    }


    public boolean isTopN(int pIndex) {	
	try {
		// The length check stops an index of 2 or more from throwing. A negative index still
		// throws and is handled by the catch.
		if(pIndex < mTopN.length && mTopN[pIndex] != null) {
			return true;
		}
		else {
			return false;
		}
	} catch(IndexOutOfBoundsException ioe) {
		ioe.printStackTrace();
		return false;
	}
    }

}
