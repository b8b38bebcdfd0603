package atg.process;

import atg.process.action.ActionErrorController;
import atg.process.action.ActionErrorListener;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.process.definition.PDLParser;
import atg.repository.MutableRepository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

/**
 * This interface acts as a holder for methods that may be called on the
 * ProcessManagerService.
 *
 * @see ProcessManager
 * @see ProcessManagerService
 */
public interface ProcessService extends ProcessManager
{
    /** Class version string */
    public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessService.java#2 $$Change: 651448 $";

    //-----------------------------------------------------------------------
    //*** Template definitions ***
    //-----------------------------------------------------------------------

    /**
     * This method retrieves the last modification time for a given process
     * template or individual instance.
     * @param pProcessName the process name
     */
    public long getTemplateModificationTime (String pProcessName);

    /**
     * Returns the time the specified template was created.
     * @param pProcessName the process name
     */
    public long getTemplateCreationTime (String pProcessName);

    /**
     * Returns the template author.
     * @param pProcessName the process name
     */
    public String getTemplateAuthor(String pProcessName);

    /**
     * Returns the template last modified by.
     * @param pProcessName the process name
     */
    public String getTemplateLastModifiedBy(String pProcessName);

    /**
     * Returns the version of the state machine of the Process Definition.
     * @param pProcessName The name of the process.
     */
    public int getStateMachineVersion(String pProcessName);

    /** Retrieves a Template given the template name
     * @param pProcessName a String containing the name of the template
     * @return the Template if it exists
     **/
    public atg.process.definition.Process getProcessDefinition (String pProcessName);

    /** Update a template.
     * @param pProcessName
     * @return true if the template was updated
     */
    public boolean updateTemplate(String pProcessName) throws ProcessException;


    //-----------------------------------------------------------------------
    //*** Listener definitions ***
    //-----------------------------------------------------------------------

    /** Add a process update listener.
     * @param pListener an object of type ProcessUpdateListener
     */
    public void addProcessUpdateListener(ProcessUpdateListener pListener);

    /** Remove a process update listener.
     * @param pListener an object of type ProcessUpdateListener
     */
    public void removeProcessUpdateListener(ProcessUpdateListener pListener);


    //-----------------------------------------------------------------------
    //*** Error Controller definitions ***
    //-----------------------------------------------------------------------

    /** Add an action service error controller.
     * @param pAsErrorController an object of type ActionErrorController
     **/
    public void addActionErrorController(ActionErrorController pAsErrorController);

    /** Remove an action service error controller.
     * @param pAsErrorController an object of type ActionErrorController
     */
    public void removeActionErrorController(ActionErrorController pAsErrorController);


    //-----------------------------------------------------------------------
    //*** Error Listener definitions ***
    //-----------------------------------------------------------------------

    /** Add an action error listener.
     * @param pErrorListener an object of type ActionErrorListener
     **/
    public void addActionErrorListener(ActionErrorListener pErrorListener);

    /** Remove an action service error listener.
     * @param pErrorListener an object of type ActionErrorListener
     **/
    public void removeActionErrorListener(ActionErrorListener pErrorListener);


    //-----------------------------------------------------------------------
    //*** Miscellaneous Information ***
    //-----------------------------------------------------------------------

    /** Gets the process engine configuration.
     * @return the process manager configuration
     **/
    public ProcessManagerConfiguration getProcessManagerConfiguration();

    /** Gets a repository item representing the subject. */
    public RepositoryItem getSubject(String pSubjectId) throws ProcessException;

    /** Gets the item descriptor of the items representing the subject. */
    public RepositoryItemDescriptor getSubjectItemDescriptor() throws ProcessException;

    /** Gets the absolute name of this ProcessService. */
    public String getAbsoluteName();

    /** Gets the PDL parser */
    public PDLParser getPDLParser();

    /** Retrieves the repository of subject items */
    public MutableRepository getSubjectRepository();

    /** Retrieves the Process Engine's subject item name */
    public String getSubjectType();

    /**
     * Returns true if the given process has individual instances.
     */
    public boolean processHasIndividualInstances(String pProcessName)
                                throws ProcessException;

}
