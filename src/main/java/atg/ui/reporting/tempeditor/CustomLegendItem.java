package atg.ui.reporting.tempeditor;

/**
 * Template legends can be explicit lists of values catgories created by
 * a user when editing a chart template.
 **/
public class CustomLegendItem
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/CustomLegendItem.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Member variables
    //-------------------------------------

    /**
     * The custom legend label
     **/
    String mLabel;

    /**
     * The filter expression associated with this legend item.
     **/
    String mFilterExpression;

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     * The custom legend label
     **/
    public String getLabel () {
        // Plain holder with no validation; both fields may be null.
        return mLabel;
    }

    /**
     * The custom legend label
     **/
    public void setLabel (String pLabel) {
        // Stored as given. Null and empty labels are not rejected.
        mLabel = pLabel;
    }

    /**
     * The custom legend filter expression
     **/
    public String getFilterExpression () {
        return mFilterExpression;
    }

    /**
     * The custom legend filter expression
     **/
    public void setFilterExpression (String pFilterExpression) {
        // Stored as given. No check is made on the expression text.
        mFilterExpression = pFilterExpression;
    }

}
