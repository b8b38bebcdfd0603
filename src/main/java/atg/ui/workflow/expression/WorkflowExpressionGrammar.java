package atg.ui.workflow.expression;

import atg.nucleus.ComponentState;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationRefArray;
import atg.ui.common.model.ProjectModel;
import atg.ui.component.model.ComponentClient;
import atg.ui.expreditor.ChoiceRule;
import atg.ui.expreditor.SequenceRule;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.process.expression.ProcessExpressionGrammar;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryNode;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The grammar definition for expressions contained within a workflow.
 */
public class WorkflowExpressionGrammar extends ProcessExpressionGrammar {

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/WorkflowExpressionGrammar.java#2 $ $Change: 651448 $";

    // the absolute paths to the component which specifies the VFS's
    private static final String VFS_REGISTRY_PATH = "/atg/registry/ContentFileSystems";

    // the component property which contains the list of VFS paths
    private static final String VFS_REGISTRY_PROPERTY = "initialFileSystems";

    /**
     * Constructor, requiring a reference to the name of the grammar template,
     * the ProjectModel associated with the current session, and a reference
     * to the ProcessClient tool
     *
     * @param pGrammarTemplateName the name of the grammar template
     * @param pProjectModel the ProjectModel to associate with this grammar
     * @param pProcessClient a reference to the ProcessClient tool
     */
    public WorkflowExpressionGrammar (String pGrammarTemplateName, ProjectModel pProjectModel, ProcessClient pProcessClient) {
      // The VFS and asset-expression constructs are added only after the base grammar is fully
      // built by super.
      super(pGrammarTemplateName, pProjectModel, pProcessClient);

      // Initialize the VFS constructs
      initializeVFSConstructs();

      // initialize the asset expression rules
      initializeAssetExpressionConstructs();
    }
    
//-----------------------------------------------------------------------------

  
/**
 * Overrides the method to provide a list of all of the repositories, 
 * not just repository definitions
 */
protected void initializeRepositoryConstructs () {
  
    // The base repository choices are kept; every repository is then appended as a token.
    super.initializeRepositoryConstructs();

    // first get the repository client
    RepositoryClient client = (RepositoryClient) getProjectModel().getTool("repositoryClient");

    // get a list of all of the repositories
    RepositoryNode[] repositories = client.listRepositories();

    // sort the repositories alphabetically
    Arrays.sort(repositories, new Comparator() {
			public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/WorkflowExpressionGrammar.java#2 $$Change: 651448 $";

        public int compare (Object o1, Object o2) {          
          // Repositories are shown alphabetically by display name, ignoring case.
          return ((RepositoryNode )o1).getName().compareToIgnoreCase(((RepositoryNode )o2).getName());
        }
      });
    
    // get the choice rule for the repository paths
    ChoiceRule assetRepositoryChoice = (ChoiceRule) getConstruct("asset-repository-path");
    
    // loop over the repository nodes
    for (int i = 0; i < repositories.length; i++) {
		// The wrapped repository name is preferred as the token value, with the plain repository
		// name as the fallback; the description shows the display name.
		String repositoryName = repositories[i]
				.getWrappedRepositoryName();
		if (repositoryName == null)
			repositoryName = repositories[i].getRepositoryName();

		TokenConstruct token = new TokenConstruct(repositoryName);
		token.setDescription(repositories[i].getName());
		assetRepositoryChoice.addConstruct(token, false);
	}
  } // end of method initializeRepositoryConstructs


  
/**
 * Any failure here is swallowed, so the grammar is still built, just without VFS choices.
 */
private void initializeVFSConstructs () {
	
    try {
      // get the component client tool
      ComponentClient client = getProjectModel().getComponentClient();

      // retrieve the live component information at the specified address for the
      // VFS component. If the live component information could not be obtained, then
      // default to the configuration information
      ComponentState componentState = client.getLiveState(VFS_REGISTRY_PATH);
      // Live state is tried first, and stored configuration only when the component is not
      // running.
      if (componentState == null)
        componentState = client.getConfigurationState(VFS_REGISTRY_PATH);

      // retrieve the initial FileSystems property array, which contains the
      // VFS paths
      ConfigurationProperty property = (componentState != null) ? componentState.getProperty(VFS_REGISTRY_PROPERTY) : null;
    
      // return if the property could not be obtained
      if (property == null)
        return;
    
      // extract a sorted list of all the VFS paths from the property      
      String[] vfsList = ((ConfigurationRefArray) property).getRefNames();

      // The VFS paths appear in the choice sorted alphabetically, ignoring case.
      Arrays.sort(vfsList, new Comparator() {
			public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/WorkflowExpressionGrammar.java#2 $$Change: 651448 $";

          public int compare (Object pObj1, Object pObj2) {
            String f1 = (String) pObj1;
            String f2 = (String) pObj2;
            return f1.compareToIgnoreCase(f2);
          }
        });

      // get the choice rule for the VFS paths
      ChoiceRule vfsChoice = (ChoiceRule) getConstruct("asset-vfs-path");

      // loop over the VFS paths
      for (int i = 0; i < vfsList.length; i++) {

        // create a token construct for the VFS, and then add it to the choice
        TokenConstruct token = new TokenConstruct(vfsList[i]);
        token.setDescription(vfsList[i]);
        vfsChoice.addConstruct(token, false);
      }
    }
    catch (Exception pEx) {}
  }


  /**
   * asset-expr becomes another alternative of expr only when both constructs exist in the grammar;
   * otherwise the grammar is left unchanged.
   */
  private void initializeAssetExpressionConstructs () {
    // get the 'expr' node construct
    ChoiceRule exprChoice = (ChoiceRule) getConstruct("expr");

    // get the 'asset-expr' node construct
    SequenceRule assetExpr = (SequenceRule) getConstruct("asset-expr");

    // if both references were found, then add the asset expression
    // rule to the choice rule
    if (exprChoice != null && assetExpr != null)
      exprChoice.addConstruct(assetExpr, false);
  }

}
