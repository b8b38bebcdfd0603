// Stand-in for the client framework's ComponentWizard: a wizard that makes a server component; its pages
// are DefaultComponentWizardPages.
package atg.ui.component.wizard;

import atg.ui.common.model.ProjectModel;
import atg.ui.common.wizard.DefaultWizardPage50;
import atg.ui.common.wizard.Wizard50;
import java.awt.Frame;

public class ComponentWizard extends Wizard50 {
  public ComponentWizard() { this(atg.ui.common.DevApp.getMainFrame(), atg.ui.common.DevApp.getGlobalApp().getProjectModel()); }
  public ComponentWizard(Frame pParent, ProjectModel pModel) { super(pParent, pModel); }

  public class DefaultComponentWizardPage extends DefaultWizardPage50 {
    public DefaultComponentWizardPage(ComponentWizard pWizard, String pName, String pTitle, int pPageNumber, boolean pLast) {
      super(pName);
      setWizard(pWizard);
      setContentPanel(pWizard.mContentPanel);
    }
    public ProjectModel getProjectModel() { return ComponentWizard.this.getProjectModel(); }
  }
}
