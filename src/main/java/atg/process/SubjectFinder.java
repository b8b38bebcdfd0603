package atg.process;

import atg.repository.RepositoryItem;

/**
 * This interface can be implemented by a class which returns a
 * subject for a given message type and message bean.  Only the message type 
 * and the payload or event are known; the correlating business object must be
 * returned.
 */
public interface SubjectFinder {

  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/SubjectFinder.java#2 $$Change: 651448 $";

    
  /**
   * Returns a subject for a given message type and message bean.
   * @param pMessageType event message type
   * @param pMessageBean event message bean
   */
  public RepositoryItem getSubject(String pMessageType, Object pMessageBean) throws ProcessException;
}
