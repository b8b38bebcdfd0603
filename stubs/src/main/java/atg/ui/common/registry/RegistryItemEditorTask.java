// Stand-in for the client framework's RegistryItemEditorTask: an editor (transient task) for one registry
// item, opened by a browser task (its RegistryTaskContext). The content is made by createContentPanel on
// the first getComponent; the menu is built by buildMenuDefinition with the task as "Task".
package atg.ui.common.registry;

import atg.ui.common.DevResourceBundleList;
import atg.ui.hub.task.TransientTask;
import atg.xcl.XclContext;
import java.awt.Component;
import javax.swing.JPanel;

public class RegistryItemEditorTask implements TransientTask {
  private final RegistryTaskContext mContext;
  private final String mItemPath;
  private final boolean mEditable;
  private Component mComponent;
  private XclContext mMenuDefinition;
  private final DevResourceBundleList mResources = new DevResourceBundleList("atg.ui.common.registry.RegistryItemEditorResources");

  public RegistryItemEditorTask(RegistryTaskContext pContext, String pItemPath, boolean pEditable) {
    mContext = pContext;
    mItemPath = pItemPath;
    mEditable = pEditable;
  }
  public RegistryTaskContext getRegistryTaskContext() { return mContext; }
  public String getItemPath() { return mItemPath; }
  public boolean isEditable() { return mEditable; }
  public String getTaskDisplayName() { return mContext.getRegistryName() + ":" + mItemPath; }
  public DevResourceBundleList getResources() { return mResources; }
  public String getResourceString(String pKey) {
    String s = mResources.getString(pKey);
    return s.equals(pKey) && mContext != null ? mContext.getResourceString(pKey) : s;
  }
  public Component getComponent() {
    if (mComponent == null) mComponent = createContentPanel();
    return mComponent;
  }
  protected Component createContentPanel() { return new JPanel(); }
  public XclContext getMenuDefinition() {
    if (mMenuDefinition == null) {
      getComponent();
      mMenuDefinition = new XclContext();
      mMenuDefinition.putElement("Task", this);
      buildMenuDefinition(mMenuDefinition);
    }
    return mMenuDefinition;
  }
  protected void buildMenuDefinition(XclContext pContext) {}
  /** Versioned assets are not used here: nothing to add to a project before saving. */
  public boolean addToProcessIfNeeded() { return true; }
  public boolean shutdown() { return true; }
}
