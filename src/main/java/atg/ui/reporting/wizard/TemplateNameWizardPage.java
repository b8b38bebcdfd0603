/*
 * Adds folder creation to a registry naming wizard page. It picks a parent directory from the tree
 * selection, proposes a unique default name and lets the user confirm or change it in a dialog. It
 * then adds the directory to the registry, refreshes the tree and selects the new folder. A
 * RegistryException is shown as an error dialog.
 */
package atg.ui.reporting.wizard;

import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.CreateFolderDialog;
import atg.ui.common.DevApp;
import atg.ui.common.DevOptionPane;
import atg.ui.common.model.RegistryClient;
import atg.ui.common.registry.RegistryNameWizardPage;
import atg.ui.reporting.ReportingResources;
import atg.ui.reporting.model.ReportingTreeObject;

/**
 * TemplateNameWizardPage is the panel for the ReportingWizard that
 * creates a new reporting template.
 */
public class TemplateNameWizardPage extends RegistryNameWizardPage
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/wizard/TemplateNameWizardPage.java#2 $$Change: 651448 $";

  public TemplateNameWizardPage()
  {
  }

  /**
   * Creates a new folder in the registry next to the selected item.
   */
  public void createFolder()
  {
    RegistryClient client = getProjectModel().getRegistryClient();
    String folder = null;
    try
    {
      RegistryTreeObject parent = mTree.getSelectedRegistryTreeObject();
      // With nothing selected, the folder goes under the registry root. With a non-directory
      // selected, it goes beside that item, in the item's parent directory.
      if (parent == null)
      {
        parent = client.getTreeObject(mRegistryName, "/");
      }
      else if (!parent.isDirectory())
      {
        parent = client.getTreeObject(mRegistryName, parent.getParentPathname());
      }
      // The default name shown in the dialog comes from the "FolderName" resource and is made
      // unique under the parent's pathname.
      String unique = mContentPanel.getProjectModel().getRegistryClient()
        .getUniquePathname(mRegistryName, parent.getPathname(), getResourceString("FolderName"));
      String displayParent = ReportingTreeObject.getDisplayPath(parent.getPathname());
      folder = CreateFolderDialog.createFolder(DevApp.getMainFrame(), displayParent, unique);

      // A null result from the dialog leaves both the registry and the tree untouched.
      if (folder != null)
      {
        String pathname = parent.getChildPathname(folder);
        boolean result = client.addDirectory(mRegistryName, pathname);
        // The tree is updated only when addDirectory reports success and the new object can be
        // read back from the registry.
        if (result)
        {
          RegistryTreeObject newFolder = client.getTreeObject(mRegistryName, pathname);
          if (newFolder != null)
          {
            mTree.itemUpdated(newFolder);
            mTree.selectItem(newFolder.getPathname());
          }
        }
      }
    }
    catch (RegistryException re)
    {
      DevOptionPane.showMessageDialog(DevApp.getMainFrame(), re.getMessage(),
                                      ReportingResources.getString("chartTemplateErrorTitle"),
                                      DevOptionPane.ERROR_MESSAGE);
    }
  }
}
