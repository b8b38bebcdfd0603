package atg.ui.scenario.task;

import atg.reporting.dataset.DatasetDescriptor;
import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.service.registry.secure.RegistrySecurityException;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.model.RegistryClient;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.process.expression.ProcessExpressionGrammar;
import atg.ui.process.model.ProcessNodeFactory;
import atg.ui.process.model.ProcessScope;
import atg.ui.process.task.ProcessTask;
import atg.ui.scenario.expression.ScenarioExpressionGrammar;
import atg.ui.scenario.model.SDLBuilder;
import atg.ui.scenario.model.SDLParser;
import atg.ui.scenario.model.ScenarioNodeFactory;
import atg.ui.scenario.model.ScenarioScope;
import atg.ui.scenario.rmi.ScenarioClient;
import atg.ui.security.acl.ACLAlert;
import atg.ui.seqeditor.model.DocumentNodeBuilder;
import atg.ui.seqeditor.model.DocumentNodeParser;

//------------------------------------------------------------------------------
/**
 * This class implements the common functionality for all tasks using scenarios.
 *
 */
public class ScenarioTask extends ProcessTask implements ScenarioTaskContext {

    // -------------------------------------
    // Class members
    // -------------------------------------

    /**
     * Class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioTask.java#2 $$Change: 651448 $";

    /**
     * Resources for this class.
     */
    public static DevResourceBundle RESOURCES = DevResourceBundle.getBundle("atg.ui.scenario.task.ScenarioTaskResources");

    
    /**
     * The name of the grammar template.
     */
    public static final String GRAMMAR_TEMPLATE_NAME = "atg.ui.scenario.expression.expression-grammar";

	// -------------------------------------
	// Constructors
	// -------------------------------------

    /**
     * Creates a <code>ScenarioTask</code> instance.
     */
    public ScenarioTask(String pTaskKey, String pScenarioClientToolKey) {
        // The superclass sets up the resources before this class's bundle is inserted into them.
        super(pTaskKey, pScenarioClientToolKey);
        getResources().insertBundle(RESOURCES);
    }


    /**
     * Retrieves an array containing the descriptors of all datasets registered on the current Component Registry.
     *
     * @return The array of descriptors that identify the datasets registered with the Component Registry.
     */
    public DatasetDescriptor[] getDatasets() {
        // Get the current registry client.
        RegistryClient registryClient = getProjectModel().getRegistryClient();

        // Locate the dataset registry under the current component registry.
        String registryName = registryClient.getRegistryName("datasets");
        // With no "datasets" registry the result is null, the same as after a failure, so callers
        // can't tell the two cases apart.
        if (registryName == null) {
            return null;
        }

        // Get the datasets from the registry.
        try {
            // All descriptors under the registry root "/" are read.
            Descriptor[] d = registryClient.getDescriptors(registryName, "/");
            if (d == null) {
                return null;
            }

            // Transfer the datasets to an array of the proper type and return it!
            DatasetDescriptor[] dd = new DatasetDescriptor[d.length];
            // System.arraycopy throws an ArrayStoreException if any descriptor is not a
            // DatasetDescriptor. That exception is not a RegistryException, so it is not caught
            // here.
            System.arraycopy(d, 0, dd, 0, d.length);
            return dd;
        } catch (RegistryException pException) {
            // Was it a security exception?
            if ((Object)pException instanceof RegistrySecurityException) {
                // Alert the user.
                ACLAlert.securityViolation(pException);
            } else {
                // Other registry errors are only printed, and the method returns null.
                pException.printStackTrace();
            }
        }

        // This is reached only after an exception has been caught.
        return null;
    }

    /**
     * Retrieves the indicated dataset descriptor.
     *
     * @param pDatasetName The name of the dataset to retrieve.
     * @return The requested dataset descriptor.
     */
    public DatasetDescriptor getDataset(String pDatasetName) {

        // Get the current registry client.
        RegistryClient registryClient = getProjectModel().getRegistryClient();

        // Locate the dataset registry under the current component registry.
        String registryName = registryClient.getRegistryName("datasets");
        if (registryName == null) {
            return null;
        }

        // Get the dataset from the registry.
        try {
            // A descriptor of another type throws a ClassCastException, which is not caught here.
            return (DatasetDescriptor)registryClient.getDescriptor(registryName,
                                                                   pDatasetName);
        } catch (RegistryException pException) {
            // Was it a security exception?
            if ((Object)pException instanceof RegistrySecurityException) {
                // Alert the user.
                ACLAlert.securityViolation(pException);
            } else {
                pException.printStackTrace();
            }
        }

        // This is reached only after an exception has been caught.
        return null;
    }


    /**
     * Creates a new <code>DocumentNode</code> registry parser.
     *
     * @return The new <code>DocumentNode</code> registry parser.
     */
    protected DocumentNodeParser createDocumentNodeParser() {
        // The parser gets this task as its context.
        return new SDLParser(getNodeFactory(), this);
    }

    /**
     * Creates a new <code>DocumentNode</code> registry builder.
     *
     * @return The new <code>DocumentNode</code> registry buidler.
     */
    protected DocumentNodeBuilder createDocumentNodeBuilder() {
        return new SDLBuilder();
    }

    /**
     * Creates an <code>ExpressionGrammar</code>.
     */
    protected ProcessExpressionGrammar createGrammar() {
        ProcessExpressionGrammar grammar = new ScenarioExpressionGrammar(GRAMMAR_TEMPLATE_NAME,
                                                                         getProjectModel(),
                                                                         getProcessClient());

        // Modify grammar-specific properties of the grammar's subject property token.
        TokenConstruct projectToken = (TokenConstruct)grammar.getConstruct("subject-property-token");
        // The cast assumes the grammar defines "subject-property-token" as a TokenConstruct. If it
        // is missing, this line throws a NullPointerException.
        projectToken.setDescription(getResourceString("subjectPropertyTokenDescription"));

        return grammar;
    }

	/**
	 * Creates a process node factory for building process trees.
	 *
	 * @return The factory that will create process nodes.
	 */
	protected ProcessNodeFactory createNodeFactory() {
		return new ScenarioNodeFactory(this);
	}


	/**
	 * Creates a process scope.
	 *
	 * @return The new scenario scope.
	 */
	public ProcessScope createScope() {
		// Each call returns a new scope, so every validate starts from fresh state.
		return new ScenarioScope();
	}


    /**
     * Accessor for client.
	 */
	public final ScenarioClient getScenarioClient() {
		// This cast holds only if the process client is a ScenarioClient.
		return (ScenarioClient) getProcessClient();
	}

} // ScenarioTask
