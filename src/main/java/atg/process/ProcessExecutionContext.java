package atg.process;

import atg.multisite.Site;
import atg.nucleus.naming.ComponentNameResolver;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * This interface represents an object that provides context for execution of a process.
 *
 */
public interface ProcessExecutionContext extends ComponentNameResolver
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessExecutionContext.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Gets a value indicating whether this context is individual.
   * @return true if this context represents a single process instance.
   */
  public boolean isIndividual();

  //-------------------------------------
  /**
   * Gets the process instance associated with this context.
   * @return the process instance
   */
  public RepositoryItem getProcessInstance() ;

  //-------------------------------------
  /**
   * Gets the process subject repository item associated with this context.
   *
   * @return the subject
   */
  public RepositoryItem getSubject() ;

  //-------------------------------------
  /**
   * Gets the type of message defined for this context.
   * @return the message type
   */
  public String getMessageType() ;

  //-------------------------------------
  /**
   * Gets the message defined for this context.
   * @return the message
   */
  public Object getMessage() ;

  //-------------------------------------
  /**
   * Gets the HTTP request object associated with this context.
   * @return the request
   */
  public DynamoHttpServletRequest getRequest();

  //-------------------------------------
  /**
   * Gets the HTTP response object associated with this context.
   * @return the response
   */
  public DynamoHttpServletResponse getResponse();

  //-------------------------------------

  /**
   * Gets the site associated with this context.
   *
   * @return the {@link Site}.
   */
  public Site getSite();


}
