package atg.process;

/**
 * A key made of a process name and its associated segment name.
 */
class ProcessSegmentKey
{
    /** Class identification. */
    public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

    //-----------------------------------------------------------------
    // Member Variable Definitions
    //-----------------------------------------------------------------

    String mProcessName;
    String mSegmentName;

    //-----------------------------------------------------------------
    // Method Definitions
    //-----------------------------------------------------------------

    /**
     * Constructor.
     * @param processName  Name of the process.
     * @param segmentName Name of the segment of the process.
     */
    public ProcessSegmentKey(String processName, String segmentName)
    {
        mProcessName = processName;
        mSegmentName = segmentName;
    }

    /**
     * Returns true if the process name, and segment name of the key
     * being compared are the same as this object's.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof ProcessSegmentKey))
            return false;

        ProcessSegmentKey other = (ProcessSegmentKey) o;

        // Both names are dereferenced here and in hashCode, so neither may be null.
        return mProcessName.equals(other.mProcessName) &&
            mSegmentName.equals(other.mSegmentName);
    }

    /**
     * Returns the hash code for this object.
     */
    public int hashCode()
    {
        // The sum is symmetric, so swapped process and segment names share a hash, but equals
        // still tells them apart.
        return mProcessName.hashCode() + mSegmentName.hashCode();
    }

    /** Returns the string representation of this object */
    public String toString ()
    {
        return mProcessName + ":" + mSegmentName;
    }
}
