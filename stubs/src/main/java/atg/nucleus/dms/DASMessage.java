// Stand-in for the host's atg.nucleus.dms.DASMessage: base of the serializable message beans components send.
package atg.nucleus.dms;

import java.io.Serializable;

public class DASMessage implements Serializable {
  public DASMessage() {}

  /** The properties a message names in its text; subclasses add theirs. */
  protected String toStringProperties() { return ""; }

  public String toString() { return getClass().getName() + "[" + toStringProperties() + "]"; }
}
