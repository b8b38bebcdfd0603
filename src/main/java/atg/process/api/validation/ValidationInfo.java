package atg.process.api.validation;

import atg.process.api.BranchElement;

/**
 * This class contains information about why the validation of a <code>BranchElement</code>
 * failed, or what potential problems were found in a <code>BranchElement</code>. When
 * validating a <code>ProcessDefinition</code> against a <code>ProductModel</code>,
 * for example, it is possible that the <code>ProcessDefinition</code> is valid, but
 * there may be issues with running the process after the product is changed.
 * <p>
 * <code>ValidationInfo</code> object contain a <code>BranchElement</code>
 * and a message describing why the validation of the branch element failed or
 * what issues there might be with the branch element.
 **/

public class ValidationInfo
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/validation/ValidationInfo.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Property: Message
    //-------------------------------------
    
    String mMessage;

    /**
     * Sets the message property.
     */

    public void setMessage (String pMessage)
    {
        // The value is stored as given, and null is accepted.
        mMessage = pMessage;
    }

    /**
     * Gets the message property.
     */

    public String getMessage ()
    {
        return mMessage;
    }
    
    //-------------------------------------
    // Property: BranchElement
    //-------------------------------------
    
    BranchElement mBranchElement;    

    /**
     * Sets the branchElement property.
     */

    public void setBranchElement (BranchElement pBranchElement)
    {
        mBranchElement = pBranchElement;
    }

    /**
     * Gets the branchElement property.
     */

    public BranchElement getBranchElement ()
    {
        return mBranchElement;
    }

    //-------------------------------------
    // Constructors
    //-------------------------------------

    public ValidationInfo ()
    {
    }

    /**
     * The branch element stays null, so getBranchElement can return null and readers must allow
     * for it.
     */
    public ValidationInfo (String pMessage)
    {
        mMessage = pMessage;
    }

    /**
     * Both values are stored as given, and either may be null.
     */
    public ValidationInfo (String pMessage, BranchElement pBranchElement)
    {
        mMessage = pMessage;
        mBranchElement = pBranchElement;
    }
}
