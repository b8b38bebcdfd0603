package atg.workflow;

import java.io.Serializable;

/**
 *  Simple holder for the key pieces of information needed to
 *  uniquely identify a particular workflow: the process name
 *  and workflow segment.
 */
public class WorkflowKey
  implements Serializable
{

  /**
   *  Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowKey.java#2 $$Change: 651448 $";

  /**
   *  The name of the process definition from which the workflow was derived.
   */
  public String processName;


  /**
   *  The name of the workflow segment.
   */
  public String segmentName;


  /**
   *  Create a workflow key.
   *
   *  @param processName The name of the process
   *  @param segmentName The name of the workflow segment
   */
  public WorkflowKey(String processName, String segmentName)
  {
    // The fields are public and unchecked. Null names make hashCode and equals throw
    // NullPointerException. Changing a field after the key is stored in a map hides the entry.
    this.processName = processName;
    this.segmentName = segmentName;
  } // WorkflowKey()


  /**
   *  Compute a hashcode for this.  The hash code should be
   *  symmetric with equals().
   */
  public int hashCode()
  {
    // The XOR is symmetric. Key ("a","b") and key ("b","a") share a hash but are not equal, which
    // is permitted.
    return processName.hashCode() ^ segmentName.hashCode();
  }


  /**
   *  Test for equality with another potentially equal
   *  WorkflowKey instance.  For two WorkflowKeys to be
   *  equal, they must describe the same process and workflow
   *  segment.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof WorkflowKey))
      return false;
    WorkflowKey wk = (WorkflowKey)o;
    // Both names are compared with equals, so the comparison is case-sensitive.
    return processName.equals(wk.processName) && segmentName.equals(wk.segmentName);
  }


  /**
   *  Return a human-readable representation of this object
   *  (for debugging purposes)
   *
   *  @return A human-readable representation of this object
   */
  public String toString()
  {
    return "[WorkflowKey: " + processName + ':' + segmentName + ']';
  }

} // WorkflowKey
