package atg.process.api.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances of this class contain the results returned when a 
 * ProcessDefinition is validated.  Two types of messages exist: 
 * errors and warnings.  A valid business process contains no validation 
 * errors, but may contain validation warnings.  This class is 
 * extensible to provide support whatever tests have been added to 
 * ProcessDefinition validation.
 */

public class ValidationResults
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/validation/ValidationResults.java#2 $$Change: 651448 $";

    // Member variables

    List mValidationErrors;
    /**
     * Both lists stay null until the first add, so results with no findings allocate nothing. The
     * getters hide the null from callers.
     */
    List mValidationWarnings;

    //-----------------------------------
    /**
     * Add information about a validation error to the results.
     */

    public void addValidationError (ValidationInfo pValidationInfo)
    {
        // The list is created on first use with room for three entries. It grows beyond that as an
        // ArrayList does.
        if (mValidationErrors == null)
            mValidationErrors = new ArrayList(3);

        mValidationErrors.add (pValidationInfo);
    }

    //-----------------------------------
    /**
     * Add information about a validation warning to the results.
     */

    public void addValidationWarning (ValidationInfo pValidationInfo)
    {
        if (mValidationWarnings == null)
            mValidationWarnings = new ArrayList(3);

        mValidationWarnings.add (pValidationInfo);
    }

    //-----------------------------------
    /**
     * Returns list of ValidationInfo objects representing errors.
     *
     * @return list of ValidationInfo objects. Returns an unmodifiable
     * empty list if there are no errors.
     */

    public List getValidationErrors ()
    {
        // Callers receive a read-only view, so entries can only be added through the add methods.
        // The view reflects later additions.
        if (mValidationErrors == null)
            return Collections.EMPTY_LIST;

        return Collections.unmodifiableList (mValidationErrors);
    }

    //-----------------------------------
    /**
     * Returns list of ValidationInfo objects representing warnings.
     *
     * @return list of ValidationInfo objects. Returns an unmodifiable
     * empty list if there are no warnings.
     */
    public List getValidationWarnings ()
    {
        if (mValidationWarnings == null)
            return Collections.EMPTY_LIST;

        return Collections.unmodifiableList (mValidationWarnings);
    }

    /**
     * This appends the other object's errors and warnings after this one's, keeping their order. A
     * null argument changes nothing, and entries are shared rather than copied.
     */
    public void mergeResults (ValidationResults pResults)
    {
        if (pResults == null)
            return;

        List errors = pResults.getValidationErrors ();
        List warnings = pResults.getValidationWarnings ();

        if (errors != null) {
            // The entries are copied into a new list rather than keeping the read-only view, so
            // later adds here stay in this object.
            if (mValidationErrors == null)
                mValidationErrors = new ArrayList (errors);
            else
                mValidationErrors.addAll (errors);
        }

        if (warnings != null) {
            if (mValidationWarnings == null)
                mValidationWarnings = new ArrayList (warnings);
            else
                mValidationWarnings.addAll (warnings);
        }
    }
}
