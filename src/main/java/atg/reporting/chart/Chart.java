package atg.reporting.chart;

import atg.md.CellMetaData;
import atg.md.Cube;
import atg.md.CubeMetaData;
import atg.md.MDException;
import atg.service.registry.Descriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/****************************************************************
    Container class for wrapping chart data
****************************************************************/

public class Chart implements java.io.Serializable {

    static final long serialVersionUID = 7225789874516958585L;

    public static String CLASS_VERSION = 
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/chart/Chart.java#2 $$Change: 651448 $";

    // Path name of the chart
    String mPathname;

    // Descriptor for chart.
    Descriptor mChartDescriptor;

    // options for the chart
    protected ChartMetaData2 mMetaData;

    // cubes for the chart
    List mCubes = new ArrayList();


    public Chart(ChartMetaData2 pMetaData, List pCubes) {
	setMetaData(pMetaData);
	setCubes(pCubes);
    }


    public String getPathname() {
	return(mPathname);
    }


    public void setPathname(String pPathname) {
	mPathname=pPathname;
    }


    public Descriptor getChartDescriptor () {
	return mChartDescriptor;
    }
    
    public void setChartDescriptor (Descriptor pChartDescriptor) {
	mChartDescriptor=pChartDescriptor;
    }
    
    
    void setMetaData(ChartMetaData2 pMetaData) {
	mMetaData=pMetaData;
    }
    

    public ChartMetaData2 getMetaData() {
	return mMetaData;
    }


    public String getMetaDataProperty(String pProperty) {
	return mMetaData.getValue(pProperty);
    }


    public void addCube(Cube pCube) {
	mCubes.add(pCube);
    }
    
    
    public void setCubes(List pCubes) {
	mCubes = pCubes;
    }
    
    
    public List getCubes() {
	return mCubes;
    }
    
    
    public Cube getCube() {
	if (mCubes.size() >= 1) {
	    return (Cube)mCubes.get(0);
	}
	return null;
    }
    
    
    public boolean isMultiCube() {    
	return mCubes.size()>1;
    }

    /**
     * Checks if the chart is multi-dimensional (if the cube is multi-dimensional)
     * @return true if the Cube is multi-dimensional, else false
     */
    public boolean isMultiDimensional() {    

	Iterator iit;
	Cube mCube;
	CubeMetaData mCubeMetaData;
	int dimensions;

	try {
	    List mCubes = getCubes();
	    iit = mCubes.iterator();
	   
	    if ( !iit.hasNext() ) {
		return false;
	    }

	    mCube = (Cube) iit.next();
	
	    if ( mCube == null ) {
		return false;
	    }

	    mCubeMetaData = mCube.getCubeMetaData();
	    dimensions = mCubeMetaData.getNumDimensions();
	   
	   //Checks if the cube has more than one dimension
	    if ( dimensions <= 1 ) {
		return false;
	    }
	    	    
	} 
	catch ( MDException mde) {
	    return false;
	}			    
	return true;
    }



    /**
     * Check if the chart is multivariable (if the Cube contains only one Cell and that Cell has multiple Variables)
     * @returns true if the Cube is multi-variable, else false
     */
    public boolean isMultiVariable() {
	Cube mCube;
	int mCubeCount = 0;
	CubeMetaData mCubeMetaData;
	CellMetaData mCellMetaData;
	int mVariableCount;

	try {
	    //Checks if the Cube's size is 1
	    mCubeCount = mCubes.size();	    
	    if ( mCubeCount != 1 ) {
		return false;
	    }
	    
	    mCube = (Cube) mCubes.get(0);
	   
	    if ( mCube == null ) {
		return false;
	    }

	    mCubeMetaData = mCube.getCubeMetaData();
	    mCellMetaData = mCubeMetaData.getCellMetaData();

	    mVariableCount = mCellMetaData.getNumVariables();
	    
	    //Checks if the Cell has more than 1 variable
	    if ( mVariableCount <= 1 ) {
		return false;
	    }
	    
	} 
	catch ( MDException mde) {
	    return false;
	}			    
	return true;
    }
}
