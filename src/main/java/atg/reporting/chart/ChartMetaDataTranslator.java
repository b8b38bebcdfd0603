/*
 * Reads one Java-serialized object from a registry stream and returns it as a Descriptor. It turns
 * I/O and class-loading failures into TranslationException.
 */
package atg.reporting.chart;

import atg.service.registry.Descriptor;
import atg.service.registry.MetaStreamTranslator;
import atg.service.registry.TranslationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class ChartMetaDataTranslator implements MetaStreamTranslator {


    public static String CLASS_VERSION =
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/chart/ChartMetaDataTranslator.java#2 $$Change: 651448 $";


    public Descriptor fromStream(InputStream pStream, String pFile) 
    throws TranslationException {
        try {
	    ObjectInputStream oin = new ObjectInputStream(pStream);
	    Object obj = oin.readObject();
	    // An object that is not a Descriptor fails here with ClassCastException, which is not
	    // wrapped.
	    return (Descriptor)obj;
        }
        catch(IOException ioe) {
	    throw new TranslationException(ioe);
        }
        catch(ClassNotFoundException cnfe) {
	    throw new TranslationException(cnfe);
        }
    }


}
