package atg.ui.reporting.tempeditor;

import atg.reporting.template.ChartTemplate;
import atg.reporting.template.CustomItem;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor used within a ControlArrayEditor section editor.
 **/
public class BinItemEditor
    extends AbstractEditor
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/BinItemEditor.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Member variables
    //-------------------------------------

    /**
     * Bin item label entry area
     **/
    JTextField mLabel;

    /**
     * Bin item expression entry area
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
     * @beaninfo description: Bin label text entry area.
     **/
    public void setLabelField (JTextField pTextField) {
        // Must be set before save, which reads both text fields.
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
     *
     * @beaninfo description: The panel containing the add and remove buttons.
     */
    public void setButtonPanel (JPanel pPanel) {
        mButtonPanel = pPanel;
    }

    /**
     *
     * @beaninfo description: Hides buttons.
     */
    public void hideButtonPanel () {
        // setButtonPanel must have been called first, or this throws a NullPointerException; the
        // same holds for showButtonPanel.
        mButtonPanel.setVisible(false);
    }

    /**
     *
     * @beaninfo description: Shows button panel.
     */
    public void showButtonPanel () {
        mButtonPanel.setVisible(true);
    }

    /**
     *
     * @beaninfo description: The button to use for adding or removing
     *  a custom item.
     */
    public void setButton (JButton pButton) {
        mButton = pButton;
    }

    /**
     *
     * @beaninfo description: The button to use for deleting a custom dataset item.
     */
    public JButton getButton () {
        return mButton;
    }

    /**
     * Set the section that is using this editor.
     */
    public void setSection (Section pSection) {
        // Only delegates. super.setSection is what fills mTemplate, which save casts to
        // ChartTemplate.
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
     * Store the entered label and expression as the axis item at
     * this editor's index.
     **/
    public void save () {
        // Builds a new item from the current text on every save and replaces the axis item at
        // mIndex. Empty text is stored as is. A template that is not a ChartTemplate gives a
        // ClassCastException.
        CustomItem axisItem = new CustomItem(mLabel.getText(),
                                             mExpression.getText());
        ((ChartTemplate)mTemplate).setAxisItem(mIndex, axisItem);
    }

    /**
     * Clear data from the model.
     **/
    public void clear () {
        ((ChartTemplate)mTemplate).removeAxisItem(mIndex);
    }

}
