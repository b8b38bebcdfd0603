package atg.reporting.dataset;

import atg.nucleus.ServiceException;
import atg.service.datacollection.FormatField;
import atg.service.datacollection.FormattingFileLogger;

import java.util.Vector;

/**
 * <p>This logger simply logs the context names independently
 * in one file.
 * The datasets configuration would be this:</p>
 * <pre data-type="codefrag">
 * myDatasetFileLogger MyFileLogger.svc
 * myDatasetFileLogger.loggingDir /atg/test/mylog
 * myDatasetFileLogger.usingPropertyNames false
 * myDatasetVector    /MyDataSetlist.xml
 * myDatasetVector.fileLogging true
 * myDatasetVector.dataLogger myDatasetFileLogger
 * </pre>
 */
public class DatasetFileLogger
    extends FormattingFileLogger
    implements DatasetLogger {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetFileLogger.java#2 $$Change: 651448 $";

    /**
     * Holds information about the status of logger
     */
    boolean mIsValid = false;

  /**
    *  Return whether this service is valid to be used as a logger.
    *
    *  @return - boolean service validity, for dataset activation validity
    */
    public boolean isValid() {
        return mIsValid;
    }

  /**
    *  Need to be called by the reporting queue, not the dataset
    *  directly, otherwise the ServiceException will be caught by
    *  the queue.
    */
    public void activate() {
      try
      {
        // Calls the superclass start directly, because this class's own doStartService does
        // nothing.
        super.doStartService();
      }
      catch( ServiceException e ) {
        // A failed start leaves the logger invalid until a later activate succeeds.
        mIsValid = false;
        logError( "error on startup: ", e );
        return;
      }
      mIsValid = true;
    }

    /**
     * This method is invoked by dataset to get information about
     * the dataset model. The information includes the property names
     * of the primary mappings.
     * @param pDataset dataset that refers to this logger
     * @param pMapper mapper from which mapping information is gathered
     */
    public void configureDatasetMapperInfo(Dataset pDataset, Mapper pMapper) {
        // add only the primary mappings that have a property
        DatasetMapping[] mappings = pMapper.getMappings();
        Vector v = new Vector();
        // Only primary mappings with a property name become format fields, in the order
        // getMappings returns them.
        for(int i = 0; i < mappings.length; i++) {
            if( mappings[i].hasProperty() &&
                mappings[i].isPrimary() )
            {
                FormatField ff = new FormatField();
                ff.setName(mappings[i].getPropertyName());
                ff.setType(1);
                v.addElement(ff);
            }
        }
        // copyInto needs an array at least as long as the Vector, so it is sized from v.
        FormatField[] ffs = new FormatField[v.size()];
        v.copyInto(ffs);
        // Replaces any format fields set earlier, so the last dataset configured decides the field
        // list.
        setFormatFields(ffs);
    }

    /**
     *  Override the start method here so it does nothing.
     *  It will be handled by calls to activate(), called from the
     *  reporting queue doStartService() method to prevent the
     *  service exception.
     */
    synchronized public void doStartService() throws ServiceException {
    }
    
    /**
     *  A service is stopped and all resources released
     * (e.g. threads killed, connections closed, files removed etc.)
     *
     *  @exception ServiceException if an error occurred
    **/
    synchronized public void doStopService() throws ServiceException {
        super.doStopService();
    }
}
