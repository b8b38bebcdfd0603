/*
 * Serializable holder that pairs chart metadata with either a single cube or a list of cubes,
 * depending on which constructor built it. The getter for the form that was not supplied returns
 * null.
 */
package atg.reporting.chart;

import atg.md.Cube;

import java.util.List;

/****************************************************************
    Container class for wrapping chart data
****************************************************************/

public class ChartData implements java.io.Serializable {

    static final long serialVersionUID = 7588107414638640238L;

    public static String CLASS_VERSION = 
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/chart/ChartData.java#2 $$Change: 651448 $";

    ChartMetaData2 mMetaData;
	
    // Single data cube
    Cube mCube;

    // Few data cubes
    List mCubes;

    public ChartData(ChartMetaData2 pMD, Cube pCube) {
	mMetaData = pMD;
	mCube = pCube;
    }


    /**
     * JCChartTranslator.fromStream builds its results through this constructor, so getCube on
     * those results answers null.
     */
    public ChartData(ChartMetaData2 pMD, List pCubes) {
	mMetaData = pMD;
	mCubes = pCubes;
    }


    public ChartMetaData2 getChartMetaData() {
	return(mMetaData);
    }


    public Cube getCube() {
	return(mCube);
    }
    
 
    public List getCubes() {
	return(mCubes);
    }
} // end of ChartData
