package atg.process.api;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Helpers of the process definition API: localized messages, dotted
 * property names and the string form of repository items.
 */
public class APIUtils {

  static final String MY_RESOURCE_NAME = "atg.process.api.ProcessAPIResources";

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  public static String getResource(String pKey)
  { return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle); }

  public static String getResource(String pKey, Object pArg)
  { return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle, new Object[] { pArg }); }

  public static String getResource(String pKey, Object pArg1, Object pArg2)
  { return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle, new Object[] { pArg1, pArg2 }); }

  public static String getResource(String pKey, Object[] pArgs)
  { return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle, pArgs); }

  /**
   * Joins the parts of a property name with dots: {"a", "b"} gives "a.b".
   */
  public static String constructPropertyName(String[] pParts)
  {
    if (pParts == null) return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pParts.length; i++) {
      if (i > 0) sb.append('.');
      sb.append(pParts[i]);
    }
    return sb.toString();
  }

  /**
   * Splits a dotted property name into its parts.
   */
  public static String[] deconstructPropertyName(String pName)
  { return (pName == null) ? null : pName.split("\\."); }

  /**
   * Returns the string form of a repository item:
   * "repository path:item type:id".
   */
  public static String getRepositoryItemString(RepositoryItem pItem)
  {
    Repository repository = pItem.getRepository();
    String repositoryName = (repository instanceof GenericService) ?
      ((GenericService)repository).getAbsoluteName() : repository.getRepositoryName();
    String itemType;
    try {
      itemType = pItem.getItemDescriptor().getItemDescriptorName();
    }
    catch (RepositoryException exc) {
      itemType = null;
    }
    return repositoryName + ":" + itemType + ":" + pItem.getRepositoryId();
  }

  /**
   * Returns the repository item named by a string from getRepositoryItemString.
   * @exception ProcessAPIException if the string or the item cannot be resolved
   */
  public static RepositoryItem getStringRepositoryItem(String pItemString)
    throws ProcessAPIException
  {
    String[] parts = (pItemString == null) ? new String[0] : pItemString.split(":", 3);
    if (parts.length != 3)
      throw new ProcessAPIException(getResource("apiUtilsInvalidItemString", pItemString));
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object repository = (nucleus == null) ? null : nucleus.resolveName(parts[0]);
    if (!(repository instanceof Repository))
      throw new ProcessAPIException(getResource("apiUtilsInvalidItemString", pItemString));
    try {
      RepositoryItem item = ((Repository)repository).getItem(parts[2], parts[1]);
      if (item == null)
        throw new ProcessAPIException(getResource("apiUtilsInvalidItemString", pItemString));
      return item;
    }
    catch (RepositoryException exc) {
      throw new ProcessAPIException(exc);
    }
  }
}
