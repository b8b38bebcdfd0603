package atg.ui.reporting.tempeditor;

import atg.reporting.template.ChartTemplate;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor used within a ControlArrayEditor section editor.
 **/
public class CustomTimeEditor
    extends AbstractEditor
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/CustomTimeEditor.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Member variables
    //-------------------------------------

    /**
     * Optional custom time label
     **/
    JTextField mLabel;

    /**
     * Set the custom time label
     **/
    public void setField (JTextField pField) {
        // Each call adds a listener to the new field only. A field set earlier keeps its own
        // listener.
        mLabel = pField;
        mLabel.addKeyListener(new KeyAdapter() {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/CustomTimeEditor.java#2 $$Change: 651448 $";
            public void keyReleased (KeyEvent pEvent) {
                // Any key release marks the label dirty, including keys that do not change the
                // text, such as arrows or Tab. Nothing in this class clears the flag.
                mLabelIsDirty = true;
            }
        });
    }

    /**
     * Get the custom time label component
     **/
    public JTextField getField () {
        // Returns null until setField has been called.
        return mLabel;
    }

    //
    // This flag is used to indicate that the timebase
    // component's label has been changed by the user and
    // that the value in the timebase component's custom
    // time should be updated to reflect it.
    //
    boolean mLabelIsDirty = false;

    /**
     * The combo-box used to identify the dataset value's
     * source dataset.
     **/
    JComboBox mDatasets;

    /**
     * The combo-box used to identify the dataset value's
     * measure mapping in the case that the dataset contains
     * one or more measures.
     **/
    JComboBox mMappings;

    /**
     * The combo-box used to identify the dataset measure's
     * function.
     **/
    JComboBox mFunctions;

    /**
     * The panel containing the add and remove buttons.
     **/
    JPanel mButtonPanel;

    /**
     * The button to use for adding a new dataset item.
     **/
    JButton mAddButton;

    /**
     * The button to use for removing a dataset item.
     **/
    JButton mRemoveButton;

    /**
     * The panel that contains the custom timebase's color swatch.
     **/
    JPanel mColorPanel;

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     * Set the dataset combo-box used when building custom items
     *
     * @beaninfo description: Set the dataset combo-box
     **/
    public void setDatasetCombo (JComboBox pCombo) {
        // Must be set before setNextFocus, which focuses it.
        mDatasets = pCombo;
    }

    /**
     * Set the measure mapping combo-box used when building custom items
     *
     * @beaninfo description: Set the measure mapping combo-box
     **/
    public void setMeasureCombo (JComboBox pCombo) {
        mMappings = pCombo;
    }

    /**
     * Set the function combo-box used when building custom items
     *
     * @beaninfo description: Set the function combo-box
     **/
    public void setFunctionCombo (JComboBox pCombo) {
        // Must be set before setPreviousFocus, which focuses it.
        mFunctions = pCombo;
    }

    /**
     *
     * @beaninfo description: The panel containing the add and remove buttons.
     **/
    public void setButtonPanel (JPanel pPanel) {
        mButtonPanel = pPanel;
    }

    /**
     *
     * @beaninfo description: The button to use for adding a custom dataset item.
     **/
    public void setAddButton (JButton pButton) {
        // hideAddButton and showAddButton also need the button panel set.
        mAddButton = pButton;
    }

    /**
     *
     * @beaninfo description: The button to use for adding a custom dataset item.
     **/
    public JButton getAddButton () {
        return mAddButton;
    }

    /**
     *
     * @beaninfo description: The button to use for deleting a custom dataset item.
     **/
    public void setRemoveButton (JButton pButton) {
        mRemoveButton = pButton;
    }

    /**
     *
     * @beaninfo description: The button to use for deleting a custom dataset item.
     **/
    public JButton getRemoveButton () {
        return mRemoveButton;
    }

    /**
     *
     * @beaninfo description: The panel containing the custom item's color swatch.
     **/
    public void setColorPanel (JPanel pPanel) {
        mColorPanel = pPanel;
    }

    /**
     * Set the section that is using this editor.
     **/
    public void setSection (Section pSection) {
        super.setSection(pSection);
    }

    /**
     *
     * @beaninfo description: Hides the add button.
     **/
    public void hideAddButton () {
        // Removing a button that is not in the panel does nothing. No revalidate is done here, so
        // the caller must refresh the layout.
        mButtonPanel.remove(mAddButton);
    }

    /**
     *
     * @beaninfo description: Shows the add button.
     **/
    public void showAddButton () {
        // Re-inserts the button at index 0 so it comes before the other buttons. If the button is
        // already in the panel, AWT moves it rather than adding a second copy.
        mButtonPanel.add(mAddButton, 0);
    }

    /**
     *
     * @beaninfo description: Hides the color panel.
     **/
    public void hideColorPanel () {
        // setColorPanel must have been called first.
        mColorPanel.setVisible(false);
    }

    public void showColorPanel () {
        mColorPanel.setVisible(true);
    }


    /**
     * Set the focus to the first section.
     **/
    public void setNextFocus () {
        // Focus goes to the dataset combo, the first control, and setPreviousFocus goes to the
        // function combo, the last one.
        mDatasets.requestFocus();
    }

    /**
     * Set the focus to the final section.
     **/
    public void setPreviousFocus () {
        mFunctions.requestFocus();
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
        ((ChartTemplate)mTemplate).removeValue(mIndex);
    }

    /**
     * Placeholder for adding a value; does nothing.
     **/
    public void add () {
    }

    /**
     * Remove a value from the model.
     *
     * @beaninfo description: Remove a value from the model
     **/
    public void remove () {
        ((ChartTemplate)mTemplate).removeValue(mIndex);
    }
}
