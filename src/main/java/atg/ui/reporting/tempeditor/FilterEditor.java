package atg.ui.reporting.tempeditor;

import atg.reporting.dataset.DatasetValue;
import atg.reporting.template.ChartTemplate;
import atg.ui.reporting.ReportingResources;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Editor used within a ControlArrayEditor section editor.
 **/
public class FilterEditor
    extends AbstractEditor
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/FilterEditor.java#2 $$Change: 651448 $";

    /**
     * Initial filter string
     **/
    final static String ALL_DATA =
        ReportingResources.getString("filterEditorAllData");

    //-------------------------------------
    // Member variables
    //-------------------------------------

    /**
     * Dataset value label
     **/
    JLabel mLabel;

    /**
     * Filtered expression.
     **/
    JTextField mFilter;

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     *
     * @beaninfo description: Dataset value label
     **/
    public void setLabel (JLabel pLabel) {
        mLabel = pLabel;
    }

    /**
     *
     * @beaninfo description: Dataset value label
     **/
    public JLabel getLabel () {
        return mLabel;
    }

    /**
     *
     * @beaninfo description: Filter expression editor
     **/
    public void setField (JTextField pField) {
        mFilter = pField;
        // The field starts with the "all data" resource text. If it is saved unchanged, that text
        // becomes the filter expression.
        mFilter.setText(ALL_DATA);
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
     * Save changes to the model using convenience methods of the
     * template editor.
     **/
    public void save () {
        // When there is no dataset value at mIndex, nothing is saved and no error is raised.
        DatasetValue value = ((ChartTemplate)mTemplate).getValue(mIndex);
        if (value != null)
            value.setFilterExpression(mFilter.getText());
    }

    /**
     * Clear data from the model.
     **/
    public void clear () {
    }
}
