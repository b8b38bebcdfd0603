package atg.ui.reporting.tempeditor;

import atg.ui.common.DevList;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundleList;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.interim.RegistryPicker60Impl;
import atg.ui.reporting.ReportingResources;
import atg.ui.reporting.TemplateTask;
import atg.ui.reporting.TemplateTreeCellRenderer;
import atg.ui.reporting.model.ChartTemplateFilter;
import atg.ui.reporting.model.ReportingTreeObject;

import java.text.MessageFormat;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor used within a ControlArrayEditor section editor.
 **/
public class CollageEditor
    extends AbstractEditor
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/CollageEditor.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Member variables
    //-------------------------------------

    /**
     * The button to remove a selected template.
     */
    JButton mRemove;

    /**
     * The list that identifies the templates that make up
     * a collage.
     */
    DevList mTemplateList = null;
    /**
     * Created in setTemplateList; it stays null until that is called.
     */
    DefaultListModel mTemplateListModel = null;

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     * Sets up the list that will contain the collage's
     * template pathnames.
     */
    public void setTemplateList (DevList pList) {
        // Each call installs a fresh empty model, so earlier entries are dropped. It also adds one
        // more selection listener.
        mTemplateList = pList;
        mTemplateList.setCellRenderer(new CollageListCellRenderer());
        mTemplateListModel = new DefaultListModel();
        mTemplateList.setModel(mTemplateListModel);
        // The listener is added last, so the model swap above does not reach it. It calls mRemove,
        // so setRemove should run before the user can select anything.
        mTemplateList.addListSelectionListener(new TemplateSelectionListener());
    }

    /**
     * Sets the remove button.
     *
     * @beaninfo description: The button used to remove
     *  an existing item.
     */
    public void setRemove (JButton pButton) {
        mRemove = pButton;
    }

    /**
     * Setup the sections controls.
     *
     * @param pSection The section using this editor
     **/
    public void setSection (Section pSection) {
        super.setSection(pSection);
        // Must follow super.setSection, which is what sets mTemplateEditor and mTemplate.
        mTemplateEditor.updateModel(mTemplate);
    }

    /**
     * Let the user pick a chart template and add it to the list.
     **/
    public void add () {
        ProjectModel model       = mTemplateEditor.getProjectModel();
        model.getRegistryClient();
        // The picker is parented to the list's frame, so setTemplateList must have been called.
        RegistryPicker60Impl picker = RegistryPicker60Impl.getPicker(UIUtilities.getFrameAncestor(mTemplateList), model);
        picker.setResources(new DevResourceBundleList("atg.ui.reporting.tempeditor.TemplateRegistryResources"));
        picker.setRegistryName(TemplateTask.TEMPLATE_REGISTRY);
        picker.setCellRenderer(new TemplateTreeCellRenderer());
        picker.setFilter(new ChartTemplateFilter());
        picker.setCreateFolder(false);
        picker.setup();
        String pathname = picker.getPathname();
        // A null pathname adds nothing. DefaultListModel does not reject duplicates, so the same
        // path can be added twice.
        if (pathname != null) {
            mTemplateListModel.addElement(pathname);
        }

        // Runs even when nothing was picked.
        mTemplateEditor.update();
    }

    /**
     * Removes the selected template from the list.
     */
    public void remove () {
        // The finally block ends the busy state even if the dialog or the removal throws.
        UIUtilities.startBusyOperation(UIUtilities.getFrameAncestor(mTemplateList));
        try {
            Object object = mTemplateList.getSelectedValue();
            if (object != null && object instanceof String) {
                String pathname = (String)object;
                Object[] name = {
                    ReportingTreeObject.getDisplayPath(pathname),
                };
                int result =
                    DevOptionPane.showConfirmDialog(
                        UIUtilities.getFrameAncestor(mTemplateList),
                        MessageFormat.format(ReportingResources.getString("collageItemConfirmDelete"), name),
                        ReportingResources.getString("collageItemDeletionTitle"),
                        0, 2);
                // Only a result of 0 removes the entry. Any other answer leaves the list
                // unchanged.
                if (result == 0) {
                    // The index is read before removal because removeElement changes the
                    // selection.
                    int index = mTemplateList.getSelectedIndex();
                    mTemplateListModel.removeElement(pathname);
                    // Selects the entry before the removed one. For example, index 3 selects 2,
                    // and index 0 or 1 selects 0. When the list is now empty, JList ignores index
                    // 0 and nothing stays selected.
                    mTemplateList.setSelectedIndex(index > 1
                        ? index-1
                        : 0);
                }
            }
        }
        finally {
            UIUtilities.endBusyOperation(UIUtilities.getFrameAncestor(mTemplateList));
        }
        // Outside the try, so this runs on cancel and when nothing was selected.
        mTemplateEditor.update();
    }

    /**
     * Set the focus to the first section.
     **/
    public void setNextFocus () {
    }

    /**
     * Set the focus to the final section.
     **/
    public void setPreviousFocus () {
    }

    /**
     * Nothing to save; the list is kept in the list model.
     **/
    public void save () {
    }

    /**
     * Clear data from the model.
     **/
    public void clear () {
    }

    //-------------------------------------
    // Selection listener
    //-------------------------------------

    class TemplateSelectionListener
        implements ListSelectionListener {

        public static final String CLASS_VERSION =
            "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/CollageEditor.java#2 $$Change: 651448 $";

        // PUBLIC METHODS

        /**
         * Called when the list selection changes.
         *
         * @param pEvent The list selection event.
         */
        public void valueChanged (ListSelectionEvent pEvent) {
            // Skips intermediate events while the selection is still changing. Remove is enabled
            // exactly when a value is selected.
            if (!pEvent.getValueIsAdjusting()) {
                boolean temp = mTemplateList.getSelectedValue() != null;
                mRemove.setEnabled(temp);
            }
        }
    }
}
