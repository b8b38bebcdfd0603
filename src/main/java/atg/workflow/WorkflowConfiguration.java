package atg.workflow;

import atg.repository.MutableRepository;
import atg.service.registry.Registry;
import atg.xml.XMLFile;

/**
 *  This class is a container for DMS configuration
 *  settings.
 */
public class WorkflowConfiguration
{

  /**
   *  Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowConfiguration.java#2 $$Change: 651448 $";

  /**
   *  Creates a new <code>WorkflowConfiguration
   *  </code> instance.
   */
  public WorkflowConfiguration()
  {
  }

  /**
   * Repository used to store task outcome.
   */
  MutableRepository mSubjectRepository;

  /**
   * Repository type used to store task outcome.
   */
  String mSubjectType;

  /**
   * Registry containing process definitions.
   */
  Registry mProcessRegistry;

  /**
   * The path to the view from
   * which fully-initialized workflow
   * objects can be extracted and
   * to which can be bound the results
   * of workflow queries.
   */
  String mWorkflowViewPath;

  /**
   * The ProcessManager configuration File.
   */
  XMLFile mProcessManagerConfigurationFile;

  /**
   * The DMS Global Configuration File.
   */
  XMLFile mDmsGlobalConfigurationFile;


  /**
   * Returns the subject repository to which the workflow system stores 
   * information about tasks and processes.
   * @return The subject repository, as a DAF repository (must support 
   * transactions; required)
   **/
  public MutableRepository getSubjectRepository() {
    return mSubjectRepository;
  }

  /**
   * No check is made here, even though the getter's doc calls this required. A null stays in place
   * until something reads it.
   */
  public void setSubjectRepository(MutableRepository pSubjectRepository) {
    mSubjectRepository = pSubjectRepository;
  }

  /**
   * Returns the name of the repository class that stores information about 
   * tasks and processes.
   * @return The subject repository item type (required)
   **/
  public String getSubjectType() {
    return mSubjectType;
  }

  /**
   * This holds the repository item type name for subjects. It is kept apart from the repository so
   * one repository can serve several types.
   */
  public void setSubjectType(String pType) {
    mSubjectType = pType;
  }

  
  /**
   * Returns the process registry
   * @return a process registry
   **/
  public Registry getProcessRegistry () {

    return mProcessRegistry;
  }

  public void setProcessRegistry (Registry pRegistry) {

    mProcessRegistry = pRegistry;
  }

  /**
   * Returns the path to the view from
   * which fully-initialized workflow
   * objects can be extracted and
   * to which can be bound the results
   * of workflow queries.
   * @return the path to the workflow view
   **/
  public String getWorkflowViewPath () {

    return mWorkflowViewPath;
  }

  /**
   * This is stored as given and never resolved here. Whoever reads getWorkflowViewPath is
   * responsible for looking the path up.
   */
  public void setWorkflowViewPath (String pWorkflowViewPath) {

    mWorkflowViewPath = pWorkflowViewPath;
  }

  /**
   * Returns the XMLFile ProcessManager configuration file
   * @return a ProcessManager configuration file
   **/
  public XMLFile getProcessManagerConfigurationFile () {

    return mProcessManagerConfigurationFile;
  }

  /**
   * Both XMLFile setters only keep the reference. The files are never opened or parsed in this
   * class.
   */
  public void setProcessManagerConfigurationFile (XMLFile pConfigurationFile) {

    mProcessManagerConfigurationFile = pConfigurationFile;
  }

  /**
   * Returns the XMLFile DmsGlobal configuration file
   * @return a DmsGlobal configuration file
   **/
  public XMLFile getDmsGlobalConfigurationFile () {

    return mDmsGlobalConfigurationFile;
  }

  public void setDmsGlobalConfigurationFile (XMLFile pConfigurationFile) {

    mDmsGlobalConfigurationFile = pConfigurationFile;
  }
}
