package atg.scenario.xref;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogListener;
import atg.process.ProcessException;
import atg.process.definition.PDLErrorHandler;
import atg.process.definition.PDLParseException;
import atg.scenario.ScenarioConstants;
import atg.scenario.definition.SDLConstants;
import atg.scenario.definition.SDLToPDLConverter;
import atg.scenario.xref.converter.DateConverter;
import atg.scenario.xref.converter.DateRangeConverter;
import atg.scenario.xref.converter.ReferenceTargetConverter;
import atg.scenario.xref.parser.ActionXrefSDLParser;
import atg.scenario.xref.parser.EventXrefSDLParser;
import atg.scenario.xref.parser.TimeXrefSDLParser;
import atg.scenario.xref.parser.XrefSDLParser;
import atg.service.dynamo.LangLicense;
import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Document;

/**
 * This component is the hub of the scenario xref parsing.  It is used to read scenario
 * files and create ScenarioXrefInfo objects that contain sets of parsed XrefItems.
 * The manager has a set of SDL XREF parsers that are registered to read particular Document
 * segments that contain Xrefs.  Scenario streams are parsed into DOM Document objects
 * (SDL documents are converted to PDL) before the xref parsers are run.
 **/
public class XrefParserManager extends GenericService
  implements XrefConstants, ScenarioConstants, SDLConstants
{
  //-------------------------------------
  // class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/XrefParserManager.java#2 $$Change: 651448 $";

  //-------------------------------------
  // message resources
  //-------------------------------------

  /**
   * The name of the resource bundle where messages are kept.
   **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  
  /**
   * Cache of the Resources
   */
  private static ResourceBundle sResourceBundle = 
      ResourceBundle.getBundle(MY_RESOURCE_NAME,LangLicense.getLicensedDefault());

  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * The default set of XrefSDLParser objects that convert SDL into XrefItem objects.
   * These parsers are used by default.
   **/
  static List sDefaultXrefSDLParsers = new ArrayList();
  
  /**
   * Every manager shares these parser objects. doStartService copies the list, but the copy holds
   * these same instances, so logging flags and listeners that one manager sets on them reach all
   * managers. The order here is the order the defaults run in, ahead of any configured parsers.
   */
  static
  {
    sDefaultXrefSDLParsers.add(new XrefSDLParser());
    sDefaultXrefSDLParsers.add(new TimeXrefSDLParser());
    sDefaultXrefSDLParsers.add(new ActionXrefSDLParser());
    sDefaultXrefSDLParsers.add(new EventXrefSDLParser());
  }
  
  /**
   * The default Map of reference target converter objects.
   **/
  static Map sDefaultReferenceTargetConverterMap;

  /**
   * Each key must equal its converter's reference type. doStartService copies this map and then
   * overlays configured converters under getReferenceType(). A configured converter typed
   * "timeRange" replaces the DateRangeConverter only in that manager's copy, and this static map
   * stays unchanged.
   */
  static
  {
    sDefaultReferenceTargetConverterMap = new HashMap();
    sDefaultReferenceTargetConverterMap.put("timeRange",
                                            new DateRangeConverter("timeRange"));
    sDefaultReferenceTargetConverterMap.put("timeAbsolute",
                                            new DateConverter("timeAbsolute"));
    sDefaultReferenceTargetConverterMap.put("creationDate",
                                            new DateConverter("creationDate"));
    sDefaultReferenceTargetConverterMap.put("lastModifiedDate",
                                            new DateConverter("lastModifiedDate"));
  }

  /**
   * Class names of any references parsers that should be added to the xrefSDLParsers
   * list.  These parsers extend or modify the parsing provided by the default set.
   * Classes must extend XrefSDLParser.  If more than one parser
   * is available to parse the same element, all of the parsers are used.
   **/
  String[] mXrefParserClasses;

  /**
   * Set the names of the classes that extend XrefSDLParser and should be
   * used to parse xrefs.  In addition to the default set (found in the sDefaultXrefSDLParsers
   * list), a parser is instantiated for each class in the array.
   *
   * @param pXrefParserClasses an array of names of XrefSDLParser classes that should
   * be used to parse scenarios.
   **/
  public void setXrefParserClasses(String[] pXrefParserClasses)
  {
    // This is read only in doStartService, so a change after start has no effect until the service
    // starts again.
    mXrefParserClasses = pXrefParserClasses;
  }

  /**
   * Get the names of the classes that extend XrefSDLParser and should be
   * added to the default set of xrefSDLParsers.
   **/
  public String[] getXrefParserClasses()
  {
    return mXrefParserClasses;
  }

  /**
   * An array of ReferenceTargetConverter objects that are loaded into the
   * default set of converters.  Any of these reference types that are already
   * in the default set replace the default converter.  If additional types are
   * added they are inserted in the map and used in addition to the default set.
   **/
  ReferenceTargetConverter[] mReferenceTargetConverters;

  /**
   * Set an array of ReferenceTargetConverter object that are added into the default set
   * of converters.  While these converters can add to the number of converters in the
   * default list, they can also replace a converter in the default set.
   *
   * @param pReferenceTargetConverters an array of ReferenceTargetConverter implementations
   * that are used to convert Xrefs.  These converters are added to the default converter
   * Map.  If any of these are already in the default map, they are replaced.
   **/
  public void setReferenceTargetConverters(ReferenceTargetConverter[] pReferenceTargetConverters)
  {
    // This is read only in doStartService. Entries later in the array overwrite earlier ones that
    // share a reference type.
    mReferenceTargetConverters = pReferenceTargetConverters;
  }

  /**
   * Get the set of ReferenceTargetConverters that are plugged into the default set
   * of converters.
   **/
  public ReferenceTargetConverter[] getReferenceTargetConverters()
  {
      return mReferenceTargetConverters;
  }

  /**
   * A Map containing ReferenceTargetConverter objects that are used to convert reference
   * types into their targets.  The xref converter requires a predefined set of available
   * converters.
   **/
  Map mReferenceTargetConverterMap;

  /**
   * Get the Map of ReferenceTargetConverter objects that are used to convert reference
   * types into their targets.  Each converter in this Map is associated with a reference
   * type String.
   *
   * @return the Map of converter objects.
   **/
  public Map getReferenceTargetConverterMap()
  {
    // This is null until doStartService has run. The live map is returned, so entries added or
    // removed through it change what getConverter finds.
    return mReferenceTargetConverterMap;
  }

  /**
   * An XMLToolsFactory component that is used to create XML tools used in the
   * parsing of SDL documents.  If present, it is also given to the SDL to PDL converter.
   **/
  XMLToolsFactory mXMLToolsFactory;

  /**
   * If set, it is used to create XML tools used by this service.
   *
   * @param pXMLToolsFactory an XMLToolsFactory used to create XML tools.
   **/
  public void setXMLToolsFactory(XMLToolsFactory pXMLToolsFactory)
  {
    mXMLToolsFactory = pXMLToolsFactory;
  }

  /**
   * Return an XMLToolsFactory that is used by this service.
   *
   * @return the XMLToolsFactory used to create XML tools for this class.
   **/
  public XMLToolsFactory getXMLToolsFactory()
  {
    return mXMLToolsFactory;
  }

  /**
   * The SDLToPDLConverter that is used to convert SDL to PDL while parsing
   * xrefs from scenario files.  This object is created lazily.
   **/
  SDLToPDLConverter mSDLToPDLConverter;
  /**
   * The converter is created on first use. The tools factory is handed to it only at that moment,
   * so a factory set afterwards never reaches an existing converter.
   */
  SDLToPDLConverter getSDLToPDLConverter()
  {
    SDLToPDLConverter ret = mSDLToPDLConverter;

    if (ret == null)
    {
      ret = new SDLToPDLConverter();
      mSDLToPDLConverter = ret;

      XMLToolsFactory fact = getXMLToolsFactory();

      if (fact != null)
        ret.setXMLToolsFactory(fact);
    }

    return ret;
  }

  //-------------------------------------
  // logging control methods
  //-------------------------------------

  /**
   * Set the debug logging flag.
   **/
  public void setLoggingDebug(boolean pDebug)
  {
    super.setLoggingDebug(pDebug);

    // Before doStartService the parser list is null, so only this service's flag changes. Parsers
    // created at start copy the flag in initializeParser instead.
    if (mXrefSDLParsers != null)
    {
      for (int i = 0; i < mXrefSDLParsers.size(); i++)
      {
        XrefSDLParser parser = (XrefSDLParser)mXrefSDLParsers.get(i);

        parser.setLoggingDebug(pDebug);
      }
    }
  }

  /**
   * Set the info logging flag.
   **/
  public void setLoggingInfo(boolean pInfo)
  {
    super.setLoggingInfo(pInfo);

    // The flag reaches the parsers the same way as in setLoggingDebug.
    if (mXrefSDLParsers != null)
    {
      for (int i = 0; i < mXrefSDLParsers.size(); i++)
      {
        XrefSDLParser parser = (XrefSDLParser)mXrefSDLParsers.get(i);

        parser.setLoggingInfo(pInfo);
      }
    }
  }
  
  /**
   * Set the warning logging flag.
   **/
  public void setLoggingWarning(boolean pWarning)
  {
    super.setLoggingWarning(pWarning);

    if (mXrefSDLParsers != null)
    {
      for (int i = 0; i < mXrefSDLParsers.size(); i++)
      {
        XrefSDLParser parser = (XrefSDLParser)mXrefSDLParsers.get(i);

        parser.setLoggingWarning(pWarning);
      }
    }
  }

  /**
   * Set the error logging flag.
   **/
  public void setLoggingError(boolean pError)
  {
    super.setLoggingError(pError);

    if (mXrefSDLParsers != null)
    {
      for (int i = 0; i < mXrefSDLParsers.size(); i++)
      {
        XrefSDLParser parser = (XrefSDLParser)mXrefSDLParsers.get(i);

        parser.setLoggingError(pError);
      }
    }
  }

  //-------------------------------------
  // parse methods
  //-------------------------------------

  /**
   * Parse the given scenario SDL file.  The file name is used as the scenario name
   * for Xref sources and in log messages, etc.  The resulting
   * ScenarioXrefInfo object can be used to analyze the xrefs in the scenario.
   *
   * @param pSDLFile the file to be parsed for xrefs.
   *
   * @return the ScenarioXrefInfo object that contains the collection of xrefs found
   * in the scenario.
   *
   * @throws FileNotFoundException if the scenario file provided cannot be found.
   * @throws ProcessException if there is an error parsing the scenario.
   **/
  public ScenarioXrefInfo parse(File pSDLFile)
    throws FileNotFoundException, ProcessException
  {
    InputStream in = null;

    // FileInputStream throws FileNotFoundException before in is assigned, so in that case the
    // finally block has nothing to close.
    try
    {
      in = new FileInputStream(pSDLFile);

      // Only the last name component of the path becomes the scenario name; directories are
      // dropped.
      return parse(in,pSDLFile.getName());
    }
    finally
    {
      if (in != null)
      {
        // A failure to close is ignored, so it cannot replace the returned result or a parse
        // exception already thrown.
        try {in.close();} catch (IOException exc) {};
      }
    }
  }

  /**
   * Parse the scenario SDL file provided as an InputStream with the given name.  The scenario name
   * is needed so it can be used for Xref sources and in log messages, etc.  The resulting
   * ScenarioXrefInfo object can be used to analyze the xrefs in the scenario.
   *
   * @param pInputStream a stream for the scenario to be converted.
   * @param pScenarioName the name of the scenario to be used for the Xref source.
   *
   * @return the ScenarioXrefInfo object that contains the collection of xrefs found
   * in the scenario.
   *
   * @throws ProcessException if there is an error parsing the scenario.
   **/
  public ScenarioXrefInfo parse(InputStream pInputStream,String pScenarioName)
    throws ProcessException
  {
    // The info object is created before parsing only to carry the name; it is returned
    // empty-handed if parsing throws.
    ScenarioXrefInfo info = new ScenarioXrefInfo(pScenarioName);

    // This always validates; callers that need to skip validation use parseToDOM directly.
    Document dom = parseToDOM(pInputStream,pScenarioName,true);

    return getScenarioXrefs(dom,info);
  }

  /**
   * Parse the scenario file provided as a InputStream with the given scenario name.  The
   * inputStream can be either a PDL or SDL file which is parsed into
   * a DOM object.  This method assumes that the XML Tools Factory is set
   * in order for this method to work properly.
   *
   * @param pInputStream the input stream to be parsed to a dom
   * @param pScenarioName the name of the scenario
   * @param pValidate validate the document during parsing
   *
   * @return the DOM representation of the scenario
   **/
  public Document parseToDOM(InputStream pInputStream, String pScenarioName,
                             boolean pValidate) throws ProcessException
  {
    Document ret;
    XMLToolsFactory tools = getXMLToolsFactory();

    // This is checked before anything is read, so a missing factory leaves the stream unconsumed.
    if(tools == null)
      throw new ProcessException
      (ResourceUtils.getMsgResource("sdlParserNoXMLToolsFactory",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle));

    XMLToDOMParser parser = tools.createXMLToDOMParser();

    parser.setEntityResolver (new XMLFileEntityResolver());

    // The handler is inspected after parse returns, so errors it records without throwing still
    // fail the call.
    PDLErrorHandler eh = new PDLErrorHandler(pScenarioName);

    try
    {
      // Any exception from the parser, runtime ones included, is wrapped in a PDLParseException
      // that names the scenario.
      ret = parser.parse(pInputStream,pValidate,eh);
    }
    catch(Exception exc)
    {
      Object[] args = new Object[] { pScenarioName };

      throw new PDLParseException
      (ResourceUtils.getMsgResource("sdlParserParseException",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle,args),exc);
    }

    // Only the first recorded error becomes the cause; any further errors stay in the handler and
    // are not reported.
    if(eh.getHasErrors())
    {
      Exception exc = eh.getFirstError();

      Object[] args = new Object[] { pScenarioName };

      throw new PDLParseException
      (ResourceUtils.getMsgResource("sdlParserHasXMLParseErrors",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle,args),exc);
    }

    // SDL documents are converted to PDL; PDL documents are returned as parsed
    if(SDLToPDLConverter.isSDLDocument(ret)) {
      // Conversion runs only after both error checks pass. It uses the lazily created converter
      // that all calls on this manager share.
      SDLToPDLConverter c = getSDLToPDLConverter();
      ret = c.convert(ret,pScenarioName);
    }

    return ret;
  }

  /**
   * Parse the scenario DOM document and add the Xref definitions into the given ScenarioXrefInfo object.
   * The resulting ScenarioXrefInfo object can be used to analyze the xrefs in the scenario.
   *
   * @param pDocument DOM representation of the scenario to be analyzed for xrefs.
   * @param pInfo the ScenarioXrefInfo object that will contain the collection of xrefs found
   * in the scenario.
   *
   * @return the ScenarioXrefInfo object that contains the collection of xrefs found
   * in the scenario.
   *
   * @throws ProcessException if there is an error parsing the scenario.
   **/
  ScenarioXrefInfo getScenarioXrefs(Document pDocument,ScenarioXrefInfo pInfo)
    throws ProcessException
  {

    // pInfo supplies the name for this message, so it must not be null even when the document is.
    if (pDocument == null)
    {
        Object[] args = new Object[] { pInfo.getScenarioName() };

        throw new ProcessException(ResourceUtils.getMsgResource("xrefParserManagerNullDocument", MY_RESOURCE_NAME, sResourceBundle, args));
    }
    // run all the parsers registered with the parser manager.  Each parser puts their
    // XrefItem instances in the ScenarioXrefInfo.
    for (int i = 0; i < mXrefSDLParsers.size(); i++)
    {
      // mXrefSDLParsers stays null until doStartService runs, so this requires a started service.
      // Parsers run in list order, the four defaults first and then configured classes in array
      // order, and all of them add to the same pInfo.
      XrefSDLParser parser = (XrefSDLParser)mXrefSDLParsers.get(i);

      parser.parse(pDocument,pInfo);
    }

    // This is the same object that was passed in, now holding the items from every parser.
    return pInfo;
  }

  //-------------------------------------
  // service lifecycle methods
  //-------------------------------------

  /**
   * The list of XrefSDLParser objects that convert SDL into XrefItem objects.  Each
   * scenario that is parsed is run through all of these parsers.
   **/
  transient List mXrefSDLParsers;

  /**
   * Start the service, creating default parsers and instantiating any that are specified
   * by name and starting them.
   **/
  public void doStartService()
    throws ServiceException
  {
    // first, the default set of converters are added.
    mReferenceTargetConverterMap = new HashMap(sDefaultReferenceTargetConverterMap);

    // next, any additional converters that were provided are added in.  Converters
    // with a reference type already in the map replace the earlier one, so the
    // last one for a type wins.
    if (mReferenceTargetConverters != null)
    {
      // A converter whose getReferenceType() returns null is stored under the null key, which
      // HashMap accepts; only getConverter(null) finds it.
      for (int i = 0; i < mReferenceTargetConverters.length; i++)
      {
        ReferenceTargetConverter converter = mReferenceTargetConverters[i];
        String refType = converter.getReferenceType();

        mReferenceTargetConverterMap.put(refType,converter);
      }
    }

    // A fresh list is built on each start, so starting again does not append the configured
    // parsers twice. The default parser objects in it remain the shared static ones.
    mXrefSDLParsers = new ArrayList(sDefaultXrefSDLParsers);

    if (mXrefParserClasses != null)
    {
      for (int i = 0; i < mXrefParserClasses.length; i++)
      {
        String parserClassName = mXrefParserClasses[i];

        // locate the class for the named class and make sure it is an XrefSDLParser.
        // if it is, instantiate it.
        try
        {
          // Each name is loaded and instantiated separately. A name listed twice yields two
          // parsers, and both run on every scenario.
          Class parserClass = Nucleus.loadClass(parserClassName);

          if (XrefSDLParser.class.isAssignableFrom(parserClass))
          {
            try
            {
              // newInstance needs an accessible no-argument constructor. Without one,
              // InstantiationException or IllegalAccessException aborts the whole start.
              XrefSDLParser newParser = (XrefSDLParser)parserClass.newInstance();

              mXrefSDLParsers.add(newParser);
            }
            catch (InstantiationException inste)
            {
              throw new ServiceException(inste);
            }
            catch (IllegalAccessException iae)
            {
              throw new ServiceException(iae);
            }
          }
          else
          {
            Object[] args = new Object[] { parserClassName };

            // A loadable class that is not an XrefSDLParser stops the start rather than being
            // skipped.
            throw new ServiceException(ResourceUtils.getMsgResource("xrefParserManagerNonXrefParserClass", MY_RESOURCE_NAME, sResourceBundle, args));
          }
        }
        catch (ClassNotFoundException cnfe)
        {
            Object[] args = new Object[] { parserClassName };

            throw new ServiceException(ResourceUtils.getMsgResource("xrefParserManagerInvalidXrefParserClassName", MY_RESOURCE_NAME, sResourceBundle, args), cnfe);
        }
      }
    }

    // Parsers are started only after every configured class has loaded, so one bad name means no
    // parser is started at all.
    initializeParsers();

    if (isLoggingInfo())
    {
        logInfo(ResourceUtils.getMsgResource("xrefParserManagerStartupComplete", MY_RESOURCE_NAME, sResourceBundle));
    }
  }

  /**
   * Initialize the entire set of parsers registed with the manager.  This method starts
   * all of the SDL parsers currently instantiated.
   *
   * @exception ServiceException if there is a problem starting the parsers
   **/
  void initializeParsers()
    throws ServiceException
  {
    List parsers = mXrefSDLParsers;

    if (parsers != null)
    {
      for (int i = 0; i < parsers.size(); i++)
      {
        XrefSDLParser parser = (XrefSDLParser)parsers.get(i);

        initializeParser(parser);
      }
    }
  }

  /**
   * Intialize the given XrefSDLParser by setting the logging flags and adding any
   * log listeners to the parser.  The parser is started after initialization.
   *
   * @exception ServiceException if there is a problem starting the parser.
   **/
  void initializeParser(XrefSDLParser pParser)
    throws ServiceException
  {
    if (isLoggingDebug()) {
      logDebug("Initializing parser " + pParser.getClass().getName());
    }

    // The manager's current flags are copied here. Later changes reach the parser through the
    // overridden setLogging methods.
    pParser.setLoggingDebug(isLoggingDebug());
    pParser.setLoggingInfo(isLoggingInfo());
    pParser.setLoggingError(isLoggingError());
    pParser.setLoggingWarning(isLoggingWarning());

    // The parser is not part of the component hierarchy, so it does not pick up
    // the log listeners on its own.  The listeners that were added to the manager
    // are handed to the parser so it logs to the same places.
    LogListener[] logListeners = getLogListeners();
    // Listeners are added, not replaced. Each call adds this manager's listeners to whatever the
    // parser already holds, which for a shared default parser includes those added by other
    // managers or earlier starts. A listener the parser already holds is not added a second time.
    if (logListeners != null) {
      for (int i = 0; i < logListeners.length; i++) {
        pParser.removeLogListener(logListeners[i]);
        pParser.addLogListener(logListeners[i]);
      }
    }

    // The parser is not registered in nucleus, so it is started directly.
    ServiceEvent event = new ServiceEvent(this,pParser,getNucleus(),null);

    // The parser is started last, so messages it logs while starting already go to the manager's
    // listeners at the manager's levels.
    pParser.startService(event);
  }

  //-------------------------------------
  // reference target conversion methods
  //-------------------------------------

  /**
   * Return the converter with the given reference type from the available
   * converter map.  The XrefItem instances use this method to get the
   * ReferenceTargetConverter that will convert the value into an object.
   * The default reference types and converters are:
   * <br>1) timeRange: DateRangeConverter
   * <br>2) timeAbsolute: DateConverter
   * <br>3) creationDate: DateConverter
   * <br>4) lastModifiedDate: DateConverter
   *
   * @param pReferenceType the type of the converter to be returned.  This name
   * is associated with the REFERENCE_TYPE attribute of a REFERENCE_TARGET element.
   *
   * @return the ReferenceTargetConverter that will convert the type of object
   * specified by the reference.
   **/
  public ReferenceTargetConverter getConverter(String pReferenceType)
  {
    // This returns null for a reference type with no converter. It requires a started service,
    // because the map is built in doStartService.
    ReferenceTargetConverter ret = (ReferenceTargetConverter)mReferenceTargetConverterMap.get(pReferenceType);

    return ret;
  }
}
