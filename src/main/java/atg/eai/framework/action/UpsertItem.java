package atg.eai.framework.action;

import atg.eai.framework.EAIUtils;
import atg.process.ProcessException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

/**
 * Upsert repository items.  This action will either issue an insert,
 * or an update call depending on the result of a repository xml matching
 * expression.  In creating or updating a repository item,
 * the action will attempt to assign parameter data into repository properties.
 * An update is performed if the matching expression yields one or more
 * items.  An insert is performed otherwise.
 */
public class UpsertItem
  extends RepositoryAction
{

  //-----------------------------------
  /**
   * Class version string
   */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/eai/framework/action/UpsertItem.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Invoked by the inherited execute() method after the matchingItems
   * array has been populated.  All we need to do here is call update
   * or insert as appropriate.  If one of our matching items exists,
   * it's sufficient to simply update each of the items.
   */
  public void operate(RepositoryItem[] pMatchingItems, Object pData, Repository pRepository, String pItemType)
    throws Exception
  {
    // We can only update into a mutable repository
    if (!(pRepository instanceof MutableRepository))
      throw new ProcessException("Non-mutable target repository.");
    // Reached only for mutable repositories; the ProcessException above is logged by
    // RepositoryAction.executeAction. A null or empty match inserts exactly one new item. One or
    // more matches update every matched item with the same data and insert nothing.
    MutableRepository mr = (MutableRepository)pRepository;

    // Decide whether to insert or update
    if (pMatchingItems == null || pMatchingItems.length == 0)
      insert(pData, mr, pItemType);
    else
      update(pMatchingItems, pData, mr, pItemType);

  } // operate


  //-------------------------------------
  /**
   * Inject property data into the new item and insert
   */
  public void insert(Object pData, MutableRepository pRepo, String pItemType)
    throws Exception
  {
    // Create the item
    MutableRepositoryItem item = pRepo.createItem(pItemType);

    // Populate
    EAIUtils.populate(pData, item);

    // Add
    pRepo.addItem(item);
  } // insert


  //-------------------------------------
  /**
   * Synchronize the matched items with property data from the given
   * bean
   */
  public void update(RepositoryItem[] pMatchingItems, Object pData, MutableRepository pRepo, String pItemType)
    throws Exception
  {
    // Update each item
    for (int i=0; i < pMatchingItems.length; i++) {
      // Lookup the target item
      String id = pMatchingItems[i].getRepositoryId();
      // The matched items are plain RepositoryItems, so each one is fetched again by ID as a
      // MutableRepositoryItem before it is populated and written back. A failure on one item
      // leaves the earlier items already updated.
      MutableRepositoryItem item = pRepo.getItemForUpdate(id, pItemType);

      // Populate
      EAIUtils.populate(pData, item);

      // Update
      pRepo.updateItem(item);
    }
  } // update



}
