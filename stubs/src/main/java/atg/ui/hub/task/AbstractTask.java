// Stand-in for the client host's AbstractTask: a screen of the client. The host creates it, gives it the
// project model, calls init() and shows getComponent(); its menu is an XclContext of actions built by
// buildMenuDefinition (the context holds the task as "Task", so template actions call its methods).
package atg.ui.hub.task;

import atg.ui.common.DevResourceBundleList;
import atg.ui.common.model.ProjectModel;
import atg.xcl.XclContext;
import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AbstractTask {
  private final String mTaskKey;
  private ProjectModel mProjectModel;
  private JComponent mComponent;
  private XclContext mMenuDefinition;
  private final DevResourceBundleList mResources = new DevResourceBundleList("atg.ui.hub.task.TaskResources");

  public AbstractTask(String pTaskKey) { mTaskKey = pTaskKey; }
  public String getTaskKey() { return mTaskKey; }
  public String getTaskDisplayName() { return mTaskKey; }
  public ProjectModel getProjectModel() { return mProjectModel; }
  public void setProjectModel(ProjectModel pModel) { mProjectModel = pModel; }
  public void init() throws TaskInitializationException {}
  public boolean shouldInstall() { return true; }
  public boolean shutdown() { return true; }
  public void destroy() {}
  public DevResourceBundleList getResources() { return mResources; }
  public String getResourceString(String pKey) { return mResources.getString(pKey); }

  public Component getComponent() {
    if (mComponent == null) mComponent = createComponent();
    return mComponent;
  }
  protected JComponent createComponent() { return new JPanel(); }

  public XclContext getMenuDefinition() {
    if (mMenuDefinition == null) {
      mMenuDefinition = new XclContext();
      mMenuDefinition.putElement("Task", this);
      buildMenuDefinition(mMenuDefinition);
    }
    return mMenuDefinition;
  }
  protected void buildMenuDefinition(XclContext pContext) {}
  public String toString() { return getTaskDisplayName(); }
}
