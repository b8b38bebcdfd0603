package atg.reporting.dataset;

import atg.service.datacollection.DataCollector;
import atg.service.datacollection.DataListenerQueue;

/**
 * This logger wraps a DataCollector and uses it to collect
 * DatasetEvents.
 * The datasets configuration would be this:
 * <pre data-type="codefrag">
 * myDatasetFileLogger MyFileLogger.svc
 * myDatasetFileLogger.loggingDir /atg/test/mylog
 * myDatasetFileLogger.usingPropertyNames false
 * myDatasetLoggingQueue
 * myDatasetLoggingQueue.datasetLogger myDatasetFileLogger
 * myDatasetVector    /MyDataSetlist.xml
 * myDatasetVector.fileLogging true
 * myDatasetVector.dataLogger myDatasetLoggingQueue
 * </pre>
 */
public class DatasetLoggerQueue
    extends DataListenerQueue
    implements DatasetLogger
{
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetLoggerQueue.java#2 $$Change: 651448 $";

    /**
     * Holds information about the status of logger
     */
    boolean mIsValid = false;


    /**
     * Logger (DataCollector) to which logging is passed.
     */
    DatasetLogger mDatasetLogger = null;


    /**
     * Returns if logger is valid.
     * @return true if valid, false otherwise
     */
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Dependent logger setter
     * @param pLogger 
     */
    public void setDatasetLogger(DatasetLogger pLogger) {
        mDatasetLogger = pLogger;
    }

    /**
     * Dependent logger getter
     * @return DatasetLogger
     */
    public DatasetLogger getDatasetLogger() {
        return mDatasetLogger;
    }

    /**
     * Activator needs to call all chained loggers.
     */
    public void activate() {
        if(mDatasetLogger != null) {
            // The chained logger is activated before its validity is read, so the result reflects
            // this activation.
            mDatasetLogger.activate();
            mIsValid = mDatasetLogger.isValid();
        }
        else {
            // Without a chained logger the queue is never valid.
            mIsValid = false;
        }
    }

    /**
     * Method will be forwarded to the underlying logger if it is set.
     */
    public void
    configureDatasetMapperInfo(Dataset inDataset, Mapper inMapper) {
        if(mDatasetLogger != null) {
            // Does nothing when no chained logger is set.
            mDatasetLogger.configureDatasetMapperInfo(inDataset, inMapper);
        }
    }


    /**
     * Service start method add given dataset logger to event queue
     */
    synchronized public void doStartService() {
        // The queue starts before the listener is registered.
        super.doStartService();
        // Only a logger that is also a DataCollector receives queued events. Any other
        // DatasetLogger is still configured and activated through this class but gets no events.
        if(mDatasetLogger != null &&
            mDatasetLogger instanceof DataCollector )
        {
            addDataListener((DataCollector)mDatasetLogger);
        }
        else if(isLoggingError()) {
            logError("DatasetLogger must be set nn properties file.");
        }
    }

  /**
    *  A service is stopped and all resources released
    * (e.g. threads killed, connections closed, files removed etc.)
   **/
    synchronized public void doStopService() {
        super.doStopService();
    }
}
