package atg.process.dms;

/**
 * Various constants pertaining to DMS messaging with processes.
 */
public interface MessageConstants {
  
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/MessageConstants.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Message scopes - how do we interpet the process state?
  
  /** The process state just provides the process name, segment name
   * (if any), and state (start|end). In this case, the message refers
   * to all instances of the given process whose current state includes
   * the given segment name and the given state. If there is no given
   * segment name, then any instance of the process is subject to this
   * message.
   **/
  public static int SCOPE_GLOBAL = 1;
  
  /** The process state just provides the process name and instance Id,
   * i.e., one process instance is the target of this message.
   **/
  public static int SCOPE_INDIVIDUAL = 0;

  /**
   * The CONTEXT_ values are plain ints. CONTEXT_NONE and SCOPE_INDIVIDUAL are both 0, so a bare
   * value cannot tell the two families apart.
   */
  public static int CONTEXT_NONE = 0;
  public static int CONTEXT_REQUEST = 1;
  public static int CONTEXT_SESSION = 2;
}
