package atg.reporting.dataset;

import atg.nucleus.GenericService;
import atg.service.registry.Descriptor;
import atg.service.registry.MetaDocumentTranslator;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * This service is responsible to convert meta-data that
 * is loaded from dataset configuration file into dataset
 * descriptor objects, that is used by
 * dataset service layer
 */
public class DatasetMetaTranslator
    extends GenericService
    implements DatasetConstants,
               MetaDocumentTranslator
{
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetMetaTranslator.java#2 $$Change: 651448 $";

    /**
     * mapper registry
     */
    Registry mMapperRegistry = null;

    /**
     * Registry setter
     * @param pRegistry 
     */
    public void setMapperRegistry( Registry pRegistry ) {
        mMapperRegistry = pRegistry;
    }

    /**
     * Registry getter
     * @return Registry
     */
    public Registry getMapperRegistry() {
        return mMapperRegistry;
    }

    /**
     * Method for converting DOM document to object
     *
     * @param pDocument DOM document to be converted
     * @param pPath path of the dataset, or null to use the id in the document
     * @return object created from DOM document
     */
    public Descriptor fromDocument(Document pDocument, String pPath) {
        DatasetDescriptor descriptor = new DatasetDescriptor( pDocument, pPath );

        // Without a registry, the descriptor is returned as parsed. It has no accepting map, so it
        // accepts everything, and timekey is left as found.
        if( mMapperRegistry != null ) {
            String mapperName = descriptor.getValue( "mapper" );

            if( mapperName == null ) {
                if( isLoggingError() )
                    logError( "Dataset " + descriptor.getID() + " <mapper> tag is null." );
                // This early return also skips the timekey normalisation below.
                return descriptor;
            }
            else {
                // Check first for a read-only flag. If so, set the accepting
                // map for this dataset and skip the mapper lookup.
                String readOnlyValue = descriptor.getValue( "read-only" );
                // Only the exact string "true" marks a dataset read-only. Its map then holds only
                // "read-only", so isAccepting rejects every other context.
                if( "true".equals(readOnlyValue) ) {
                    // If the read-only flag is present, set the map for later
                    // retrieval.
                    Vector vector = new Vector();
                    vector.addElement("true");
                    Map contextMap = new HashMap();
                    contextMap.put( "read-only", vector );
                    descriptor.setAcceptingMap( contextMap );
                }
                else {
                    Mapper mapper = null;
                    try {
                        // A registry failure is treated the same as a mapper that is not found.
                        mapper = (Mapper)mMapperRegistry.getItem( mapperName );
                    } catch ( RegistryException re ){ }

                    if( mapper != null ) {
                        // The path ID is set on the mapper each time a dataset looks it up.
                        mapper.setPathID( mapperName );
                        descriptor.setAcceptingMap( mapper.getAcceptingData() );
                    }
                    else
                    if( isLoggingError() )
                        logError( "Dataset " + descriptor.getID() + " <mapper> cannot be found." );
                }
            }
            // Add this value for all Descriptors so it can safely be used.
            // It may not apply to all datasets though, so will need to
            // check it directly for the exact dataset.
            String  timeKey = descriptor.getValue( "timekey" );
            // Any value other than exact "true" becomes "false"; "TRUE" or a missing tag gives
            // "false".
            descriptor.setValue( "timekey", ( timeKey != null && timeKey.equals("true") ) ? "true" : "false" );
        }
        return descriptor;
    }
}
