/*
 * Moves charts through a byte stream. toStream writes the Chart's metadata and then each of its
 * cubes, and fromStream reads them back in the same order into a ChartData. The reader relies on
 * the metadata's cube count to know how many cube objects follow.
 */
package atg.reporting.chart;

import atg.md.Cube;
import atg.nucleus.GenericService;
import atg.service.registry.StreamTranslator;
import atg.service.registry.TranslationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JCChartTranslator
    extends GenericService
    implements StreamTranslator, Serializable {

    public static String CLASS_VERSION = 
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/chart/JCChartTranslator.java#2 $$Change: 651448 $";


    public Object fromStream(InputStream pStream, Object pContext) 
       throws TranslationException {

	try {
	    ObjectInputStream oin = new ObjectInputStream(pStream);

	    Object metaDataObject = oin.readObject();
	    ChartMetaData2 metaData; 
	    
	    // A plain ChartMetaData is wrapped in a ChartMetaData2 that copies its ID, descriptors and
	    // cube count, and both of its top-N slots stay null.
	    if (metaDataObject instanceof ChartMetaData2) {
		metaData = (ChartMetaData2) metaDataObject;
	    }
	    else {
		metaData = new ChartMetaData2((ChartMetaData) metaDataObject);
	    }
	    // toStream never writes this count, so it must already be set on the stored metadata. For
	    // example, a count of 3 reads exactly three cubes.
	    Integer len = metaData.getCubeCount();
	    List cubes = new ArrayList();
	    
	    for (int i=0; i < len.intValue(); i++) {
		cubes.add((Cube) oin.readObject());
	    }
	    oin.close();
	    ChartData  chartData = new ChartData(metaData, cubes);
            return chartData;
        }
        catch(IOException ioe) {
	    throw new TranslationException(ioe);
        }
        catch(ClassNotFoundException cnfe) {
	    throw new TranslationException(cnfe);
        }
    }

    public void toStream(Object pObj, 
                         OutputStream pStream,
                         Object pContext) 
       throws TranslationException {

        try{
	    Chart	chart = (Chart) pObj;
	    ObjectOutputStream oout = new ObjectOutputStream(pStream);
                    
	    ChartMetaData2 metaData = chart.getMetaData();
	    // The metadata goes first so that fromStream can read it before the cube objects.
	    oout.writeObject(metaData);
	    
	    List cubes = chart.getCubes();	    
	    Iterator iit = cubes.iterator();
	    
	    while (iit.hasNext()) {
		oout.writeObject((Cube) iit.next());
	    }
	    oout.close();
	}
	catch(IOException ioe) {
            throw new TranslationException(ioe);
	}	
    } // end of toStream
}
