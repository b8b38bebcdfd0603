/*
 * Builds the mapping between XML elements and bean properties used to save and restore a
 * ScenarioManagerConfiguration. The inherited process handlers are merged with three scenario
 * handlers for the scenario-manager-configuration, scenario-editor-server and global-server
 * elements. SINGLETON2 and every new instance build this merged array in the constructor.
 */
package atg.scenario.configuration;

import atg.core.util.ArrayCompactor;
import atg.process.configuration.ProcessEditorServerConfiguration;
import atg.process.configuration.ProcessManagerConfigurationTagProcessor;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 * Fill in a ScenarioManagerConfiguration object
 */
public class ScenarioManagerConfigurationTagProcessor
  extends ProcessManagerConfigurationTagProcessor {

  //-------------------------------------
  // constants
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/configuration/ScenarioManagerConfigurationTagProcessor.java#2 $$Change: 651448 $";

  //  the singleton instance
  public static final ScenarioManagerConfigurationTagProcessor SINGLETON2 =
      new ScenarioManagerConfigurationTagProcessor();

  //-------------------------------------
  // constructor
  //-------------------------------------
  public ScenarioManagerConfigurationTagProcessor() {
    // The handlers must be built by a static method because they are passed to the superclass
    // constructor before this object exists.
    super(createElemHandlers2());
  }

  //-------------------------------------
  // method: createElemHandlers2
  //-------------------------------------
  /**
   * Create the array of ElemHandler objects that handles
   * the saving and restoration of the properties of a Scenario
   * Manager Configuration object.
   */
  protected static ElemHandler[] createElemHandlers2() {
    // The process handlers go first in the array given to merge, and the scenario handlers go
    // second.
    ElemHandler[] processHandlers = createElemHandlers();
    ElemHandler[] scenarioHandlers = null;
    try {
      // Each ElemToProperty maps a child element name to a bean property. A global-server element
      // fills globalServerNames from its server-name children, and that bean is then set on
      // globalServerConfiguration, which expands the names into per-server configurations.
      scenarioHandlers = new ElemHandler[]{

          new ElemToBean("scenario-manager-configuration",
                         ScenarioManagerConfiguration.class,

          new ElemToProperty[] {
          new ElemToProperty("scenario-editor-server", "processEditorServerConfiguration"),
          new ElemToProperty("global-server", "globalServerConfiguration"),
          new ElemToProperty("bean-expression-registry", "beanExpressionRegistry"),
          new ElemToProperty("grammar-registry", "grammarRegistry"),
          new ElemToProperty("action-registry", "actionRegistry"),
          new ElemToProperty("condition-registry", "conditionRegistry")
      }),

          new ElemToBean("scenario-editor-server",
                        ProcessEditorServerConfiguration.class,
          new ElemToProperty[] {
      new ElemToProperty("server-name", "processEditorServerName")
      }),
          new ElemToBean("global-server",
                         ScenarioGlobalServerConfiguration.class,
                         new ElemToProperty[] {
          new ElemToProperty("server-name", "globalServerNames"),
      })

      };
    }
    catch (IntrospectionException exc) {
      // If introspection of any bean fails, the stack trace is printed and null is returned. The
      // constructor then gets no handlers at all, not even the process ones.
      exc.printStackTrace();
      return null;
    }

    ElemHandler[][] allHandlers = new ElemHandler[2][];

    allHandlers[0] = processHandlers;
    allHandlers[1] = scenarioHandlers;

    // The cast is needed because merge returns a general type, and the result must be an
    // ElemHandler array.
    return (ElemHandler[]) ArrayCompactor.merge(allHandlers);

  }
}
