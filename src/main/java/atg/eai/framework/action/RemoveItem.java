package atg.eai.framework.action;

import atg.process.ProcessException;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

/**
 * Remove all repository items selected via a repository xml matching
 * expression.
 */
public class RemoveItem
  extends RepositoryAction
{

  //-----------------------------------
  /**
   * Class version string
   */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/eai/framework/action/RemoveItem.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Invoked by the inherited execute() method after the matchingItems
   * array has been populated.
   */
  public void operate(RepositoryItem[] pMatchingItems, Object pData, Repository pRepository, String pItemType)
    throws Exception
  {
    // We can only remove from a mutable repository
    if (!(pRepository instanceof MutableRepository))
      throw new ProcessException("Non-mutable target repository.");
    // The test above guards this cast. That ProcessException, like any removal failure, is logged
    // by RepositoryAction.executeAction rather than propagated. Each match is removed by its
    // repository ID under the configured item type.
    MutableRepository mr = (MutableRepository)pRepository;

    // Delete the matching items
    for (int i=0; i < pMatchingItems.length; i++)
      mr.removeItem(pMatchingItems[i].getRepositoryId(), pItemType);

  } // operate

}
