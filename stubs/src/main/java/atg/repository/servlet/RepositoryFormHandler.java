// Stand-in for the host's form handler over one repository item: handleUpdate copies the submitted values
// (the "value" map: property name -> value) onto the item repositoryId of itemDescriptorName and updates it.
package atg.repository.servlet;

import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ServletException;

public class RepositoryFormHandler extends GenericFormHandler {
  MutableRepository mRepository;
  String mItemDescriptorName, mRepositoryId;
  final Map<String, Object> mValue = new HashMap<>();

  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository p) { mRepository = p; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public void setItemDescriptorName(String p) { mItemDescriptorName = p; }
  public String getRepositoryId() { return mRepositoryId; }
  public void setRepositoryId(String p) { mRepositoryId = p; }
  public Map<String, Object> getValue() { return mValue; }

  /**
   * Unlike the host's handler, this stub calls no pre- or post-update hooks, redirects to no
   * success or error URL and always returns true, even after a failed update.
   */
  public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    try {
      MutableRepositoryItem item = mRepository.getItemForUpdate(mRepositoryId, mItemDescriptorName);
      if (item == null) throw new RepositoryException("No item " + mItemDescriptorName + ":" + mRepositoryId);
      for (Map.Entry<String, Object> e : mValue.entrySet()) item.setPropertyValue(e.getKey(), e.getValue());
      mRepository.updateItem(item);
    }
    catch (RepositoryException | RuntimeException e) {
      addFormException(new DropletException(e.getMessage(), "updateItemError"));
      if (isLoggingError()) logError(e.getMessage());
    }
    return true;
  }
}
