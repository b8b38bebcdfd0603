package atg.process.api.validation;

import atg.process.api.ProcessAPIException;
import atg.process.api.ProcessDefinition;

/**
 * Classes that implement this interface perform validation of ProcessDefinitions.
 * Validation includes correctness of the process/segment structure (or object graph)
 * and validation of the properties contained in the process/segment/branch element
 * objects.
 */

public interface ProcessDefinitionValidator
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/validation/ProcessDefinitionValidator.java#2 $$Change: 651448 $";

    // Methods

    //-----------------------------------
    /**
     * Validates a <code>ProcessDefinition</code> object. Creates a
     * <code>ValidationResults</code> object and adds information to
     * it about any invalid BranchElements in the definition.
     *
     * @param pProcessDefinition the process definition to validate (cannot be null) 
     * @return the validation results.
     * @exception ProcessAPIException if the validation fails
     **/

    public ValidationResults validateProcessDefinition (ProcessDefinition pProcessDefinition)
      throws ProcessAPIException;

    //-----------------------------------
    /**
     * Validates a <code>ProcessDefinition</code> object. Adds information
     * to the given <code>ValidationResults</code> object about any
     * invalid BranchElements in the definition.
     *
     * @param pProcessDefinition the process definition to validate (cannot be null) 
     * @param pResults an initialized ValidationResults object.
     * @exception ProcessAPIException if the validation fails
     **/

    public void validateProcessDefinition (ProcessDefinition pProcessDefinition,
                                           ValidationResults pResults)
      throws ProcessAPIException;
}
