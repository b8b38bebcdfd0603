package atg.reporting.dataset;

import java.sql.Timestamp;

/**
 * Parent class of all events dispatched
 * from dataset levels, contains a time
 * stamp of generation and message
 */
public class DatasetEvent {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetEvent.java#2 $$Change: 651448 $";


    /**
     * property name to be used in the PropertyChange event
     */
    public static final String DATASET_ID_PROPERTY_NAME = "datasetId";

    /**
     * Dataset ID
     */
    String mID;

    /**
     * time of event creation
     */
    Timestamp mTime;

    /**
     * data sent with this event
     */
    Object mMessage;

    /**
     * Creates event with a given id and current
     * system time.
     * @param pID id to use
     * @param pMessage message to use
     */
    public DatasetEvent(String pID, Object pMessage) {
        // The timestamp records when the event object is built, not when it is dispatched.
        this(pID, new Timestamp(System.currentTimeMillis()), pMessage);
    }

    /**
     * Creates event with given id, time and message
     * @param pID id
     * @param pTimestamp time to use
     * @param pMessage message to use
     */
    public DatasetEvent(String pID, Timestamp pTimestamp, Object pMessage) {
        // The message doubles as the event context, so getContext and setContext share this field.
        mID = pID;
        mTime = pTimestamp;
        mMessage = pMessage;
    }

    /**
     * Sets timestamp
     * @param pTimestamp 
     */
    public void setTimestamp(Timestamp pTimestamp) {
        mTime = pTimestamp;
    }

    /**
     * Gets timestamp
     * @return time of event creation
     */
    public Timestamp getTimestamp() {
        return mTime;
    }

    /**
     * Sets dataset id.
     * @param pID  name of dataset
     */
    public void setDatasetId(String pID) {
        mID = pID;
    }

    /**
     * Gets dataset id.
     * @return  name of dataset
     */
    public String getDatasetId() {
        return mID;
    }


    /**
     * Sets context data
     * @param pContext context data
     */
    public void setContext(Object pContext) {
        mMessage = pContext;
    }

    /**
     * Gets context data
     * @return context data
     */
    public Object getContext() {
        return mMessage;
    }

    /**
     * Returns string representation of context data
     * @return string representation of context data
     */
    public String getName() {
        // A null message yields null here, not the string "null".
        if( mMessage == null )
            return null;
        return mMessage.toString();
    }

    /**
     * for debug/logging purpouse, generates the event dataset,
     * context and clearly defined class name
     * @return class name and data as a string
     */
    public String toString() {
        // Uses the runtime class name, so subclasses identify themselves in logs.
        StringBuffer buf = new StringBuffer(getClass().getName());
            buf.append("(datasetId: ").append(getDatasetId())
               .append(" context: ").append(getContext());
        return buf.toString();
    }

}
