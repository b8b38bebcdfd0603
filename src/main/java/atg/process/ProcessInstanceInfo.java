/*
 * Holds a mutable snapshot of one process instance: its process and segment names, whether it
 * belongs to an individual, its instance, subject and state ids, and an array of element infos.
 * The constructor fills every field through the public setters, and the getters feed both
 * isWaitingAtState and toString. isWaitingAtState matches the instance against a wait state by
 * name, segment and element infos, and toString renders all fields on one line for debugging.
 */
package atg.process;

/**
 * This object captures the information about a running process 
 * instance.  Instances of this class are returned from the methods
 * of the ProcessManager interface.
 * 
 * @see ProcessManager
 */
public class ProcessInstanceInfo {
    //-------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessInstanceInfo.java#2 $$Change: 651448 $";

    
    //-------------------------------------
    // 0..1
    String mProcessName;
    
    // 0..1
    String mSegmentName;
    
    // 0..1
    boolean mIndividual;
    
    // 0..1
    String mProcessInstanceId;
    
    // 0..1
    String mSubjectId;
    
    // 0..1
    String mStateId;
    
    // 0..1
    ProcessElementInfo[] mElementInfos;
    
    
    //-------------------------------------
    /**
     * Constructor
     */
    public ProcessInstanceInfo(String pProcessName,
                               String pSegmentName,
                               boolean pIndividual,
                               String pProcessInstanceId,
                               String pSubjectId,
                               String pStateId,
                               ProcessElementInfo[] pElementInfos) {
        // Because the fields are assigned through the public setters, a subclass that overrides a
        // setter has its version run during construction, before its own fields are initialized.
        setProcessName(pProcessName);
        setSegmentName(pSegmentName);
        setIndividual(pIndividual);
        setProcessInstanceId(pProcessInstanceId);
        setSubjectId(pSubjectId);
        setStateId(pStateId);
        setElementInfos(pElementInfos);
    }
    
    
    //-------------------------------------
    public String getProcessName() {
        return mProcessName;
    }
    
    
    public void setProcessName(String pProcessName) {
        mProcessName = pProcessName;
    }
    
    
    //-------------------------------------
    public String getSegmentName() {
        return mSegmentName;
    }

    
    public void setSegmentName(String pSegmentName) {
        mSegmentName = pSegmentName;
    }
    
    
    //-------------------------------------
    public boolean isIndividual() {
        return mIndividual;
    }
    
    
    public void setIndividual(boolean pIndividual) {
        mIndividual = pIndividual;
    }

    
    //-------------------------------------
    public String getProcessInstanceId() {
        return mProcessInstanceId;
    }

    
    public void setProcessInstanceId(String pProcessInstanceId) {
        mProcessInstanceId = pProcessInstanceId;
    }

    
    //-------------------------------------
    public String getSubjectId() {
        return mSubjectId;
    }

    
    public void setSubjectId(String pSubjectId) {
        mSubjectId = pSubjectId;
    }


    //-------------------------------------
    public String getStateId() {
        return mStateId;
    }

    
    public void setStateId(String pStateId) {
        mStateId = pStateId;
    }

    
    //-------------------------------------
    public ProcessElementInfo[] getElementInfos() {
        // The same array reference that was passed to the constructor or setter is returned, so
        // changes to its elements are seen by every holder of this object.
        return mElementInfos;
    }
    
    
    public void setElementInfos(ProcessElementInfo[] pElementInfos) {
        mElementInfos = pElementInfos;
    }
    
    
    //-------------------------------------
    /**
     * Returns true if this process instance information represents
     * an instance of the same process that is waiting at a state
     * for which the given process wait state describes.
     */
    public boolean isWaitingAtState(ProcessWaitState pWaitState) {
        // Process name and segment name must be non-null here, as must pWaitState, or equals
        // throws NullPointerException. The && chain short-circuits, so names are compared first.
        // For example, process "P", segment "S" against a wait state with "P" and "T" returns
        // false without consulting ProcessUtils. Element infos go through ProcessUtils.contains
        // with this instance's array first and the wait state's array second.
        return getProcessName().equals(pWaitState.getProcessName()) &&
               getSegmentName().equals(pWaitState.getSegmentName()) &&
               ProcessUtils.contains(getElementInfos(),
                                     pWaitState.getElementInfos());
    }

    
    //-------------------------------------
    /**
     * Returns a string representation of this object, for debugging.
     */
    @Override
    public String toString() {
        // Each null field is appended as the text "null". For example, an instance with process
        // "P" and no segment yields a string starting ProcessInstanceInfo[process=P,segment=null,.
        StringBuffer buf = new StringBuffer();
        
        buf.append("ProcessInstanceInfo[");
        
        // process=  >>process name<<
        buf.append("process=");
        buf.append(getProcessName());
        
        // ,segment=  >>segment name<<
        buf.append(",segment=");
        buf.append(getSegmentName());
        
        // ,individual=  >>indiv or anon<<
        buf.append(",individual=");
        // The boolean appends as "true" or "false".
        buf.append(isIndividual());
        
        // ,instanceId=  >>process instance id<<
        buf.append(",instanceId=");
        buf.append(getProcessInstanceId());
        
        // ,subjectId=  >>repository id<<
        buf.append(",subjectId=");
        buf.append(getSubjectId());
        
        // ,state=  >>state id<<
        buf.append(",state=");
        buf.append(getStateId());
        
        // ,elementInfos=
        buf.append(",elementInfos=");
        // The array goes through ProcessUtils.toString instead of being appended directly, because
        // appending an array itself gives only its type and identity hash, not its contents.
        buf.append(ProcessUtils.toString(getElementInfos()));
        
        // ]
        buf.append("]");
        
        return buf.toString();
    }
}
