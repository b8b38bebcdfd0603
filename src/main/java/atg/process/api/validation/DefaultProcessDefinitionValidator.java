package atg.process.api.validation;

import atg.core.util.ResourceUtils;
import atg.process.api.Action;
import atg.process.api.Branch;
import atg.process.api.BranchElement;
import atg.process.api.Condition;
import atg.process.api.Event;
import atg.process.api.Fork;
import atg.process.api.Jump;
import atg.process.api.Label;
import atg.process.api.ProcessAPIException;
import atg.process.api.ProcessDefinition;
import atg.process.api.Segment;
import atg.process.api.Stop;
import atg.process.api.Time;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class is the default implementation of the
 * <code>ProcessDefinitionValidator</code> class. It validates the
 * <code>ProcessDefinition</code> by traversing all of the branches and
 * branch elements. It calls a separate method to validate each branch element.
 * The validation methods in this class do nothing. This class does not check
 * that jumps and labels are used properly. These methods can be overridden
 * in subclasses to perform more specific validation.
 */

public class DefaultProcessDefinitionValidator
  implements ProcessDefinitionValidator
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/validation/DefaultProcessDefinitionValidator.java#2 $$Change: 651448 $";

    //-----------------------------------
    // Member variables

    final static String RESOURCE_NAME =
      "atg.process.api.validation.ValidationMessageResources";

    /**
     * The bundle is loaded once, when the class initializes, using the licensed default locale.
     * Every exception message this validator throws is read from it.
     */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle 
      (RESOURCE_NAME, LangLicense.getLicensedDefault());

    /**
     * These constants are keys into RESOURCE_NAME, not message text. getResource turns them into
     * the text that is thrown.
     */
    final static String NULL_PROCESS_DEFINITION =
      "defaultProcessDefinitionValidatorNullProcessDefinition";
    final static String NULL_VALIDATION_RESULTS =
      "defaultProcessDefinitionValidatorNullValidationResults";
    final static String NULL_BRANCH_ELEMENT =
      "defaultProcessDefinitionValidatorNullBranchElement";
    final static String INVALID_BRANCH_ELEMENT =
      "defaultProcessDefinitionValidatorInvalidBranchElement";


    //-------------------------------------
    // Constructor
    //-------------------------------------

    public DefaultProcessDefinitionValidator ()
    {
    }

    //-------------------------------------
    // Methods
    //-------------------------------------

    //-----------------------------------
    /**
     * Calls the <code>validateProcessDefinition</code> method.
     *
     * @param pProcessDefinition the process definition to validate (cannot be null)
     * @return the validation results of validating the process definition.
     * @exception ProcessAPIException if the validation fails
     */

    public ValidationResults validateProcessDefinition (ProcessDefinition pProcessDefinition)
      throws ProcessAPIException
    {
        // Each call gets a new results object, so findings from separate definitions are never
        // mixed by this overload.
        ValidationResults results = new ValidationResults ();
        validateProcessDefinition (pProcessDefinition, results);
        return results;
    }

    //-----------------------------------
    /**
     * Validates a <code>ProcessDefinition</code> object. Adds information
     * to the given <code>ValidationResults</code> object about any
     * invalid BranchElements in the definition.
     *
     * @param pProcessDefinition the process definition to validate (cannot be null)
     * @param pResults an initialized <code>ValidationResults</code> object.
     * @exception ProcessAPIException if the validation fails
     */

    public void validateProcessDefinition (ProcessDefinition pProcessDefinition,
                                           ValidationResults pResults)
      throws ProcessAPIException
    {
        // A null definition is thrown as an exception, not recorded as a validation error.
        // Definition properties are checked before any segment, and each segment before its
        // elements.
        if (pProcessDefinition == null)
            throw new ProcessAPIException (getResource (NULL_PROCESS_DEFINITION));

        // Validate the process definition's properties
        checkProcessDefinitionProperties (pProcessDefinition, pResults);

        // If there are no segments, then there is nothing to validate for
        // branch elements
        if (pProcessDefinition.getSegmentCount() == 0)
            return;

        // Segments are visited in index order. Each segment's properties are checked before its
        // branch elements, so an override sees the segment before its contents.
        for (int i=0; i < pProcessDefinition.getSegmentCount(); i++) {
            Segment segment = pProcessDefinition.getSegment(i);

            // Validate the segment's properties
            checkSegmentProperties (segment, i, pResults);

            // A segment with no branch still has its properties checked, but contributes no
            // elements.
            if (segment.getBranch() != null) {
                Branch b = segment.getBranch();

                if (b.getBranchElementCount() == 0)
                    continue;

                for (int j=0; j < b.getBranchElementCount(); ++j) {
                    BranchElement be = b.getBranchElement(j);

                    // An element is checked before anything beneath it, so a Fork reaches
                    // checkFork before the elements on its branches. Nested elements report the
                    // enclosing segment's name.
                    checkBranchElement (be, segment.getSegmentName(), pResults);

                    // If it's a fork, traverse the fork branches
                    if (be instanceof Fork)
                        validateFork ((Fork) be, segment.getSegmentName(), pResults);
                }
            }
        }
    }

    //-----------------------------------
    /**
     * Traverses the branches of a Fork and calls <code>checkBranchElement</code>
     * to validate all of the BranchElements in a Fork.
     */

    void validateFork (Fork pFork, String pSegmentName, ValidationResults pResults)
      throws ProcessAPIException
    {
        // This walks depth first, branch by branch in index order, and recurses once per level of
        // fork nesting. A fork with no branches adds nothing.
        for (int i=0; i < pFork.getBranchCount(); ++i) {
            Branch b = pFork.getBranch(i);

            for (int j=0; j < b.getBranchElementCount(); ++j) {
                BranchElement be = b.getBranchElement(j);
                checkBranchElement (be, pSegmentName, pResults);

                if (be instanceof Fork)
                    validateFork ((Fork)be, pSegmentName, pResults);
            }
        }
    }

    //-----------------------------------
    /**
     * Calls the specialized validation methods for each type of branch element
     * and passes it the branch element.
     */

    public void checkBranchElement (BranchElement pElement,
                                    String pSegmentName,
                                    ValidationResults pResults)
      throws ProcessAPIException
    {
        // Both nulls abort validation with an exception. pResults is only tested here, so a null
        // results object goes unnoticed for a definition with no branch elements.
        if (pElement == null)
            throw new ProcessAPIException (getResource (NULL_BRANCH_ELEMENT));

        if (pResults == null)
            throw new ProcessAPIException (getResource (NULL_VALIDATION_RESULTS));

        // An element that implements several of these interfaces reaches only the first matching
        // check method. Reordering the tests changes which method sees it.
        if (pElement instanceof Action)
            checkAction ((Action)pElement, pSegmentName, pResults);
        else if (pElement instanceof Event)
            checkEvent ((Event)pElement, pSegmentName, pResults);
        else if (pElement instanceof Condition)
            checkCondition ((Condition)pElement, pSegmentName, pResults);
        else if (pElement instanceof Fork)
            checkFork ((Fork)pElement, pSegmentName, pResults);
        else if (pElement instanceof Time)
            checkTime ((Time)pElement, pSegmentName, pResults);
        else if (pElement instanceof Stop)
            checkStop ((Stop)pElement, pSegmentName, pResults);
        else if (pElement instanceof Jump)
            checkJump ((Jump)pElement, pSegmentName, pResults);
        else if (pElement instanceof Label)
            checkLabel ((Label)pElement, pSegmentName, pResults);
        else {
            // Any other BranchElement type stops the whole validation. The element's class name
            // fills the message's first placeholder.
            throw new ProcessAPIException
                (getResource (INVALID_BRANCH_ELEMENT, pElement.getClass().getName()));
        }
    }

    //-----------------------------------
    /**
     * Called to validate an Action BranchElement. This method does nothing.
     */

    public void checkAction (Action pAction, String pSegmentName, ValidationResults pResults)
        throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to validate an Event BranchElement. This method does nothing.
     */

    public void checkEvent (Event pEvent, String pSegmentName, ValidationResults pResults)
        throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to validate a Condition BranchElement. This method does nothing.
     */

    public void checkCondition (Condition pCondition, String pSegmentName, ValidationResults pResults)
        throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to validate a Fork BranchElement. This method does nothing.
     */

    public void checkFork (Fork pFork, String pSegmentName, ValidationResults pResults)
        throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to validate a Time BranchElement. This method does nothing.
     */

    public void checkTime (Time pTime, String pSegmentName, ValidationResults pResults)
        throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to validate a Stop BranchElement. This method does nothing.
     */

    public void checkStop (Stop pStop, String pSegmentName, ValidationResults pResults)
        throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to validate a Jump BranchElement. This method does nothing.
     */

    public void checkJump (Jump pJump, String pSegmentName, ValidationResults pResults)
        throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to validate a Label BranchElement. This method does nothing.
     */

    public void checkLabel (Label pLabel, String pSegmentName, ValidationResults pResults)
        throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to perform product specific validation of the
     * ProcessDefinition.
     */

    public void checkProcessDefinitionProperties (ProcessDefinition pProcessDefinition,
                                                  ValidationResults pResults)
      throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Called to perform product specific validation of segments.
     */

    public void checkSegmentProperties (Segment pSegment,
                                        int pSegmentIndex,
                                        ValidationResults pResults)
      throws ProcessAPIException
    {
    }

    //-----------------------------------
    /**
     * Looks up a resource string from this class's message resource bundle.
     *
     * @param pResourceName the key to the resource string
     */

    static String getResource (String pResourceName)
    {
        // This returns the raw pattern without substitution. The formatting overloads below build
        // on it.
        return ResourceUtils.getMsgResource (pResourceName,
                                             RESOURCE_NAME,
                                             sResourceBundle);
    }

    //-----------------------------------
    /**
     * Looks up a resource string from this class's message resource bundle, and
     * substitutes the <code>pArg</code> parameter into the string. This method
     * simply calls getResource (pResourceName, new Object[]{pArg}).
     *
     * @param pResourceName the key to the resource string
     * @param pArg the argument to substitute into the string
     */

    static String getResource (String pResourceName, Object pArg)
    {
        // The single argument is wrapped in an array, so it fills placeholder {0}.
        return getResource (pResourceName, new Object[] {pArg});
    }

    //-----------------------------------
    /**
     * Looks up a resource string from this class's message resource bundle, and
     * substitutes the <code>pArg1</code> and <code>pArg2</code> parameter into
     * the string. This method simply calls getResource (pResourceName, new Object[]{pArg1, pArg2}).
     *
     * @param pResourceName the key to the resource string
     * @param pArg1 the first argument to substitute into the string
     * @param pArg2 the second argument to substitute into the string
     */

    static String getResource (String pResourceName, Object pArg1, Object pArg2)
      
    {
        // The two arguments fill placeholders {0} and {1}, in that order.
        return getResource (pResourceName, new Object[] {pArg1, pArg2});
    }

    //-----------------------------------
    /**
     * Looks up a resource string from this class's message resource bundle,
     * and substitutes the parameters in <code>pArgs</code> into the string.
     *
     * @param pResourceName the key to the resource string
     * @param pArgs the arguments to substitute into the string. Each parameter
     * in <code>pArgs</code> will be substituted into the resource string.
     */

    static String getResource (String pResourceName, Object[] pArgs)
      
    {
        // MessageFormat rules apply to the bundle text: braces mark placeholders and single quotes
        // escape. For example, the pattern "Bad element {0}" with the argument "a.B" gives "Bad
        // element a.B".
        return MessageFormat.format (getResource (pResourceName),
                                     pArgs);
    }
}
