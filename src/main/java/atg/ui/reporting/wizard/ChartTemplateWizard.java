package atg.ui.reporting.wizard;

import atg.ui.common.DevApp;
import atg.ui.common.HelpAction;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.wizard.Wizard50;
import atg.ui.reporting.ReportingResources;
import atg.ui.reporting.TemplateTask;
import atg.ui.reporting.TemplateTreeCellRenderer;
import atg.ui.reporting.model.ReportingTreeObject;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * 
 * ChartTemplateWizard class acts as the entry point to create new
 * chart template wizard
 * 
 */

public class ChartTemplateWizard extends Wizard50 implements TemplateDefinition {
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/wizard/ChartTemplateWizard.java#2 $$Change: 651448 $";

    /**
     * One template is shared by every wizard, and each instance takes its own context from it.
     */
    static XclTemplate sTemplate = Xuill.getTemplate("atg.ui.reporting.wizard.DefaultTemplatePagesTemplate");
    XclContext mContext = sTemplate.createContext();    

    protected TemplateTypeWizardPage mTemplateTypeWizardPage;    
    protected TemplateNameWizardPage mTemplateNameWizardPage;

    /**
     * 
     * Base constructor that will create the wizard for the project model
     * passed in.
     * 
     * @param pFrame      The main application frame to which the wizard will
     * be modal to.
     * @param pModel      The project model that will contain the
     * templates created by the wizard.
     */
    public ChartTemplateWizard(Frame pFrame, ProjectModel pModel) {
        super(pFrame, pModel);
        setTitle(ReportingResources.getString("chartTemplateWizardTitle"));
    }

    /**
     * 
     * Set up the Wizard pages that will be used to create a template.
     * Base pages do not include a title page and will contain the following:
     *         
     *         - TemplateNameWizardPage
     * 
     */
    public void addPages() {
        // The page is looked up by name in this wizard's context and must be a
        // TemplateNameWizardPage. Until addPages runs, getPathname has no page to ask.
        mTemplateNameWizardPage = (TemplateNameWizardPage)mContext.getElement("TemplateNameWizardPage");
        mTemplateNameWizardPage.setTreeCellRenderer(new TemplateTreeCellRenderer());
        mTemplateNameWizardPage.setRegistryName(TemplateTask.TEMPLATE_REGISTRY);
        mTemplateNameWizardPage.setResourceBundle(ReportingResources.getBundle(),null);
        // The wizard's help action and the page use the same help ID.
        mHelpAction = new HelpAction("createNewChartTemplateHelpID", mContentPanel, this);
        mTemplateNameWizardPage.setHelpID("createNewChartTemplateHelpID");
        mTemplateNameWizardPage.setWizard(this);
        mTemplateNameWizardPage.setContentPanel(mContentPanel);
        mContentPanel.addPage(mTemplateNameWizardPage);
    }

    void updateOkStatus() {
        mContentPanel.updateButtons();
    }
    
    /**
     * 
     * Fires the finish action on the content panel.
     * 
     */
    public Action getOkAction() {
        // The finish event is sent at once, with the localized finish text as its command. The
        // method always returns null.
        mContentPanel.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, DevApp.getResourceString("wizardFinishText")));
        return null;
    }
    
    /**
     * 
     * Get an instance of the TemplateDefinition constructed by
     * the wizard.
     * 
     * @return    The TemplateDefinition constructed by the wizard,
     * in other words, the template.
     */
    public TemplateDefinition getTemplateDefinition() {
        // The wizard itself is the definition, so its pathname is read from the live name page.
        return this;
    }

    /**
     * @return the type for this template.
     * 
     */
    public String getType_2() { return "chartTemplate"; }
    
    /**
     * @return the pathname for this template.
     */
    public String getPathname() {
        return mTemplateNameWizardPage.getPathname();
    }
    
    /**
     * 
     * Static method to bring up the wizard and get a 
     * TemplateDefinition object from the user for a specified
     * project.
     * 
     * @param pParent    A frame used as the parent object of
     * the wizard dialog box.
     * @param pModel       The model representing the current project.
     * @param pParentObject       Default parent for the template.
     * @return The TemplateDefinition object found for the specified
     * project.
     */    
    public static TemplateDefinition getTemplateDefinition(Frame pParent, ProjectModel pModel, ReportingTreeObject pParentObject) {
        // With no parent object, the default path is empty.
        if (pParentObject != null) {
            return getTemplateDefinition(pParent, pModel, pParentObject.getPathname());
        }
        return getTemplateDefinition(pParent, pModel, "");        
    }

    /**
     * 
     * Static method to bring up the wizard and get a 
     * TemplateDefinition object from the user for a specified
     * project.
     * 
     * @param pParent    A frame used as the parent object of
     * the wizard dialog box.
     * @param pModel       The model representing the current project.
     * @param pDefaultPath       Default pathname for the template.
     * @return The TemplateDefinition object found for the specified
     * project.
     */    
    public static TemplateDefinition getTemplateDefinition(Frame pParent, ProjectModel pModel, String pDefaultPath) {
        // Pages are added after createWizard and before pack, so the packed size includes them. If
        // validateWizard fails, the caller gets null instead of a definition.
        ChartTemplateWizard wizard = new ChartTemplateWizard(pParent, pModel);
        wizard.createWizard(pDefaultPath);
        wizard.addPages();
        wizard.pack();
        UIUtilities.positionDialog(wizard);
        wizard.show();
        if (wizard.validateWizard()) {
            return wizard.getTemplateDefinition();
        }
        return null;
    }
}
