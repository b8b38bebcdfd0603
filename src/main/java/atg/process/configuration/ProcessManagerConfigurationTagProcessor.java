/*
 * Builds the table that tells a generic XML element processor how to turn a process manager
 * configuration document into Java beans. The static createElemHandlers method assembles one array
 * of element handlers. Leaf tags become typed values, two tags become fixed-choice values, and
 * container tags become instances of configuration, registry and descriptor classes whose
 * properties are filled from named child tags. Both constructors hand such an array to the
 * ElemHandlerTagProcessor superclass, which does the actual processing. A shared instance built
 * from the default table is created once, when the class is initialized.
 */
package atg.process.configuration;

import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToEnum;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 * A tag processor for a Process Manager configuration file.
 */
public class ProcessManagerConfigurationTagProcessor 
extends ElemHandlerTagProcessor 
{
  //-----------------------------------------------------------------------------------
  // constants
  //-----------------------------------------------------------------------------------
  
   public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ProcessManagerConfigurationTagProcessor.java#2 $$Change: 651448 $";
              
  /**
   * Shared processor built with the default handler table; it is final but assigned only in the
   * static initializer at the end of the class, so it is set exactly once during class
   * initialization, after CLASS_VERSION. Code that needs different tags cannot change this
   * instance and must construct its own processor through the protected constructor. If building
   * the handlers failed, this instance still exists but was given a null handler array.
   */
  public static final ProcessManagerConfigurationTagProcessor SINGLETON;

  //-----------------------------------------------------------------------------------
  // constructors
  //-----------------------------------------------------------------------------------

  /**
   * Standard Constructor
   */
  
  public ProcessManagerConfigurationTagProcessor () 
  {
    // createElemHandlers is static, so it can run inside the this(...) call before any instance
    // state exists. Each public construction builds a fresh handler array, so separate processors
    // never share one array object. SINGLETON is made through this same path, so its table matches
    // what this constructor produces.
    this (createElemHandlers ());
  }

  /**
   * Constructor allowing child classes to provide their own element handlers
   */
  
  protected ProcessManagerConfigurationTagProcessor (ElemHandler[] pElemHandlers) 
  {
    // The given array is the whole tag table, with no merging with the defaults. A subclass that
    // only wants to add tags must also include every default handler it still needs. It can get
    // them by calling the protected static createElemHandlers and copying the result into a larger
    // array. A null array reaches the superclass unchanged; what happens then depends on
    // ElemHandlerTagProcessor.
    super (pElemHandlers);
  }
  
  //-----------------------------------------------------------------------------------
  // methods
  //-----------------------------------------------------------------------------------

  /**
   * Create the Tag to handler mapping for the known XML process configuration
   * sub-tags.
   */

  protected static ElemHandler[] createElemHandlers()
  {
    // One try block covers the whole array expression. An IntrospectionException from any single
    // handler constructor therefore throws away every handler, not just the one that failed. It is
    // the only checked exception the handler constructors here can raise, which is why nothing
    // else is caught.
    try 
    {
      // Entries come in three kinds. ElemToAtom ties a leaf tag to a value type: String, Integer
      // for task-priority, or Boolean for flags such as hidden or action-terminal. ElemToEnum ties
      // a tag to fixed words. ElemToBean ties a container tag to a class and maps child tags to
      // bean property names. Every child tag named in a property mapping also has its own handler
      // here, so nesting reaches down to the leaves. For example, process-manager-configuration
      // leads to action-registry, then action, then action-parameter, then action-parameter-name,
      // which ends in property name.
      return new ElemHandler[] {
          new ElemToAtom("server-name", String.class),
          new ElemToAtom("privilege", String.class),
          new ElemToAtom("subject-name", String.class),
          new ElemToAtom("subject-name-resource", String.class),
          new ElemToAtom("task-group", String.class),
          new ElemToAtom("task-menu", String.class),
          new ElemToAtom("task-priority", Integer.class),
          new ElemToAtom("action-name", String.class), 
          new ElemToAtom("action-class", String.class),
          new ElemToAtom("action-configuration", String.class),
          new ElemToAtom("action-terminal", Boolean.class),
          new ElemToAtom("action-parameter-name", String.class),
          new ElemToAtom("action-parameter-class", String.class),
          new ElemToAtom("action-parameter-repository-name", String.class),
          new ElemToAtom("action-parameter-repository-item-type", String.class),
          new ElemToAtom("action-parameter-expression-construct", String.class),

          new ElemToAtom("condition-name", String.class),
          new ElemToAtom("filter-class", String.class),
          new ElemToAtom("filter-configuration", String.class), 
          new ElemToAtom("required-message-type", String.class), 
          new ElemToAtom("event-parameter-name", String.class),
          
          new ElemToAtom("display-name", String.class), 
          new ElemToAtom("display-name-resource", String.class), 
          new ElemToAtom("description", String.class), 
          new ElemToAtom("description-resource", String.class), 
          new ElemToAtom("resource-bundle", String.class), 
          new ElemToAtom("required", Boolean.class), 
          new ElemToAtom("icon-resource", String.class), 
          new ElemToAtom("jndi-url", String.class), 
          new ElemToAtom("bean-expression-name", String.class), 
          new ElemToAtom("bean-info-provider-path", String.class), 
          new ElemToAtom("grammar-extension-class", String.class), 
          new ElemToAtom("grammar-extension-file", String.class), 
          new ElemToAtom("hidden", Boolean.class), 
          new ElemToAtom("expert", Boolean.class), 
          new ElemToAtom("bcc-expert", Boolean.class),
          new ElemToAtom("request-scoped", Boolean.class), 
          new ElemToAtom("jms-type", String.class), 
          new ElemToAtom("message-class", String.class), 
          new ElemToAtom("nucleus-name", String.class), 
          new ElemToAtom("message-context", String.class), 
          new ElemToAtom("message-scope", String.class), 
         
          new ElemToEnum("action-execution-policy", new String[] { "individual", "collective" }, new Object []{ "individual", "collective" } ),
          new ElemToEnum("action-error-response", new String[] { "continue", "delete", "retry" }, new Object []{ "continue", "delete", "retry" } ),

          new ElemToBean( "process-manager-configuration", // tag name
                          ProcessManagerConfiguration.class,        // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("process-editor-server", "processEditorServerConfiguration"),
                            new ElemToProperty("process-editor-configuration", "processEditorConfiguration"),
                            new ElemToProperty("bean-expression-registry", "beanExpressionRegistry"),
                            new ElemToProperty("grammar-registry", "grammarRegistry"),
                            new ElemToProperty("event-registry", "eventRegistry"),
                            new ElemToProperty("action-registry", "actionRegistry"),
                            new ElemToProperty("condition-registry", "conditionRegistry"),
                            new ElemToProperty("global-server", "globalServerConfigurations"),
                          }
                        ),

          new ElemToBean( "process-editor-server", // tag name
                          ProcessEditorServerConfiguration.class,     // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("server-name", "processEditorServerName")
                          }
                        ),

          new ElemToBean( "process-editor-configuration", // tag name
                          ProcessEditorConfiguration.class,     // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("privilege", "privilege"),
                            new ElemToProperty("resource-bundle", "resourceBundleName"),
                            new ElemToProperty("subject-name", "subjectName"),
                            new ElemToProperty("subject-name-resource", "subjectNameResource"),
                            new ElemToProperty("task-group", "taskGroup"),
                            new ElemToProperty("task-menu", "taskMenu"),
                            new ElemToProperty("task-priority", "taskPriority"),
                            new ElemToProperty("display-name", "displayName"), 
                            new ElemToProperty("display-name-resource", "displayNameResource"), 
                            new ElemToProperty("description", "shortDescription"), 
                            new ElemToProperty("description-resource", "shortDescriptionResource")
                          }
                        ),

          new ElemToBean( "global-server", // tag name
                          GlobalServerConfiguration.class,     // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("server-name", "globalServerName")
                          }
                        ),

          new ElemToBean( "grammar-registry", // tag name
                          GrammarRegistry.class,     // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("grammar-extension-class", "grammarExtensionClassNames" ),
                            new ElemToProperty("grammar-extension-file", "grammarExtensionFileNames" )
                          }
                        ),
          
          new ElemToBean( "bean-expression-registry", // tag name
                          BeanExpressionRegistry.class,     // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("bean-expression", "beanExpressions" )
                          }
                        ),

          new ElemToBean( "bean-expression", // tag name
                          BeanExpressionDescriptor.class,    // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("bean-expression-name", "name" ), 
                            new ElemToProperty("jndi-url", "URL" ), 
                            new ElemToProperty("bean-info-provider-path", "beanInfoProviderPath"),
                            new ElemToProperty("request-scoped", "requestScoped"), 
                            new ElemToProperty("display-name", "displayName"), 
                            new ElemToProperty("display-name-resource", "displayNameResource"), 
                            new ElemToProperty("expert", "expert"), 
                            new ElemToProperty("hidden", "hidden"), 
                            new ElemToProperty("description", "shortDescription"), 
                            new ElemToProperty("description-resource", "shortDescriptionResource"), 
                            new ElemToProperty("resource-bundle", "resourceBundleName"), 
                          }
                        ),

          new ElemToBean( "event-registry", // tag name
                          EventRegistry.class,     // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("event", "events" )
                          }
                        ),

          new ElemToBean( "event", // tag name
                          EventDescriptor.class,    // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("jms-type", "JMSType" ), 
                            new ElemToProperty("message-class", "messageBeanClassName" ), 
                            new ElemToProperty("message-typer", "messageTyper" ), 
                            new ElemToProperty("message-context", "messageContextString" ), 
                            new ElemToProperty("message-scope", "messageScopeString" ), 
                            new ElemToProperty("display-name", "displayName"), 
                            new ElemToProperty("display-name-resource", "displayNameResource"), 
                            new ElemToProperty("icon-resource", "iconResourcePath"), 
                            new ElemToProperty("expert", "expert"), 
                            new ElemToProperty("bcc-expert", "bccExpert"), 
                            new ElemToProperty("hidden", "hidden"), 
                            new ElemToProperty("description", "shortDescription"), 
                            new ElemToProperty("description-resource", "shortDescriptionResource"), 
                            new ElemToProperty("resource-bundle", "resourceBundleName"), 
                            new ElemToProperty("event-parameter", "eventParameters")
                          }
                        ),

          new ElemToBean( "event-parameter", // tag name
                          ProcessFeatureDescriptor.class,    // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("event-parameter-name", "name" ), 
                            new ElemToProperty("display-name", "displayName"), 
                            new ElemToProperty("display-name-resource", "displayNameResource"), 
                            new ElemToProperty("description", "shortDescription"), 
                            new ElemToProperty("description-resource", "shortDescriptionResource"), 
                            new ElemToProperty("bcc-expert", "bccExpert"), 
                          }
                        ),

          new ElemToBean( "message-typer", // tag name
                          MessageTyperDescriptor.class,    // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("nucleus-name", "nucleusName" )
                          }
                        ),

          new ElemToBean( "action-registry", // tag name
                          ActionRegistry.class,     // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("action", "actions" )
                          }
                        ),

          new ElemToBean( "action", // tag name
                          ActionDescriptor.class,     // class name
                          new ElemToProperty[]{    // property mapping
                            new ElemToProperty("action-name", "name" ), 
                            new ElemToProperty("action-class", "actionClassName" ), 
                            new ElemToProperty("action-configuration", "actionConfigurationPath" ), 
                            new ElemToProperty("display-name", "displayName"), 
                            new ElemToProperty("display-name-resource", "displayNameResource"), 
                            new ElemToProperty("expert", "expert"), 
                            new ElemToProperty("bcc-expert", "bccExpert"), 
                            new ElemToProperty("hidden", "hidden"), 
                            new ElemToProperty("description", "shortDescription"), 
                            new ElemToProperty("description-resource", "shortDescriptionResource"), 
                            new ElemToProperty("resource-bundle", "resourceBundleName"), 
                            new ElemToProperty("icon-resource", "iconResourcePath"), 
                            new ElemToProperty("action-terminal", "actionTerminal"), 
                            new ElemToProperty("action-execution-policy", "actionExecutionPolicyString"), 
                            new ElemToProperty("action-error-response", "actionErrorResponseString"), 
                            new ElemToProperty("action-parameter", "actionParameters"), 
                          }
                        ),

          new ElemToBean( "action-parameter", // tag name
                          ActionParamDescriptor.class,    // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("action-parameter-name", "name" ), 
                            new ElemToProperty("action-parameter-class", "parameterClassName" ), 
                            new ElemToProperty("action-parameter-repository-name", "repositoryName" ), 
                            new ElemToProperty("action-parameter-repository-item-type", "repositoryItemType" ), 
                            new ElemToProperty("action-parameter-expression-construct", "constructName" ), 
                            new ElemToProperty("display-name", "displayName"), 
                            new ElemToProperty("display-name-resource", "displayNameResource"), 
                            new ElemToProperty("required", "required"), 
                            new ElemToProperty("expert", "expert"), 
                            new ElemToProperty("bcc-expert", "bccExpert"), 
                            new ElemToProperty("hidden", "hidden"), 
                            new ElemToProperty("description", "shortDescription"), 
                            new ElemToProperty("description-resource", "shortDescriptionResource")
                          }
                        ),

          new ElemToBean( "condition-registry", // tag name
                          ConditionRegistry.class,     // class name
                          new ElemToProperty[]{            // property mapping
                            new ElemToProperty("condition", "conditions" )
                          }
                        ),

          new ElemToBean( "condition", // tag name
                          ConditionDescriptor.class,     // class name
                          new ElemToProperty[]{    // property mapping
                            new ElemToProperty("condition-name", "name" ), 
                            new ElemToProperty("filter-class", "filterClassName" ), 
                            new ElemToProperty("filter-configuration", "filterConfigurationPath" ), 
                            new ElemToProperty("display-name", "displayName"), 
                            new ElemToProperty("display-name-resource", "displayNameResource"), 
                            new ElemToProperty("expert", "expert"), 
                            new ElemToProperty("hidden", "hidden"), 
                            new ElemToProperty("description", "shortDescription"), 
                            new ElemToProperty("description-resource", "shortDescriptionResource"), 
                            new ElemToProperty("resource-bundle", "resourceBundleName"), 
                            new ElemToProperty("icon-resource", "iconResourcePath"), 
                            new ElemToProperty("required-message-type", "requiredMessageType"), 
                            new ElemToProperty("action-parameter", "conditionParameters"), 
                          }
                        ),

        };
    }
    catch ( IntrospectionException exc ) 
    {
      // The failure is reported only by printing the stack trace to standard error; no exception
      // reaches the caller. The constructor therefore still completes, including the one that
      // builds SINGLETON during class initialization.
      exc.printStackTrace();
      // Null is returned in place of a partial table. Every constructor path passes it straight to
      // the superclass, so callers must not assume a non-null handler array. Anyone calling this
      // method directly, such as a subclass building its own table, has to check for null before
      // copying or extending the result.
      return null;
    }
  }

  //-----------------------------------------------------------------------------------
  // static initializers
  //-----------------------------------------------------------------------------------

  static {
    
    //----------------------------------
    // create the singleton instance
    //----------------------------------
    
    SINGLETON =
      new ProcessManagerConfigurationTagProcessor ();
  }
  
}
