package atg.eai.framework.action;

import atg.eai.framework.EAIEnvelope;
import atg.eai.framework.EAIUtils;
import atg.nucleus.Nucleus;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionImpl;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstract action that performs the half of the matching expression
 * evaluation.
 */
public abstract class RepositoryAction
  extends ActionImpl
{

  //-----------------------------------
  /**
   * Class version string
   */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/eai/framework/action/RepositoryAction.java#2 $$Change: 651448 $";


  //-------------------------------------
  /** Token used to separate match properties in a comma separated list */
  public static final String MATCH_PROPERTY_DELIMITER = ",";

  //-------------------------------------
  /**
   * Initialize this action's parameters
   */
  public void initialize(Map params)
    throws ProcessException
  {
    // Parameters
    storeRequiredParameter(params, "repository", String.class);
    storeRequiredParameter(params, "itemType", String.class);
    // Without matchProperties, EAIUtils.match receives an empty list.
    storeOptionalParameter(params, "matchProperties", String.class);
  } // init


  //-------------------------------------
  protected void executeAction(ProcessExecutionContext ctx)
    throws ProcessException
  {
    // Retrieve repository ref, itemtype and match properties
    String repoRef = (String)getParameterValue("repository", ctx);
    String itemType = (String)getParameterValue("itemType", ctx);
    String matchProps = (String)getParameterValue("matchProperties", ctx);

    // Get data, unwrapping only if necessary
    Object data = ctx.getMessage();
    // Unwrapping here means both the match and operate see the envelope body, not the envelope.
    if (data instanceof EAIEnvelope)
      data = ((EAIEnvelope)data).getBody();

    // Resolve the repository
    Repository repo = (Repository)Nucleus.getGlobalNucleus().resolveName(repoRef);

    // Construct the matching list
    List matchList = new Vector();
    if (matchProps != null) {
      // StringTokenizer drops empty tokens and does not trim: "sku, name" yields "sku" and "
      // name".
      StringTokenizer tok = new StringTokenizer(matchProps, MATCH_PROPERTY_DELIMITER);
      while (tok.hasMoreTokens())
        matchList.add(tok.nextToken());
    }

    // Repository resolution above sits outside this try. Only failures from matching and from
    // operate are caught here, including its ProcessException.
    try {
      // Perform the match
      RepositoryItem[] matchingItems = EAIUtils.match(repo, itemType, matchList, data);

      // Call the subclass hook to operate on the matching items
      operate(matchingItems, data, repo, itemType);

    } catch (Exception e) {
      // Errors are logged and swallowed, so the process continues. Nothing here undoes changes
      // operate has already made.
      EAIUtils.logError(e);
    }

  } // execute


  //------------------------------------
  /**
   * This callback method enables subclasses to do their own thing with the
   * established matching items.  'UpsertItem' and 'RemoveItem'
   * inherit from this class and elsewhere implement
   * these differences through overriding this method.
   */
  public abstract void operate(RepositoryItem[] pMatchingItems, Object pData, Repository pRepository, String pItemType)
    throws Exception;

}
