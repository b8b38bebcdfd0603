package atg.reporting.dataset;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.process.ProcessExecutionContext;
import atg.service.datacollection.DataListener;
import atg.servlet.DynamoHttpServletRequest;

import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.http.HttpSession;

/**
 * Handles the sampling criteria and dataset logging.
 *
 * Events are passed to the record() method.
 *
 * The recorder determines if the event should be kept or rejected,
 * based on the current sampling criteria.  Kept events are
 * entered into the log, using a logging adapter from the atg.service.datacollection
 * service.
 *
 * The logging adapter is resolved from the data listener name
 * of the mapper and is a logger component from the data collection system.
 * It contains information about the persistence system for the data.
 **/
public class DatasetRecorder extends GenericService implements Recorder {

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetRecorder.java#2 $$Change: 651448 $";

    //------------------------------------------
    // Sampling filters
    /**
     * The unknown filter type is the default
     * until validate() is called.
     **/
    public static final int UNKNOWN_FILTER_TYPE = 0;

    /**
     * The event filter indicates a filter based on the number
     * of events received.  The recorder keeps events based on
     * the ratio of events recorded vs. events received.
     **/
    public static final int EVENT_FILTER_TYPE = 1;

    /**
     * The session filter decides once per session whether its
     * events are recorded, based on the ratio of sessions
     * recorded vs. sessions received.
     **/
    public static final int SESSION_FILTER_TYPE = 2;


    //------------------------------------------
    // Properties

    Nucleus mNucleus = null;

    /**
     * The dataset being logged **/
    Dataset mDataset = null;

    /**
     * The mapping object that maps records/properties
     * to a database.
     **/
    Mapper mMapper = null;

    /**
     * The service component that
     * implements the persistence of the dataset events.
     * Typically, this would be a service from the
     * data collection services.**/
    DataListener mLogger = null;

    //------------------------------------------
    // Sampling, hit counters

    int mReceivedCount = 0;
    /**
     * Starts at 0, like mReceivedCount. It counts only events that passed the filter, so it never
     * exceeds mReceivedCount.
     */
    int mRecordedCount;
    int mSessionCount = 0;
    int mSessionRecordedCount = 0;
    /**
     * Target fraction of events or sessions kept: the rate divided by 100, so a rate of "25" gives
     * 0.25. validate() switches to recording everything when this is 1 or more.
     */
    double mRatio = 1.0;

    /**
     * The filter operation type.
     * 0 - unknown
     * 1 - ratio of events kept
     * 2 - ratio of sessions kept
     **/
    int mFilter = 0;


    /**
     * A flag that is set when the filtering
     * is disabled.  Every value will be
     * recorded.**/
    boolean mIsRecordingAll = false;

    //--------------------------------
    // Validation flags
    /**
     * Flag set by validate()
     **/
    boolean mIsValid = false;

    //--------------------------------
    // ID
    String mID = null;

    //--------------------------------
    // Session tracking

    /**
     * Maps each session seen (key -> HttpSession,
     * value -> Boolean) to whether its events
     * are recorded.
     * If the session doesn't exist in the map
     * and the recorded ratio allows it, we will
     * add an entry set to true and record.
     *
     * When a session has the entry set
     * to true, then any event for that session
     * will be recorded.
     *
     * Otherwise, it will be ignored.
     * The map is only created when the
     * session filter is active.
     **/
    Map mSessionHash = null;

    //--------------------------------------------------------------
    // No-argument constructor; nothing is resolved.
    //--------------------------------------------------------------
    public DatasetRecorder()
    {
    }

    //--------------------------------------------------------------
    /**
     * Construct a new recorder.
     * @param pNucleus the Nucleus used to resolve the data listener
     * named by the mapper, if not null.
     * @param pDataset the dataset being recorded
     * @param pMapper the mapper of the dataset
     **/
    public DatasetRecorder(Nucleus pNucleus, Dataset pDataset, Mapper pMapper)
    {
        // When pNucleus is non-null, pMapper must be non-null too, because its data listener name
        // is resolved below.
        mNucleus = pNucleus;
        setDataset(pDataset);
        setMapper(pMapper);

        //----------------------------------
        // Resolve the logger
        if (mNucleus != null){

           DataListener listener = (DataListener) mNucleus.resolveName(mMapper.getDataListenerName());
			// An unresolved listener leaves mLogger null, so a later validate() marks the recorder
			// invalid and nothing is ever recorded.
			if (listener != null) {
				setLogger(listener);
			}
			else
			{
				if (isLoggingError())
					logError("Couldn't resolve logger component " + mMapper.getDataListenerName());
			}
        }


    }

    //------------------------------------------
    public void setDataset(Dataset pDataset)
    {
        mDataset = pDataset;
    }
    public Dataset getDataset()
    {
      return mDataset;
    }
    //------------------------------------------
    public void setMapper(Mapper pMapper)
    {
        mMapper = pMapper;
    }
    public Mapper getMapper()
    {
      return mMapper;
    }
    //------------------------------------------
    public void setLogger(DataListener pDataListener)
    {
        mLogger = pDataListener;
    }
    public DataListener getLogger()
    {
      return mLogger;
    }
    //------------------------------------------
    public boolean isValid()
    {
        return mIsValid;
    }
    //--------------------------------------------------------------
    /**
     * validate
     *
     * Ensure that all settings are valid.
     * This method will also try to activate the data logging service.
     * A flag is set in this object when the settings are confirmed.
     * Call isValid to get this.
     **/
    public void validate() {

        // Starts true and is cleared by each failed check below. doesPassSamplingFilter rejects
        // every event while it is false.
        mIsValid = true;  //assume, try to prove otherwise

        //----------------------------------
        // Validate the logger, mapper,
        // and dataset being available, then
        if (mLogger != null && mDataset != null && mMapper != null) {


            //-------------------------------------
            // configure the logger
            if(mLogger instanceof DatasetLogger){

                    // A logger that is not a DatasetLogger is used as is, without configuration or
                    // activation, and does not affect validity.
                    DatasetLogger logger = (DatasetLogger)mLogger;
                    // Must come before activate(), which checks the table and columns set here
                    // against the database.
                    logger.configureDatasetMapperInfo(mDataset, mMapper);
                    logger.activate();
                    if (!logger.isValid() ) {

                        mIsValid = false;
                        if (isLoggingError() )
                            logError("Logger activation failed.");
                    }

                  }

            //--------------------------------------------
            // Check the sampling filters
            //--------------------------------------------

            SamplingCriteria sc = mDataset.getSamplingCriteria();

            // The filter string must be non-null. Any value other than "session", "event" or "all"
            // leaves mFilter and mIsRecordingAll as they were. With mFilter still unknown, every
            // event passes.
            if (sc.getFilter().equals("session")) {

                mFilter = SESSION_FILTER_TYPE;

                // The map is kept across repeated validate() calls so earlier per-session
                // decisions survive. Weak keys let an entry drop once its session object is
                // garbage collected.
                if (mSessionHash == null)
                    mSessionHash =  new WeakHashMap();

                // Cleared explicitly so that re-validating away from "all" stops recording
                // everything. The ratio check below can still set it again.
                mIsRecordingAll = false;
                debug("DatasetRecorder.validate(): SESSION_FILTER active.");

                  }
            else
            if (sc.getFilter().equals("event")) {

                mFilter = EVENT_FILTER_TYPE;
                mIsRecordingAll = false;
                debug("DatasetRecorder.validate(): EVENT_FILTER active.");

            }
            else
            if (sc.getFilter().equals("all")) {

                // mFilter is left unchanged here, because recording all bypasses the filter switch
                // entirely.
                mIsRecordingAll = true;
                debug("DatasetRecorder.validate(): RECORD_ALL active.");

            }

            //-----------------------------------------
            // Get the desired ratio, as a decimal,
            // so that it can be used more efficiently.
            //-----------------------------------------

            Float floatRate = new Float(sc.getRate());

            // A rate that is not a number throws NumberFormatException out of validate(). A rate
            // of "100" or more gives a ratio of at least 1.
            mRatio = floatRate.doubleValue() / 100d;
            debug("DatasetRecorder.validate(): Ratio set to: " + mRatio);

            //-------------------------------------------
            // If the ratio is at 100, then every event
            // is recorded and no ratio needs to be tracked.
            //-------------------------------------------

            if ( mRatio >= 1 ) {
                // This overrides the session and event filters, so no ratio is compared and no
                // session map entries are added.
                mIsRecordingAll = true;
                debug("DatasetRecroder:validate(): Ratio is 100%, recording all");
            }



        }  //end: process if no problems

        else {

            mIsValid = false;
            if (isLoggingError() )
                logError("Mapper, Dataset or Logger is not set.");

        }  //end: error -- no members


    }  //end: method


    //--------------------------------------------------------------
    /**
     * doesPassSamplingFilter
     *
     * Examine the sampling criteria and event information to
     * determine if this event passes the filter and
     * should be recorded to the dataset.
     *
     * @return filter pass or not.
     **/
    private boolean doesPassSamplingFilter(Object pObject) {



        //--------------------------------------
        // If the recorder isn't valid,
        // don't sample.  Something has gone
        // wrong and it is worthwhile
        // to tell somebody about it!!
        //--------------------------------------

        if (!mIsValid) {
            debug("DatasetRecorder.doesPassSamplingCriteria: warning!  record is not valid");
            return false;
        }

        //--------------------------------------
        // If recording is on or the SamplingCriteria
        // tells us to record all events,
        // then return yes and don't do any more work here!!
        //--------------------------------------
        if (mIsRecordingAll){
             debug("DatasetRecorder.doesPassSampingCriteria: return TRUE, recording all events");
             return true;
        }

        // variables used in the next section; the result is
        // initialized to 'yes record', and this will be the answer for unspecified sampling
        // types.
        boolean isOkay = true;
        // The comparisons below are float ratios against the double mRatio.
        float currentRatio;

        //--------------------------------------------------------------
        // Make sure that the dataset update is one we're
        // sampling for.
        //--------------------------------------------------------------
        switch (mFilter) {


            //--------------------------------------------------------------
            case EVENT_FILTER_TYPE:
                    //--------------------
                    // If the event count ratio does not
                    // exceed the target/configured
                    // sampling ratio, record the event.
                //--------------------
                currentRatio = (float)mRecordedCount / (float)mReceivedCount;
                // record() increments mReceivedCount before calling this, so the divisor is at
                // least 1. The test is strict less-than: with mRatio 0.25, events 1 (0/1) and 5
                // (1/5 = 0.2) are kept, while events 2 to 4 (1/2, 1/3, 1/4 = 0.25) are not.
                isOkay = currentRatio < mRatio;   //return true if meets


                    if (isLoggingDebug()) {
                        debug("===============================");
                        debug("Recorder: " + getDataset().getDisplayName());
                        debug("Current Totals:  received: " + mReceivedCount + " Recorded: " + mRecordedCount);

                        debug("Event ratio:" + currentRatio + " vs target ratio " + mRatio);

                        if (isOkay)
                            debug("  event will be recorded.");
                        else
                            debug("  event ignored.");

                        debug("=================================");

                    }

            //--------------------------------------------------------------
            break;


            //--------------------------------------------------------------
            case SESSION_FILTER_TYPE:

                //--------------------------------------------------------------
                // Check for an existing session in the table.
                // For ones that are, use the stored state.
                // For ones that are not, decide by the
                // ratio of sessions recorded vs. received
                // and store that state in the table.
                //--------------------------------------------------------------

                isOkay = false;

                // Events without a request context are rejected and do not count toward the
                // session totals.
                if (pObject instanceof ProcessExecutionContext == false) {
                    debug("*** Warning:  Session filtering is enabled, but can't obtain session object from message.");
                    break;
                }
                 ProcessExecutionContext context = (ProcessExecutionContext)pObject;
                 DynamoHttpServletRequest request = context.getRequest();

                 // A missing request or session also leaves isOkay false, so such events are never
                 // recorded under this filter.
                 if (request != null) {
                     HttpSession session = request.getSession();
                     if (session != null) {
                        // The map is non-null here because validate() creates it whenever it
                        // selects this filter.
                        Boolean b =  (Boolean) mSessionHash.get(session);
                        if (b == null) {
                            // Incremented before the ratio is taken, so the divisor is at least 1
                            // and the first session compares 0 against the target.
                            mSessionCount ++;


                            currentRatio = (float)mSessionRecordedCount / (float) mSessionCount;
                            // Less-or-equal, unlike the event filter. With mRatio 0.25, session 1
                            // (0/1) and session 4 (1/4 = 0.25) are recorded; sessions 2 and 3
                            // (1/2, 1/3) are not.
                            isOkay = currentRatio <= mRatio;

                            debug("DatasetRecorder:doesPassSamplingCriteria: new session, ratio is: " + currentRatio + " vs target " + mRatio);


                            // Only the decision for a new session is counted. Later events of a
                            // recorded session do not raise mSessionRecordedCount.
                            if (isOkay)
                                mSessionRecordedCount++;

                            // put the session and boolean into the
                            // session hash for the next check.
                            mSessionHash.put(session, isOkay ? Boolean.TRUE : Boolean.FALSE);

                            if (isLoggingDebug()) {
                                debug("===============================");
                                debug("Recorder: " + getDataset().getDisplayName());
                                debug("New Session Received");
                                debug("Current Totals:  sesssions:: " + mSessionCount + " Recorded: " + mSessionRecordedCount);

                                debug("Session ratio:" + currentRatio + " vs target ratio " + mRatio);

                                if (isOkay)
                                    debug("  event will be recorded for this session.");
                                else
                                    debug("  event will be ignored for this session.");

                                debug("=================================");
                            }



                        }

                        else {
                            // get state of the session
                            isOkay = b.booleanValue();

                            if (isLoggingDebug()) {
                                debug("===============================");
                                debug("Recorder: " + getDataset().getDisplayName());
                                debug("Session already assigned state.");

                                if (isOkay)
                                    debug("  All events will be recorded for this session.");
                                else
                                    debug("  All events will be ignored for this session.");

                                debug("=================================");
                            }


                        }


                     } // if (session != null)


                 }  // if (request != null

            //--------------------------------------------------------------
            break;

            //--------------------------------------------------------------
            default:
            // Reached only while mFilter is still unknown, i.e. validate() saw no recognised
            // filter string.
            debug("*** Warning (DatasetRecorder.doesPassSamplingCriteria  unknown sampling filter type.");
            isOkay = true;

        }  //end: switch (mFilter)

        return isOkay;


    }  // end: doesPassSamplingFilter


    //--------------------------------------------------------------
    /**
     * record
     * @param pObject the event to record if it passes the sampling filter
     **/
    public void record(Object pObject) {

        //-------------------------------------
        // (1) Keep track of the number of
        //     events received by the recorder.
        //-------------------------------------
         mReceivedCount ++;

        //-------------------------------------
        // (2) Determine if this event should be kept
        //     based on the sampling filter
        //     and target ratio/configuration
        //-------------------------------------

        if (doesPassSamplingFilter(pObject)) {

            //----------------------------
            // (3) Keep track
            //---------------------------
            mRecordedCount ++;

            //------------------------------------------
            // (4) Record the event
            //     Create an event message for the logger, using
            //     the event details
            //------------------------------------------
            DatasetEvent event = new DatasetEvent(mDataset.getID(), pObject);

            //------------------------------------------
            // (5)  Log the event
            //------------------------------------------
            mLogger.addDataItem(event);
        } // end: event passes filter

    } //end:


    //-------------------------------------------------------
     /**
     * Convenience method to pass log events on as debug
     * It is used as a short-hand way to check debug log status first.
     * */
  private void debug(String s) {

        // The caller still builds the message string before this check. Costly messages are
        // wrapped in isLoggingDebug(), as in the filter code above.
        if (isLoggingDebug()) logDebug(s);

    }


} // end: class
