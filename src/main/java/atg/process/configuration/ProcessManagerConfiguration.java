/*
 * Gathers the process configuration into one serializable bean: the editor server and editor GUI
 * settings, an array of global server settings, and registries for grammar extensions, bean
 * expressions, events, actions and conditions. Each part is a separate property with a plain
 * getter and setter. Nothing is validated, defaulted or cross-checked, so every getter returns
 * null until its setter has been called, and callers must handle missing parts. The parts are held
 * by reference, so changes made through a returned registry affect this configuration.
 */
package atg.process.configuration;

import java.io.Serializable;

/**
 * The configuration for a ProcessEditor service.
 * 
 **/

public class ProcessManagerConfiguration implements Serializable {

  // -------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ProcessManagerConfiguration.java#2 $$Change: 651448 $";

  // -------------------------------------
  // Properties
  // -------------------------------------

  ProcessEditorServerConfiguration mProcessEditorServerConfiguration;
  /**
   * This part extends ProcessFeatureDescriptor, so its resource bundle name and subject name
   * lookup depend on the values it carries itself, not on this aggregate.
   */
  ProcessEditorConfiguration mProcessEditorConfiguration;
  /**
   * The only array-valued part; it may hold several global server entries, or be null or empty.
   */
  GlobalServerConfiguration[] mGlobalServerConfigurations;
  GrammarRegistry mGrammarRegistry;
  BeanExpressionRegistry mBeanExpressionRegistry;
  /**
   * Event definitions and their parameters are reached from this configuration through this
   * registry's EventDescriptor array.
   */
  EventRegistry mEventRegistry;
  ActionRegistry mActionRegistry;
  ConditionRegistry mConditionRegistry;

  // ---------------------------------------- properties ----------------------------------------

  // -------------------------------------
  // property: ProcessEditorServerConfiguration
  // -------------------------------------

  public ProcessEditorServerConfiguration getProcessEditorServerConfiguration() {
    return mProcessEditorServerConfiguration;
  } // getProcessEditorServerConfiguration

  public void setProcessEditorServerConfiguration(ProcessEditorServerConfiguration pConfiguration) {
    mProcessEditorServerConfiguration = pConfiguration;
  } // setProcessEditorServerConfiguration

  // -------------------------------------
  // property: ProcessEditorConfiguration
  // -------------------------------------

  public ProcessEditorConfiguration getProcessEditorConfiguration() {
    return mProcessEditorConfiguration;
  } // getProcessEditorConfiguration

  public void setProcessEditorConfiguration(ProcessEditorConfiguration pConfiguration) {
    mProcessEditorConfiguration = pConfiguration;
  } // setProcessEditorConfiguration

  // -------------------------------------
  // property: GrammarRegistry
  // -------------------------------------

  public GrammarRegistry getGrammarRegistry() {
    return mGrammarRegistry;
  } // getGrammarRegistry

  public void setGrammarRegistry(GrammarRegistry pGrammarRegistry) {
    mGrammarRegistry = pGrammarRegistry;
  } // setGrammarRegistry

  // -------------------------------------
  // property: BeanExpressionRegistry
  // -------------------------------------

  public BeanExpressionRegistry getBeanExpressionRegistry() {
    return mBeanExpressionRegistry;
  } // getBeanExpressionRegistry

  public void setBeanExpressionRegistry(BeanExpressionRegistry pBeanExpressionRegistry) {
    mBeanExpressionRegistry = pBeanExpressionRegistry;
  } // setBeanExpressionRegistry

  // -------------------------------------
  // property: EventRegistry
  // -------------------------------------

  /**
   * Return the registry of known events.<p>
   * 
   **/

  public EventRegistry getEventRegistry() {
    // Returns null when no event registry has been set, so callers must check before calling
    // getEvents.
    return mEventRegistry;
  } // getEventRegistry

  public void setEventRegistry(EventRegistry pEventRegistry) {
    mEventRegistry = pEventRegistry;
  } // setEventRegistry

  // -------------------------------------
  // property: ActionRegistry
  // -------------------------------------

  public ActionRegistry getActionRegistry() {
    return mActionRegistry;
  } // getActionRegistry

  public void setActionRegistry(ActionRegistry pActionRegistry) {
    mActionRegistry = pActionRegistry;
  } // setActionRegistry

  // -------------------------------------
  // property: ConditionRegistry
  // -------------------------------------

  public ConditionRegistry getConditionRegistry() {
    return mConditionRegistry;
  } // getConditionRegistry

  public void setConditionRegistry(ConditionRegistry pConditionRegistry) {
    mConditionRegistry = pConditionRegistry;
  } // setConditionRegistry

  // -------------------------------------
  // property: GlobalServerConfigurations
  // -------------------------------------

  public void setGlobalServerConfigurations(GlobalServerConfiguration[] pGlobalServerConfigurations) {
    // The array is stored without a copy, so later changes to the caller's array show through this
    // configuration.
    mGlobalServerConfigurations = pGlobalServerConfigurations;
  } // setGlobalServerConfigurations

  /**
   * Returns the same array instance that was passed to the setter.
   */
  public GlobalServerConfiguration[] getGlobalServerConfigurations() {
    return mGlobalServerConfigurations;
  } // getGlobalServerConfigurations

} // ProcessManagerConfiguration
