package atg.process;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.DateDoodads;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dms.registry.MessageTyper;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.ProjectException;
import atg.epub.project.Publishing;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.process.action.ActionConstants;
import atg.process.configuration.ActionDescriptor;
import atg.process.configuration.ActionParamDescriptor;
import atg.process.configuration.ActionRegistry;
import atg.process.configuration.BeanExpressionDescriptor;
import atg.process.configuration.BeanExpressionRegistry;
import atg.process.configuration.ConditionDescriptor;
import atg.process.configuration.ConditionRegistry;
import atg.process.configuration.EventDescriptor;
import atg.process.configuration.EventRegistry;
import atg.process.configuration.GlobalServerConfiguration;
import atg.process.configuration.GrammarRegistry;
import atg.process.configuration.MessageTyperDescriptor;
import atg.process.configuration.ProcessEditorServerConfiguration;
import atg.process.configuration.ProcessFeatureDescriptor;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.process.configuration.ProcessManagerConfigurationTagProcessor;
import atg.process.definition.PDLConstants;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.servlet.Servlet;
import javax.transaction.TransactionManager;
import org.xml.sax.SAXException;

/**
 * Service that loads process and template descriptions from the repository into in-memory maps
 * keyed by name, validates the parsed XML configuration, and decides whether a process should run.
 * Subclasses can override the protected hooks to change the admin servlet resource, the tag
 * processor and the execute check.
 */
public class ProcessManagerService
  extends GenericService
  implements ProcessService,
	     MessageSink,
	     MessageSource,
	     Schedulable,
	     DynamicXMLFileCombiner,
	     ProcessConstants,
	     PDLConstants,
	     ActionConstants
{
  /**
   * Loaded once per class using the licensed default locale. Every error message in this class
   * comes from this bundle.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle ("atg.process.ProcessResources", LangLicense.getLicensedDefault());

  // ProcessInfo objects; key: process name, value: ProcessInfo
  Map mProcessInfos = new HashMap();

  // TemplateInfo objects; key: template name, value: TemplateInfo
  Map mTemplateInfos = new HashMap();

  /**
   * Loads all process infos from the repository.
   */
  
  void loadProcessInfosFromRepository ()
       throws ServiceException
  {
    try {
      boolean locked = false;
      TransactionManager tm = getNonNullTransactionManager();
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        td.begin (tm, 3);
        // The lock is taken inside the transaction, so the finally block releases it before the
        // transaction ends. The flag stays false if begin or acquire throws, so an untaken lock is
        // never released.
        locked = acquireProcessesWriteLock ();
        RepositoryItem[] items = findAllProcessInfoItems ();
        // A null result leaves mProcessInfos unchanged. The finally block still releases the lock
        // and ends the transaction.
        if (items == null) {
          return;
        }
        for (int i = 0; i < items.length; i++) {
          RepositoryItem item = items[i];
          String processName = getProcessName (item);
          int status = getProcessStatus (item);
          long modificationTime = getModificationTime (item);
          long creationTime = getCreationTime (item);
          String author = getAuthor (item);
          String lastModifiedBy = getLastModifiedBy (item);
          int stateMachineVersion = getStateMachineVersion (item);
          Set migrationInfos = getMigrationInfos (item);
          byte[] PDL = getPDL (item);
          // The PDL timestamp is computed from the name and the PDL bytes. It is separate from the
          // item's own modification time.
          long PDLModificationTime = getPDLModificationTime (processName, PDL);
          // Logged only when debug is on both for the service and for this particular process
          // name.
          if (isLoggingDebug() && isLoggingDebugProcess (processName)) {
	    logDebugProcess (
		 processName,
		 "loading process information from the repository, " +
		 "process last modified on " +
                 DateDoodads.dateTimeString (new Date (modificationTime)) +
                 " (" + modificationTime + ")");
	  }
          // The repository item is stored with the info, so the info still refers to the item
          // after the transaction ends.
          ProcessInfo processInfo = new ProcessInfo (processName,
                                                     status,
                                                     modificationTime,
                                                     PDLModificationTime,
                                                     creationTime,
                                                     author,
                                                     lastModifiedBy,
                                                     stateMachineVersion,
                                                     migrationInfos,
                                                     item);
          // Entries are keyed by process name, so a later item with the same name replaces an
          // earlier one. Entries already in the map under other names are kept.
          mProcessInfos.put (processName, processInfo);
        }
      }
      catch (TransactionDemarcationException e) {
        // Only the exception's text is passed on; the original exception is not attached as a
        // cause.
        throw new ServiceException (e.toString());
      }
      finally {
        if (locked)
          releaseProcessesWriteLock ();
        // A failure while ending the transaction is not reported, so an exception from the body is
        // the one that propagates.
        try {
          td.end ();
        }
        catch (TransactionDemarcationException e) {
        }
      }
    }
    catch (ProcessException e) {
      // Any ProcessException from the lock or item helpers reaches the caller as a
      // ServiceException.
      throw new ServiceException (e.toString());
    }
  }
  
  /**
   * Loads all template infos from the repository.
   */

  void loadTemplateInfosFromRepository ()
            throws ServiceException
  {
    try {
      boolean locked = false;
      TransactionManager tm = getNonNullTransactionManager();
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        td.begin (tm, 3);
        // Same ordering as for processes: the lock is acquired after the transaction begins and
        // released before it ends.
        locked = acquireTemplatesWriteLock ();
        RepositoryItem[] items = findAllTemplateInfoItems ();
        // A null result leaves mTemplateInfos unchanged, and the lock and transaction are still
        // cleaned up.
        if (items == null) {
          return;
        }
        for (int i = 0; i < items.length; i++) {
          RepositoryItem item = items[i];
          String templateName = getTemplateName (item);
          long modificationTime = getModificationTime (item);
          long creationTime = getCreationTime (item);
          String author = getAuthor (item);
          String lastModifiedBy = getLastModifiedBy (item);
          if (isLoggingDebug() && isLoggingDebugProcess (templateName)) {
	    logDebugProcess (
		 templateName,
		 "loading template information from the repository, " +
		 "template last modified on " +
                 DateDoodads.dateTimeString (new Date (modificationTime)) +
                 " (" + modificationTime + ")");
          }
          TemplateInfo templateInfo = new TemplateInfo (templateName,
							modificationTime,
							creationTime,
							author,
							lastModifiedBy,
							null,
							item);
          // A duplicate template name keeps only the last item read.
          mTemplateInfos.put (templateName, templateInfo);
        }
      }
      catch (TransactionDemarcationException e) {
        throw new ServiceException (e.toString());
      }
      finally {
        if (locked)
          releaseTemplatesWriteLock ();
        try {
          td.end ();
        }
        catch (TransactionDemarcationException e) {
        }
      }
    }
    catch (ProcessException e) {
      throw new ServiceException (e.toString());
    }
  }
  
  /**
   * Creates the ProcessManagerAdminServlet to be associated with the
   * ProcessManagerService.
   */

  protected Servlet createAdminServlet ()
  {
    ProcessManagerAdminServlet servlet = new ProcessManagerAdminServlet (this);
    // The resource name is set only when a subclass returns a non-null name. Otherwise the servlet
    // keeps its own default.
    String resourceName = getAdminServletResourceName ();
    if (resourceName != null) {
      servlet.setResourceName (resourceName);
    }
    return servlet;
  }

  /**
   * Gets the resource name of the resource to be used for the
   * ProcessManagerAdminServlet.
   */

  protected String getAdminServletResourceName ()
  {
    // Subclasses override this to supply a resource. Null means none.
    return null;
  }

  /**
   * Returns a resource name that is specific to the process type; null by
   * default.
   */
  
  protected String getProcessTypeSpecificResourceName ()
  {
    return null;
  }

  /**
   * Validates the configuration. Throws a ServiceException if there is a
   * problem.
   */

  public void validateConfiguration (ProcessManagerConfiguration pConfig)
    throws ServiceException
  {
    // Checks run in a fixed order, and the first failure throws. Message bean infos already stored
    // on earlier events by this pass stay set after the failure.
    ProcessManagerConfiguration config = pConfig;

    //----------------------------------------
    // throw exception if pConfig is null
    //----------------------------------------
    
    if (config == null) {
      // A null configuration is reported together with the configuration file it should have come
      // from.
      Object[] args = { getConfigurationFile() };
      throw new ServiceException (ResourceUtils.getMsgResource
          ("processManagerServiceConfigurationNotYetParsed",
           "atg.process.ProcessResources", sResourceBundle, args));
    }

    //----------------------------------------
    // ProcessEditorServerConfiguration
    //----------------------------------------
    
    ProcessEditorServerConfiguration pesConfig =
        config.getProcessEditorServerConfiguration();
    if (pesConfig != null) {
      pesConfig.getProcessEditorServerName();
    }

    //----------------------------------------
    // GlobalServerConfiguration[]
    //----------------------------------------
    
    GlobalServerConfiguration[] gsConfig =
        config.getGlobalServerConfigurations();
    if (gsConfig != null) {
      if (gsConfig.length > 0) {
        for (int i = 0; i < gsConfig.length; i++) {
          gsConfig[i].getGlobalServerName();
        }
      }
    }

    //----------------------------------------
    // GrammarRegistry
    //----------------------------------------
    
    GrammarRegistry grConfig = config.getGrammarRegistry();
    if (grConfig != null) {

      //----------------------------------------
      // GrammarRegistry.grammarExtensionClassNames
      //----------------------------------------
    
      String[] gecConfig = grConfig.getGrammarExtensionClassNames();
      if (gecConfig != null) {
        if (gecConfig.length > 0) {
          for (int i = 0; i < gecConfig.length; i++) {
            String gecName = gecConfig[i];
            // A single null entry rejects the whole configuration. A null or empty array is
            // accepted.
            if (gecName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationGrammarExtensionClassNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
          }
        }
      }

      //----------------------------------------
      // GrammarRegistry.grammarExtensionFileNames
      //----------------------------------------
    
      String[] gefConfig = grConfig.getGrammarExtensionFileNames();
      if (gefConfig != null) {
        if (gefConfig.length > 0) {
          for (int i = 0; i < gefConfig.length; i++) {
            String gefName = gefConfig[i];
            if (gefName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationGrammarExtensionFileNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
          }
        }
      }
    }
    
    //----------------------------------------
    // BeanExpressionRegistry 
    //----------------------------------------
    
    BeanExpressionRegistry berConfig = config.getBeanExpressionRegistry ();
    if (berConfig != null) {

      //----------------------------------------
      // BeanExpressionRegistry.beanExpressions
      //----------------------------------------
      
      BeanExpressionDescriptor[] bedConfig = berConfig.getBeanExpressions ();
      if (bedConfig != null) {
        if (bedConfig.length > 0) {
          for (int i = 0; i < bedConfig.length; i++) {
            // Name, URL and bean info provider path are required for each bean expression. The
            // remaining properties are optional.
            String beanExpressionName = bedConfig[i].getName ();
            if (beanExpressionName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationBeanExpressionNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String url = bedConfig[i].getURL ();
            if (url == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationURLNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String beanInfoProviderPath =
                bedConfig[i].getBeanInfoProviderPath ();
            if (beanInfoProviderPath == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationBeanInfoProviderPathNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            bedConfig[i].isRequestScoped ();
            bedConfig[i].getResourceBundleName ();
            bedConfig[i].getDisplayName ();
            bedConfig[i].getDisplayNameResource ();
            bedConfig[i].isExpert ();
            bedConfig[i].isHidden ();
            bedConfig[i].getShortDescription ();
            bedConfig[i].getShortDescriptionResource ();
          }
        }
      }
    }
    
    //----------------------------------------
    // EventRegistry
    //----------------------------------------
    
    EventRegistry erConfig = config.getEventRegistry ();
    if (erConfig != null) {

      //----------------------------------------
      // EventRegistry.events
      //----------------------------------------
      
      EventDescriptor[] events = erConfig.getEvents ();
      if (events != null) {
        if (events.length > 0) {
          for (int i = 0; i < events.length; i++) {
            String jmsType = events[i].getJMSType ();
            if (jmsType == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationEventJMSTypeNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String messageClass = events[i].getMessageBeanClassName ();
            if (messageClass == null) {
              Object[] args = { jmsType };
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationEventMessageClassNull",
                   "atg.process.ProcessResources", sResourceBundle, args));
            }
            // Resolution order is: an info already on the descriptor, then the configured message
            // typer, then introspection of the message class. The result is stored on the
            // descriptor, so a later validation skips loading the class.
            DynamicBeanInfo beanInfo = events[i].getMessageBeanInfo ();
            if (beanInfo == null) {
              try {
                Class cl = Nucleus.loadClass (messageClass);
                // The message class must implement Serializable, otherwise the event is rejected.
                if (!(Serializable.class.isAssignableFrom (cl))) {
                  Object[] args = { jmsType, messageClass };
                  throw new ServiceException (ResourceUtils.getMsgResource
                      ("processManagerConfigurationEventMessageClassNotSerializable",
                       "atg.process.ProcessResources", sResourceBundle, args));
                }

                MessageTyperDescriptor typerDesc =
                    events[i].getMessageTyper ();
                if (typerDesc != null) {
                  String typerName = typerDesc.getNucleusName ();
                  if (typerName != null) {
                    MessageTyper typer =
                        (MessageTyper) getNucleus().resolveName (typerName);
                    // A typer name that resolves to no component is an error naming both the JMS
                    // type and the typer.
                    if (typer == null) {
                      Object[] args = { jmsType, typerName };
                      throw new ServiceException (ResourceUtils.getMsgResource
                          ("processManagerConfigurationEventMessageTyperNotFound",
                           "atg.process.ProcessResources", sResourceBundle, args));
                    }
                    beanInfo = typer.getBeanInfo (jmsType, cl);
                  }
                }

                // Introspection of the class is the fallback when no typer is configured or the
                // typer returns null.
                if (beanInfo == null) {
                  beanInfo = DynamicBeans.getBeanInfoFromType (cl);
                }

                events[i].setMessageBeanInfo (beanInfo);
              }
              catch (ClassNotFoundException exc) {
                Object[] args = { jmsType, messageClass };
                throw new ServiceException (ResourceUtils.getMsgResource
                    ("processManagerConfigurationEventMessageClassNotFound",
                     "atg.process.ProcessResources", sResourceBundle, args));
              }
              catch (IntrospectionException exc) {
                Object[] args = { jmsType, messageClass };
                throw new ServiceException (ResourceUtils.getMsgResource
                    ("processManagerConfigurationEventMessageClassIntrospectionException",
                     "atg.process.ProcessResources", sResourceBundle, args));
              }
            }

            ProcessFeatureDescriptor[] params =
                events[i].getEventParameters ();

            // Parameter overrides apply only when the event lists parameters.
            if (params != null && params.length > 0) {

                // The bundle and locale are read once per event and shared by every parameter of
                // that event.
                String bundleName = (String) events[i].getValue ("resourceBundle");
                String locale = (String)  events[i].getValue("locale");

              for (int j = 0; j < params.length; j++) {
                String propertyName = params[j].getName ();
                DynamicPropertyDescriptor pd =
                    beanInfo.getPropertyDescriptor (propertyName);

                boolean setResource = false;
                
                // A parameter naming a property the bean info lacks is skipped without error.
                if (pd != null) {
                  // A resource key takes precedence over a literal display name. The literal is
                  // applied only when no key is given.
                  if (params[j].getDisplayNameResource () != null) {
                    pd.setDisplayNameResource (params[j].getDisplayNameResource ());
                    setResource = true;
                  }
                  else if (params[j].getDisplayName () != null) {
                    pd.setDisplayName (params[j].getDisplayName ());
    	          }

    	          // The same precedence applies to the short description.
    	          if (params[j].getShortDescriptionResource () != null) {
                    pd.setShortDescriptionResource (params[j].getShortDescriptionResource ());
                    setResource = true;
                  }
                  else if (params[j].getShortDescription () != null) {
                    pd.setShortDescription (params[j].getShortDescription ());
                  }

                  // The bundle and locale are copied only when a resource key was applied, and
                  // only if the descriptor has no value of its own. Existing values are never
                  // overwritten.
                  if (setResource) {
                    if (pd.getResourceBundle () == null && bundleName != null) {
                        pd.setValue("resourceBundle", bundleName);
                    }

                    if (pd.getValue ("locale") == null && locale != null) {
                        pd.setValue ("locale", locale);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    //----------------------------------------
    // ActionRegistry 
    //----------------------------------------
    
    ActionRegistry arConfig = config.getActionRegistry ();
    if (arConfig != null) {

      //----------------------------------------
      // ActionRegistry.actions
      //----------------------------------------
      
      ActionDescriptor[] actions = arConfig.getActions ();
      if (actions != null) {
        if (actions.length > 0) {
          for (int i = 0; i < actions.length; i++) {
            // Each action needs a name, a class name and an error response string. A missing one
            // fails the whole configuration.
            String actionName = actions[i].getName ();
            if (actionName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationActionNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String actionClass = actions[i].getActionClassName ();
            if (actionClass == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationActionClassNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String actionErrorResponse =
                   actions[i].getActionErrorResponseString ();
            if (actionErrorResponse == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationActionErrorResponseNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }

            //----------------------------------------
            // ActionRegistry.actions.actionParameters
            //----------------------------------------
            
            ActionParamDescriptor[] actionParams =
                actions[i].getActionParameters ();
            if (actionParams != null) {
              if (actionParams != null) {
                if (actionParams.length > 0) {
                  for (int t = 0; t < actionParams.length; t++) {
                    // name
                    String actionParamName = actionParams[t].getName ();
                    if (actionParamName == null) {
                      throw new ServiceException (ResourceUtils.getMsgResource
                          ("processManagerConfigurationActionParamNameNull",
                           "atg.process.ProcessResources", sResourceBundle));
                    }
                    // other info about the parameter is optional
                  }
                }
              }
            }
          }
        }
      }
    }

    //----------------------------------------
    // ConditionRegistry 
    //----------------------------------------
    
    ConditionRegistry crConfig = config.getConditionRegistry ();
    if (crConfig != null) {

      //----------------------------------------
      // ConditionRegistry.conditions
      //----------------------------------------
      
      ConditionDescriptor[] conditions = crConfig.getConditions ();
      if (conditions != null) {
        if (conditions.length > 0) {
          for (int i = 0; i < conditions.length; i++) {
            // The filter class name is checked before the condition name, so a condition missing
            // both reports the filter class.
            String filterClassName = conditions[i].getFilterClassName ();
            if (filterClassName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationConditionFilterClassNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }
            String conditionName = conditions[i].getName ();
            if (conditionName == null) {
              throw new ServiceException (ResourceUtils.getMsgResource
                  ("processManagerConfigurationConditionConditionNameNull",
                   "atg.process.ProcessResources", sResourceBundle));
            }

            //----------------------------------------
            // ConditionRegistry.conditions.conditionParameters
            //----------------------------------------
            
            ActionParamDescriptor[] actionParams =
                conditions[i].getConditionParameters ();
            if (actionParams != null) {
              if (actionParams != null) {
                if (actionParams.length > 0) {
                  for (int t = 0; t < actionParams.length; t++) {
                    // name
                    String actionParamName = actionParams[t].getName ();
                    // Condition parameters reuse the message key for action parameters, so the
                    // error text does not say which kind failed.
                    if (actionParamName == null) {
                      throw new ServiceException (ResourceUtils.getMsgResource
                          ("processManagerConfigurationActionParamNameNull",
                           "atg.process.ProcessResources", sResourceBundle));
                    }
                    // other info about the parameter is optional
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Parses the configuration file associated with the ProcessService.
   */

  ProcessManagerConfiguration parseConfigurationFile()
    throws ServiceException
  {
    XMLFile configurationFile = getConfigurationFile();
    
    // There must be a configuration file, otherwise start-up fails here.
    if (configurationFile == null) {
      throw new ServiceException (ResourceUtils.getMsgResource
          ("processManagerServiceNoConfigurationFile",
          "atg.process.ProcessResources", sResourceBundle));
    }

    InputStream fin = null;
    
    try {
      fin = configurationFile.getAsStream ();
      // The tag processor is expected to return a ProcessManagerConfiguration for this file.
      return (ProcessManagerConfiguration)
        getProcessManagerConfigurationTagProcessor().parse (fin);
    }
    
    catch (XMLFileException e) {
      throw new ServiceException (e.toString());
    }
    
    catch (IOException e) {
      // Read and parse failures both name the file along with the underlying error text.
      Object[] args = { configurationFile, e.toString () };
      throw new ServiceException (ResourceUtils.getMsgResource
          ("processManagerServiceCantReadConfigurationFile",
           "atg.process.ProcessResources", sResourceBundle, args));
    }

    catch (SAXException e) {
      Object[] args = { configurationFile, e.toString () };
      throw new ServiceException (ResourceUtils.getMsgResource
          ("processManagerServiceCantParseConfigurationFile",
           "atg.process.ProcessResources", sResourceBundle, args));
    }

    finally {
      // The stream is closed whether parsing succeeded or failed. A failure while closing is
      // ignored, so the parse result or the original exception stands.
      try {
        if (fin != null) {
          fin.close ();
        }
      }
      catch (IOException e) {
      }
    }
  }
  
  /**
   * Returns the ProcessManagerConfigurationTagProcessor to be used by the
   * service.
   */

  protected ProcessManagerConfigurationTagProcessor getProcessManagerConfigurationTagProcessor ()
  {
    // Subclasses can override this to parse with a different tag processor.
    return ProcessManagerConfigurationTagProcessor.SINGLETON;
  }
  
  /**
   * Returns whether or not the process should be executed.
   */

  protected boolean shouldExecuteProcess (atg.process.definition.Process pProcess,
                                          ProcessInfo pOldProcessInfo,
                                          String pProcessName)
  {
    // A null process always counts as executable, and the other two arguments are never consulted.
    if (pProcess == null) {
      return true;
    }

    // The attribute's value is never examined; only whether it is absent matters.
    boolean tempCheck = pProcess.getAttribute ("atg.process.pubAsset") == null;
    if (tempCheck) {
      return true;
    }

    boolean isPub = true;
    try {
      // Any ProjectException here counts as publishing being unavailable, which lets the process
      // run.
      Publishing.verifyPublishingModule();
    }
    catch (ProjectException exc) {
      isPub = false;
    }

    // Returns true when the process is null or has no "atg.process.pubAsset" attribute. For a
    // process with that attribute, returns false when the publishing module checks out, and true
    // only when that check throws ProjectException.
    return isPub ? false : true;
  }

}
