// Stand-in for the client framework's RegistryExplorerTask: a browser task over one registry. Its screen is
// the content panel (createContentPanel, a RegistryExplorer: folder tree beside an item table); the browser
// (createBrowser) does the item operations. Opening an item makes an editor task (createEditorTask) and
// hands it to the transient task manager.
package atg.ui.common.registry.explorer;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevOptionPane;
import atg.ui.common.registry.RegistryTaskContext;
import atg.ui.common.registry.interim.RegistryBrowser60;
import atg.ui.hub.task.AbstractTask;
import atg.ui.hub.task.TransientTask;
import atg.ui.hub.task.TransientTaskManager;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * createComponent builds the explorer panel before the browser, because createBrowser links the
 * browser to that panel through getExplorer. It then lists the root folder and recomputes which
 * actions are enabled whenever the table or tree selection changes. Item actions work on the
 * table's selection and are enabled only when a non-folder item is selected; edit, rename and
 * delete also need isEditable. Opening an item goes through createEditorTask, which returns null
 * here, so nothing opens unless a subclass overrides it. Renaming or deleting a folder acts on the
 * tree's selection and, if it succeeds, rebuilds the explorer from the root, selecting the renamed
 * folder again.
 */
public class RegistryExplorerTask extends AbstractTask implements RegistryTaskContext {
  private final String mRegistryName;
  private Component mContentPanel;
  private RegistryBrowser60 mBrowser;

  public RegistryExplorerTask(String pTaskKey, String pRegistryName) {
    super(pTaskKey);
    mRegistryName = pRegistryName;
    getResources().insertBundle("atg.ui.common.registry.explorer.RegistryExplorerResources");
  }
  public String getRegistryName() { return mRegistryName; }
  public Component getContentPanel() { return mContentPanel; }
  public RegistryExplorer getExplorer() { return (RegistryExplorer) mContentPanel; }
  public RegistryBrowser60 getBrowser() { return mBrowser; }
  public boolean isEditable() { return true; }

  protected Component createContentPanel() { return new RegistryExplorer(getProjectModel(), getRegistryName()); }
  protected RegistryBrowser60 createBrowser() {
    RegistryExplorerBrowser b = new RegistryExplorerBrowser(getRegistryName());
    b.setExplorer(getExplorer());
    return b;
  }

  protected JComponent createComponent() {
    mContentPanel = createContentPanel();
    mBrowser = createBrowser();
    mBrowser.setProjectModel(getProjectModel());
    getExplorer().refreshTable();
    getExplorer().getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) { updateActionStatus(); }
    });
    getExplorer().getTree().addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) { updateActionStatus(); }
    });
    JPanel p = new JPanel(new BorderLayout());
    p.add(mContentPanel, BorderLayout.CENTER);
    return p;
  }

  protected void buildMenuDefinition(XclContext pContext) {
    pContext.addBundle(getResourcesBundle());
    Xuill.getTemplate("atg.ui.common.registry.explorer.RegistryExplorerTaskMenu").buildContext(pContext);
  }
  private java.util.ResourceBundle getResourcesBundle() {
    return atg.ui.common.DevResourceBundle.getBundle("atg.ui.common.registry.explorer.RegistryExplorerResources").getBundle();
  }

  /** The actions offered for a selected item (the table's popup). */
  protected Action[] getItemActions() {
    XclContext m = getMenuDefinition();
    return new Action[] { (Action) m.getElement("OpenItem"), (Action) m.getElement("EditItem"),
                          (Action) m.getElement("RenameItem"), (Action) m.getElement("DeleteItem") };
  }

  protected void updateActionStatus() {
    RegistryTreeObject item = getComponent() == null ? null : getExplorer().getTable().getSelectedRegistryTreeObject();
    boolean item1 = item != null && !item.isDirectory();
    XclContext m = getMenuDefinition();
    ((Action) m.getElement("OpenItem")).setEnabled(item1);
    ((Action) m.getElement("EditItem")).setEnabled(item1 && isEditable());
    ((Action) m.getElement("RenameItem")).setEnabled(item1 && isEditable());
    ((Action) m.getElement("DeleteItem")).setEnabled(item1 && isEditable());
    if (m.getElement("RenameFolder") != null) {   // a task offering folder edits: they act on the folder chosen in the tree
      boolean folder = getExplorer().getTree().getSelectedRegistryTreeObject() != null && isEditable();
      ((Action) m.getElement("RenameFolder")).setEnabled(folder);
      ((Action) m.getElement("DeleteFolder")).setEnabled(folder);
    }
  }

  public TransientTaskManager getTransientTaskManager() { return getProjectModel().getTaskManager().getTransientTaskManager(); }

  /** Opens (pEdit false) or edits the item; an editor already open for it is shown again. */
  public void openItem(RegistryTreeObject pItem, boolean pEdit) {
    if (pItem == null || pItem.isDirectory()) return;
    doOpenItem(pItem, pEdit);
  }
  protected void doOpenItem(RegistryTreeObject pItem, boolean pEdit) {
    TransientTask task = createEditorTask(pItem, pEdit);
    if (task == null) return;
    task.getComponent();
    getTransientTaskManager().addTransientTask(this, task);
  }
  protected TransientTask createEditorTask(RegistryTreeObject pItem, boolean pEdit) { return null; }

  public void setItemDirty(String pPath) { mBrowser.updateItem(pPath); }

  // menu actions
  public void openItem() { openItem(getExplorer().getTable().getSelectedRegistryTreeObject(), false); }
  public void editItem() { openItem(getExplorer().getTable().getSelectedRegistryTreeObject(), true); }
  public void newItem() { mBrowser.newItem(); }
  public void refresh() { getExplorer().refreshTable(); }
  public void deleteItem() {
    RegistryTreeObject item = getExplorer().getTable().getSelectedRegistryTreeObject();
    if (item == null) return;
    if (DevOptionPane.showConfirmDialog(getComponent(), mBrowser.getResourceString("itemConfirmDelete") + " " + item.getPathname(),
                                        getResourceString("deleteTitle"), DevOptionPane.YES_NO_OPTION) == DevOptionPane.YES_OPTION)
      mBrowser.deleteItem(item);
  }
  public void renameItem() {
    RegistryTreeObject item = getExplorer().getTable().getSelectedRegistryTreeObject();
    if (item == null) return;
    String name = DevOptionPane.showInputDialog(getComponent(), getResourceString("renamePrompt"));
    if (name != null && name.length() > 0) mBrowser.renameItem(item.getPathname(), RegistryBrowser60.withExtension(getProjectModel(), getRegistryName(), item.getParentPathname() + name));
  }
  // folder actions: on the folder selected in the tree, which is shown anew afterwards
  public void renameFolder() {
    RegistryTreeObject folder = getExplorer().getTree().getSelectedRegistryTreeObject();
    String name = folder == null ? null : DevOptionPane.showInputDialog(getComponent(), getResourceString("renamePrompt"));
    if (name != null && name.length() > 0 && mBrowser.renameItem(folder.getPathname(), folder.getParentPathname() + name + "/")) {
      getExplorer().initialize(getProjectModel(), getRegistryName());
      getExplorer().getTree().selectItem(folder.getParentPathname() + name + "/");
    }
  }
  public void deleteFolder() {
    RegistryTreeObject folder = getExplorer().getTree().getSelectedRegistryTreeObject();
    if (folder != null && DevOptionPane.showConfirmDialog(getComponent(), getResourceString("itemConfirmDelete") + " " + folder.getPathname(),
                                                          getResourceString("deleteTitle"), DevOptionPane.YES_NO_OPTION) == DevOptionPane.YES_OPTION
        && mBrowser.removeItem(folder.getPathname())) getExplorer().initialize(getProjectModel(), getRegistryName());
  }
}
