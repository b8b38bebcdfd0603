package atg.ui.reporting.tempeditor;

import atg.reporting.template.CustomItem;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor used within a ControlArrayEditor section editor.
 **/
public class CustomItemEditor
    extends AbstractEditor
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/CustomItemEditor.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Member variables
    //-------------------------------------

    /**
     * Custom label entry area
     **/
    JTextField mLabel;

    /**
     * Custom expression entry area
     **/
    JTextField mExpression;

    /**
     * The panel containing the controls to edit a custom item.
     */
    JPanel mButtonPanel;

    /**
     * The button to use to add or remove a custom item.
     */
    JButton mButton;

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     *
     * @beaninfo description: Custom label text entry area.
     **/
    public void setLabelField (JTextField pTextField) {
        // Must be set, along with the expression field, before getItem is called.
        mLabel = pTextField;
    }

    /**
     *
     * @beaninfo description: Expression text entry area.
     **/
    public void setExpressionField (JTextField pTextField) {
        mExpression = pTextField;
    }

    /**
     * Sets the panel containing the controls to edit
     * a custom item.
     *
     * @beaninfo description: The panel containing the add and remove buttons.
     */
    public void setButtonPanel (JPanel pPanel) {
        mButtonPanel = pPanel;
    }

    /**
     * Hides the button panel.
     *
     * @beaninfo description: Hides buttons.
     */
    public void hideButtonPanel () {
        // Needs setButtonPanel first; showButtonPanel has the same requirement.
        mButtonPanel.setVisible(false);
    }

    /**
     * Shows the button panel.
     *
     * @beaninfo description: Shows button panel.
     */
    public void showButtonPanel () {
        mButtonPanel.setVisible(true);
    }

    /**
     * Sets the button to use for adding or removing
     * a custom item.
     *
     * @beaninfo description: The button to use for adding or removing
     *  a custom item.
     */
    public void setButton (JButton pButton) {
        mButton = pButton;
    }

    /**
     * Retrieves the button to use for deleting a custom
     * item.
     *
     * @beaninfo description: The button to use for deleting a custom item.
     */
    public JButton getButton () {
        return mButton;
    }

    /**
     * Set the section that is using this editor.
     */
    public void setSection (Section pSection) {
        // Only delegates, but overrides must keep the super call so mTemplate and mTemplateEditor
        // are set.
        super.setSection(pSection);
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
     * Return the new Custom item.
     **/
    public CustomItem getItem () {
        // Returns a new item on each call and does not store it. save does nothing, so the caller
        // must take the item from here and put it into the template.
        return new CustomItem(mLabel.getText(),
                              mExpression.getText());
    }

    /**
     * Save changes to the model.
     *
     * @beaninfo description: Save changes to the model
     **/
    public void save () {
    }

    /**
     * Clear data from the model.
     **/
    public void clear () {
    }
}
