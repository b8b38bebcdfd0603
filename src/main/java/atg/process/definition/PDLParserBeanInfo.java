/*
 * Describes the PDLParser class to JavaBeans introspection by building its bean, event-set, method
 * and property descriptors. Each is built on first request and cached in a static field shared by
 * every instance of this class. Each public getter checks its field and, when it is null, runs the
 * matching generate method. That method gets the shared instance and loads the resource bundle,
 * builds descriptors one by one into a ConcurrentHashMap, and passes the map to a superclass merge
 * method whose result becomes the cached array. A descriptor that cannot be built is printed to
 * standard error and left out, while the others are still collected. The setters write the same
 * static fields, so a value set through any instance, null included, is seen by all of them.
 */
package atg.process.definition;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean information for PDLParser bean
 */
public class PDLParserBeanInfo extends GeneratedBeanInfo {

	/**Field version
	 */
	public static String beanInfoGeneratorVersion="$Id$";


	/**
	 * Shared instance created on first use by getPDLParserBeanInfo. The generate methods pass this
	 * instance, not the current one, to the setter and merge calls. Because the descriptor setters
	 * write static fields, the data lands in the same place whichever instance is used.
	 */
	static PDLParserBeanInfo mBeanInfo=null;
	/**
	 * Cached bean descriptor for PDLParser. Null means it has not been built yet, and the next
	 * getBeanDescriptor call builds it. Because the field is static, one value serves every
	 * instance.
	 */
	static BeanDescriptor beanDescriptor=null;
	/**
	 * Cached event-set descriptors. No event set is declared for PDLParser here, so this holds
	 * only what the superclass merge returns. Null triggers generation on the next
	 * getEventSetDescriptors call.
	 */
	static EventSetDescriptor[] eventSetDescriptors=null;
	/**
	 * Holds the array returned by mergeSuperclassMethodBeanInfos, not the map that
	 * generateMethodDescriptorData fills. Null triggers a full rebuild of every method entry on
	 * the next request.
	 */
	static MethodDescriptor[] methodDescriptors=null;
	/**
	 * Holds the array returned by mergeSuperclassPropertyBeanInfos for PDLParser. Null triggers a
	 * rebuild on the next getPropertyDescriptors call.
	 */
	static PropertyDescriptor[] propertyDescriptors=null;
	/**
	 * Bundle that supplies the parameter short descriptions. The getString calls in
	 * generateMethodDescriptorData read this field directly, so it must already be loaded by
	 * _initResourceBundle when they run.
	 */
	static ResourceBundle mResourceBundle=null;

	/**
	 * _initResourceBundle method
	 */
	private static synchronized ResourceBundle _initResourceBundle() {
		// The method is static synchronized, so only one thread at a time runs this check and
		// assignment. The bundle is therefore fetched once and then reused.
		if (mResourceBundle == null) {
			// ResourceBundle.getBundle throws MissingResourceException when no bundle with this
			// base name can be found. Nothing here catches it, so it propagates out of
			// getPDLParserBeanInfo and out of the generate method that called it, before any
			// descriptor is built.
			mResourceBundle = ResourceBundle.getBundle("atg.process.definition.DefinitionBeanInfoResources");
		}
		// Callers in this class ignore the return value and read mResourceBundle directly. Calling
		// the method is what matters, because the call loads the field.
		return mResourceBundle;
	}

	/**
	 * default constructor
	 */
	public PDLParserBeanInfo() {
	}

	/**
	 * getPDLParserBeanInfo method
	 */
	private PDLParserBeanInfo getPDLParserBeanInfo() {
		// Runs first on every generate path so the bundle is loaded before any descriptor work
		// starts. generateMethodDescriptorData depends on this, because its getString calls do not
		// load the bundle themselves.
		_initResourceBundle();
		// Creates the shared instance on the first call; later calls return the same object.
		// Constructing it runs only the empty constructor, so no descriptor data is produced here.
		if (mBeanInfo == null) {
			mBeanInfo = new PDLParserBeanInfo();
		}
		return mBeanInfo;
	}

	/**
	 * generateBeanDescriptorData method
	 */
	private void generateBeanDescriptorData() {
		// Going through the shared instance ends in the same place as using this one:
		// setBeanDescriptor on it writes the static beanDescriptor field that is assigned just
		// below.
		PDLParserBeanInfo info=getPDLParserBeanInfo();

		// The descriptor names PDLParser itself, not this BeanInfo class, as its bean class. Tools
		// match these results to PDLParser through that class.
		beanDescriptor=new BeanDescriptor(atg.process.definition.PDLParser.class);
		// Neither expert nor hidden, so tools that show only the normal, non-expert view still
		// list PDLParser.
		beanDescriptor.setExpert(false);
		beanDescriptor.setHidden(false);

		// The setter stores the same descriptor into the static field already assigned two lines
		// above. The field therefore holds it before the superclass merge runs.
		info.setBeanDescriptor(beanDescriptor);

		// Merge information from superclasses
		mergeSuperclassAttributeBeanInfos(atg.process.definition.PDLParser.class,info);
	}

	/**
	 * generateEventSetDescriptorData method
	 */
	private void generateEventSetDescriptorData() {
		// Fetching the shared instance also loads the resource bundle, keeping the same start-up
		// order as the other generate methods.
		PDLParserBeanInfo info=getPDLParserBeanInfo();
		// Stays empty because no event set is added for PDLParser in this class. The resulting
		// array comes entirely from what the superclass merge returns for PDLParser.class with an
		// empty map.
		ConcurrentHashMap map=new ConcurrentHashMap();

		// Merge information from superclasses
		eventSetDescriptors=mergeSuperclassEventSetBeanInfos(atg.process.definition.PDLParser.class,info,map);
	}

	/**
	 * generateMethodDescriptorData method
	 */
	private void generateMethodDescriptorData() {
		// Must stay first. Besides returning the shared instance, it loads mResourceBundle, which
		// the short-description lookups further down read directly. If this line moved below them,
		// each getString would throw a NullPointerException; the per-block catch would report it,
		// and those descriptors would be dropped.
		PDLParserBeanInfo info=getPDLParserBeanInfo();
		// Collects descriptors keyed by the string methodSignature returns for each reflected
		// Method. A later put with an equal key replaces the earlier entry, so two overloads with
		// the same name are both kept only if their keys differ.
		ConcurrentHashMap map=new ConcurrentHashMap();
		// Reused by every block below. Blocks that describe parameters assign a fresh array before
		// building, and no-argument blocks use the one-argument MethodDescriptor constructor, so
		// an array left over from a previous block is never attached to another method.
		ParameterDescriptor paramDescriptors[] = null;
		// Also reused across blocks. The put in each block comes after the constructor inside the
		// same try, so if construction fails, the descriptor from the previous block is not stored
		// a second time.
		MethodDescriptor methodDescriptor = null;

		
		// getXMLToolsFactory method
		try {
			// A null parameter-type array selects the no-argument getter. The fourth argument is
			// null here; only the property descriptors further down give it a return-type name.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getXMLToolsFactory",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			// The key is derived from the Method the new descriptor wraps, so each map entry and
			// its descriptor always refer to the same reflected method.
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			// Catching Throwable keeps one unresolvable method, such as a name or parameter list
			// PDLParser does not declare, from stopping the rest. The error and stack trace go to
			// standard error, and this entry is simply absent from the map handed to the merge.
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getXMLToolsFactory:");
			t.printStackTrace();
		}
		// setXMLToolsFactory method
		try {
			// One ParameterDescriptor per parameter, in declaration order. Index 0 names the
			// single XMLToolsFactory argument; the name only labels the parameter and takes no
			// part in the method lookup.
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pXMLToolsFactory");
			// Parameter types are given as fully qualified class names. Reflection resolves them
			// against PDLParser's declared setter, so the list must match that declaration exactly
			// or the block fails and is skipped.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setXMLToolsFactory",new String[] {"atg.xml.tools.XMLToolsFactory"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			// Registered hidden while its getter above is visible. The same pair of accessors is
			// exposed again as the XMLToolsFactory property in generatePropertyDescriptorData.
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setXMLToolsFactory:");
			t.printStackTrace();
		}
		// getProcessManager method
		try {
			// No-argument getter, visible. Its return type is named only in the processManager
			// property descriptor, not here.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getProcessManager",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getProcessManager:");
			t.printStackTrace();
		}
		// setProcessManager method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pProcessManager");
			// Looked up with atg.process.ProcessManagerService, the same type the processManager
			// property names for its getter's return and its setter's argument.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setProcessManager",new String[] {"atg.process.ProcessManagerService"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setProcessManager:");
			t.printStackTrace();
		}
		// getFilterMap method
		try {
			// Visible getter paired with a hidden setter, following the pattern used for most
			// accessor pairs in this method.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getFilterMap",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getFilterMap:");
			t.printStackTrace();
		}
		// setFilterMap method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pFilterMap");
			// setFilterMap, setSubjectExpressionMap and setContextPropertyMap are looked up with
			// java.util.Properties, while the other map setters use java.util.Map. Each list must
			// match PDLParser's declared parameter type for its block to succeed.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setFilterMap",new String[] {"java.util.Properties"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setFilterMap:");
			t.printStackTrace();
		}
		// isTrimTextContents method
		try {
			// The boolean getter uses the is prefix, so it is looked up as isTrimTextContents with
			// no parameters. In this pair the getter is registered hidden and the setter visible.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "isTrimTextContents",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.isTrimTextContents:");
			t.printStackTrace();
		}
		// setTrimTextContents method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pTrimTextContents");
			// The type is written as the primitive name boolean, which reflection distinguishes
			// from java.lang.Boolean.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setTrimTextContents",new String[] {"boolean"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setTrimTextContents:");
			t.printStackTrace();
		}
		// getFilterClassMap method
		try {
			// Getter for the Map-typed filterClassMap, visible like most getters here.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getFilterClassMap",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getFilterClassMap:");
			t.printStackTrace();
		}
		// setFilterClassMap method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pFilterClassMap");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setFilterClassMap",new String[] {"java.util.Map"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setFilterClassMap:");
			t.printStackTrace();
		}
		// getFilterConfigurationMap method
		try {
			// One of two getters registered hidden, the other being isTrimTextContents. It is also
			// the only method descriptor given an extra named attribute.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getFilterConfigurationMap",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			// FeatureDescriptor.setValue attaches a named attribute "portable" with the string
			// value "false". The filterConfigurationMap property descriptor gets the same
			// attribute, and readers fetch it with getValue("portable").
			methodDescriptor.setValue("portable","false");
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getFilterConfigurationMap:");
			t.printStackTrace();
		}
		// setFilterConfigurationMap method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pFilterConfigurationMap");
			// Map-typed setter, hidden like its getter, so neither accessor of this pair is
			// visible among the method descriptors.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setFilterConfigurationMap",new String[] {"java.util.Map"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setFilterConfigurationMap:");
			t.printStackTrace();
		}
		// getActionClassMap method
		try {
			// Visible getter for the Map-typed actionClassMap.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getActionClassMap",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getActionClassMap:");
			t.printStackTrace();
		}
		// setActionClassMap method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pActionClassMap");
			// Same lookup shape as the other Map-typed setters: one java.util.Map parameter named
			// pActionClassMap, registered hidden.
			methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setActionClassMap",new String[] {"java.util.Map"}, null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setActionClassMap:");
			t.printStackTrace();
		}
		// getActionTerminalMap method
		try {
			// Visible getter for actionTerminalMap, paired with a hidden setter below.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getActionTerminalMap",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getActionTerminalMap:");
			t.printStackTrace();
		}
		// setActionTerminalMap method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pActionTerminalMap");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setActionTerminalMap",new String[] {"java.util.Map"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setActionTerminalMap:");
			t.printStackTrace();
		}
		// getEventScopeMap method
		try {
			// Visible getter for eventScopeMap.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getEventScopeMap",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getEventScopeMap:");
			t.printStackTrace();
		}
		// setEventScopeMap method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pEventScopeMap");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setEventScopeMap",new String[] {"java.util.Map"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setEventScopeMap:");
			t.printStackTrace();
		}
		// getSubjectExpressionMap method
		try {
			// Visible getter for subjectExpressionMap. Its setter below takes
			// java.util.Properties, not java.util.Map.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getSubjectExpressionMap",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getSubjectExpressionMap:");
			t.printStackTrace();
		}
		// setSubjectExpressionMap method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pSubjectExpressionMap");
			// Looked up with java.util.Properties, matching the type the subjectExpressionMap
			// property uses for its getter and setter.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setSubjectExpressionMap",new String[] {"java.util.Properties"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setSubjectExpressionMap:");
			t.printStackTrace();
		}
		// getContextPropertyMap method
		try {
			// Last getter in the accessor pairs; the contextPropertyMap property below uses
			// java.util.Properties for it.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getContextPropertyMap",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getContextPropertyMap:");
			t.printStackTrace();
		}
		// setContextPropertyMap method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pContextPropertyMap");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "setContextPropertyMap",new String[] {"java.util.Properties"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.setContextPropertyMap:");
			t.printStackTrace();
		}
		// parse method
		try {
			// First parse overload, taking a File. The next block registers parse(InputStream,
			// String) under the same method name, and both stay in the map only while
			// methodSignature gives the two parameter lists different keys.
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pPDLFile");
			// Every method registered from here to the end of the method is marked hidden.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "parse",new String[] {"java.io.File"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.parse:");
			t.printStackTrace();
		}
		// parse method
		try {
			// Two parameter descriptors for two parameters. Only the second, pProcessName, gets a
			// short description.
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pInputStream");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pProcessName");
			// Looks the description up in the bundle loaded through getPDLParserBeanInfo. A
			// missing key makes getString throw MissingResourceException. The catch below reports
			// it, and only this parse overload is left out.
			paramDescriptors[1].setShortDescription(mResourceBundle.getString("PDLParser.parse(pInputStream,pProcessName).param1.shortDescription"));
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "parse",new String[] {"java.io.InputStream","java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.parse:");
			t.printStackTrace();
		}
		// parseProcessTagOnly method
		try {
			// Same parameter types as parse(InputStream, String) but a different method name, so
			// it gets its own map entry regardless of the overloads above.
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pInputStream");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pProcessName");
			// Uses a separate bundle key, so a missing key affects only this method's descriptor.
			paramDescriptors[1].setShortDescription(mResourceBundle.getString("PDLParser.parseProcessTagOnly.param1.shortDescription"));
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "parseProcessTagOnly",new String[] {"java.io.InputStream","java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.parseProcessTagOnly:");
			t.printStackTrace();
		}
		// parseToDOM method
		try {
			// Three parameters. Indexes count from zero, so keys ending param1 and param2 describe
			// pProcessName and pValidate, while pInputStream at index 0 has no description.
			paramDescriptors=new ParameterDescriptor[3];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pInputStream");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pProcessName");
			paramDescriptors[1].setShortDescription(mResourceBundle.getString("PDLParser.parseToDOM.param1.shortDescription"));			
			paramDescriptors[2] = new ParameterDescriptor();
			paramDescriptors[2].setName("pValidate");
			paramDescriptors[2].setShortDescription(mResourceBundle.getString("PDLParser.parseToDOM.param2.shortDescription"));
			// Mixes reference and primitive types: the third entry is the primitive boolean that
			// the pValidate parameter describes.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "parseToDOM",new String[] {"java.io.InputStream","java.lang.String","boolean"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.parseToDOM:");
			t.printStackTrace();
		}
		// getChildElements method
		try {
			// First getChildElements overload, taking a single String tag name.
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pElement");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pTagName");
			// Registered under the same name as the next block; the two are told apart only by the
			// String versus String[] second parameter.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getChildElements",new String[] {"org.w3c.dom.Element","java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getChildElements:");
			t.printStackTrace();
		}
		// getChildElements method
		try {
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pElement");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pTagNames");
			// The array type is written as the element class name followed by brackets,
			// java.lang.String[].
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getChildElements",new String[] {"org.w3c.dom.Element","java.lang.String[]"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getChildElements:");
			t.printStackTrace();
		}
		// getFirstChildElement method
		try {
			// getFirstChildElement repeats the pattern of getChildElements: a single-name form
			// here and an array form in the next block.
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pElement");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pTagName");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getFirstChildElement",new String[] {"org.w3c.dom.Element","java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getFirstChildElement:");
			t.printStackTrace();
		}
		// getFirstChildElement method
		try {
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pElement");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pTagNames");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getFirstChildElement",new String[] {"org.w3c.dom.Element","java.lang.String[]"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getFirstChildElement:");
			t.printStackTrace();
		}
		// getElementContents method
		try {
			// getElementContents and getNonEmptyElementContents both take one Element parameter.
			// Their different names give them separate entries.
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pElement");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getElementContents",new String[] {"org.w3c.dom.Element"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getElementContents:");
			t.printStackTrace();
		}
		// getNonEmptyElementContents method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pElement");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getNonEmptyElementContents",new String[] {"org.w3c.dom.Element"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getNonEmptyElementContents:");
			t.printStackTrace();
		}
		// getContextPropertyName method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pClass");
			// The parameter type is java.lang.Class itself, written with its full package name
			// like every other type in these lists.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "getContextPropertyName",new String[] {"java.lang.Class"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.getContextPropertyName:");
			t.printStackTrace();
		}
		// loadExpressionFilterClass method
		try {
			// The four load methods that follow all take two String parameters. Each is given its
			// own pair of parameter names in declaration order.
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pOperator");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pFilterClassName");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "loadExpressionFilterClass",new String[] {"java.lang.String","java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.loadExpressionFilterClass:");
			t.printStackTrace();
		}
		// loadActionClass method
		try {
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pActionName");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pActionClassName");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "loadActionClass",new String[] {"java.lang.String","java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.loadActionClass:");
			t.printStackTrace();
		}
		// loadSubjectExpressionClass method
		try {
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pPropertyType");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pSubjectExpressionClassName");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "loadSubjectExpressionClass",new String[] {"java.lang.String","java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.loadSubjectExpressionClass:");
			t.printStackTrace();
		}
		// loadContextVariableClass method
		try {
			paramDescriptors=new ParameterDescriptor[2];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pVariablePropertyName");
			paramDescriptors[1] = new ParameterDescriptor();
			paramDescriptors[1].setName("pVariableClassName");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "loadContextVariableClass",new String[] {"java.lang.String","java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.loadContextVariableClass:");
			t.printStackTrace();
		}
		// isActionTerminal method
		try {
			// Single String parameter; no description is attached, unlike isEventGlobal below.
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pActionName");
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "isActionTerminal",new String[] {"java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.isActionTerminal:");
			t.printStackTrace();
		}
		// isEventGlobal method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pEventType");
			// The only parameter at index 0 that receives a description, using a key ending
			// param0. A missing key drops the isEventGlobal entry.
			paramDescriptors[0].setShortDescription(mResourceBundle.getString("PDLParser.isEventGlobal.param0.shortDescription"));
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "isEventGlobal",new String[] {"java.lang.String"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.isEventGlobal:");
			t.printStackTrace();
		}
		// doStartService method
		try {
			// No-argument method, registered hidden like the other methods that follow parse.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "doStartService",null,null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.doStartService:");
			t.printStackTrace();
		}
		// main method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pArgs");
			// The single parameter type is java.lang.String[].
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "main",new String[] {"java.lang.String[]"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.main:");
			t.printStackTrace();
		}
		// parseTest method
		try {
			paramDescriptors=new ParameterDescriptor[1];
			paramDescriptors[0] = new ParameterDescriptor();
			paramDescriptors[0].setName("pFile");
			// Last method entry. The merge below receives the map holding whichever blocks above
			// succeeded, and none of the failed ones.
			methodDescriptor=new MethodDescriptor(methodReferenceFor(atg.process.definition.PDLParser.class, "parseTest",new String[] {"java.io.File"},null),paramDescriptors);
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			map.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);
		} catch (Throwable t) {
			System.err.println("Error adding method descriptor atg.process.definition.PDLParser.parseTest:");
			t.printStackTrace();
		}
		// Merge information from superclasses
		methodDescriptors=mergeSuperclassMethodBeanInfos(atg.process.definition.PDLParser.class,info,map);
	}

	/**
	 * generatePropertyDescriptorData method
	 */
	private void generatePropertyDescriptorData() {
		// Same start as the other generate methods. Here it matters for the shared instance passed
		// to the merge, since no property lookup reads the bundle.
		PDLParserBeanInfo info=getPDLParserBeanInfo();
		// Keyed by property name. A second descriptor with a name already present would replace
		// the first.
		ConcurrentHashMap map=new ConcurrentHashMap();

		// Reused for each property. Every block assigns it before use, and a failed constructor
		// leaves the put in that block unreached.
		PropertyDescriptor descriptor=null;
		// filterMap property
		try {
			// PropertyDescriptor(name, readMethod, writeMethod) receives both reflected accessors.
			// Unlike the method descriptors above, the lookups here pass return-type names:
			// java.util.Properties for the getter and void for the setter.
			descriptor=new PropertyDescriptor("filterMap",methodReferenceFor(atg.process.definition.PDLParser.class, "getFilterMap",null,"java.util.Properties"),methodReferenceFor(atg.process.definition.PDLParser.class, "setFilterMap",new String[] {"java.util.Properties"},"void"));
			// Marked neither bound nor constrained, so tools are told that setting this property
			// fires no PropertyChange or VetoableChange events.
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			// No editor class is attached to the descriptor, so tools fall back on their own
			// editor lookup for the property's type.
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			// getName returns the name passed to the constructor, "filterMap" here, so that string
			// becomes the map key.
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.filterMap:");
			t.printStackTrace();
		}
		// trimTextContents property
		try {
			// The property is read through isTrimTextContents with return type boolean. The
			// property name trimTextContents is given separately and does not include the is
			// prefix.
			descriptor=new PropertyDescriptor("trimTextContents",methodReferenceFor(atg.process.definition.PDLParser.class, "isTrimTextContents",null,"boolean"),methodReferenceFor(atg.process.definition.PDLParser.class, "setTrimTextContents",new String[] {"boolean"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.trimTextContents:");
			t.printStackTrace();
		}
		// contextPropertyMap property
		try {
			// Like filterMap, contextPropertyMap uses java.util.Properties for both the getter
			// return and the setter argument.
			descriptor=new PropertyDescriptor("contextPropertyMap",methodReferenceFor(atg.process.definition.PDLParser.class, "getContextPropertyMap",null,"java.util.Properties"),methodReferenceFor(atg.process.definition.PDLParser.class, "setContextPropertyMap",new String[] {"java.util.Properties"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.contextPropertyMap:");
			t.printStackTrace();
		}
		// processManager property
		try {
			// Both accessors are matched against atg.process.ProcessManagerService, the same type
			// used in the method descriptors above.
			descriptor=new PropertyDescriptor("processManager",methodReferenceFor(atg.process.definition.PDLParser.class, "getProcessManager",null,"atg.process.ProcessManagerService"),methodReferenceFor(atg.process.definition.PDLParser.class, "setProcessManager",new String[] {"atg.process.ProcessManagerService"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.processManager:");
			t.printStackTrace();
		}
		// XMLToolsFactory property
		try {
			// The name is kept exactly as passed, with the capital X, so both the map key and the
			// name tools display are "XMLToolsFactory".
			descriptor=new PropertyDescriptor("XMLToolsFactory",methodReferenceFor(atg.process.definition.PDLParser.class, "getXMLToolsFactory",null,"atg.xml.tools.XMLToolsFactory"),methodReferenceFor(atg.process.definition.PDLParser.class, "setXMLToolsFactory",new String[] {"atg.xml.tools.XMLToolsFactory"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.XMLToolsFactory:");
			t.printStackTrace();
		}
		// filterClassMap property
		try {
			// Map-typed property: the getter must return java.util.Map and the setter must take
			// one.
			descriptor=new PropertyDescriptor("filterClassMap",methodReferenceFor(atg.process.definition.PDLParser.class, "getFilterClassMap",null,"java.util.Map"),methodReferenceFor(atg.process.definition.PDLParser.class, "setFilterClassMap",new String[] {"java.util.Map"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.filterClassMap:");
			t.printStackTrace();
		}
		// actionTerminalMap property
		try {
			// Another Map-typed property, visible like every property here except
			// filterConfigurationMap.
			descriptor=new PropertyDescriptor("actionTerminalMap",methodReferenceFor(atg.process.definition.PDLParser.class, "getActionTerminalMap",null,"java.util.Map"),methodReferenceFor(atg.process.definition.PDLParser.class, "setActionTerminalMap",new String[] {"java.util.Map"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.actionTerminalMap:");
			t.printStackTrace();
		}
		// actionClassMap property
		try {
			// Same shape as the other Map-typed properties; a failure is reported under the
			// actionClassMap name in the catch below.
			descriptor=new PropertyDescriptor("actionClassMap",methodReferenceFor(atg.process.definition.PDLParser.class, "getActionClassMap",null,"java.util.Map"),methodReferenceFor(atg.process.definition.PDLParser.class, "setActionClassMap",new String[] {"java.util.Map"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.actionClassMap:");
			t.printStackTrace();
		}
		// subjectExpressionMap property
		try {
			// Uses java.util.Properties, matching the setter lookup in the method descriptor
			// section.
			descriptor=new PropertyDescriptor("subjectExpressionMap",methodReferenceFor(atg.process.definition.PDLParser.class, "getSubjectExpressionMap",null,"java.util.Properties"),methodReferenceFor(atg.process.definition.PDLParser.class, "setSubjectExpressionMap",new String[] {"java.util.Properties"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.subjectExpressionMap:");
			t.printStackTrace();
		}
		// filterConfigurationMap property
		try {
			// The only property descriptor marked hidden, matching its two accessors, which are
			// both hidden in the method descriptors.
			descriptor=new PropertyDescriptor("filterConfigurationMap",methodReferenceFor(atg.process.definition.PDLParser.class, "getFilterConfigurationMap",null,"java.util.Map"),methodReferenceFor(atg.process.definition.PDLParser.class, "setFilterConfigurationMap",new String[] {"java.util.Map"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(true);
			// The same "portable" attribute with value "false" that getFilterConfigurationMap's
			// method descriptor carries. getValue("portable") on either descriptor returns it.
			descriptor.setValue("portable","false");
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.filterConfigurationMap:");
			t.printStackTrace();
		}
		// eventScopeMap property
		try {
			// Last property entry before the merge.
			descriptor=new PropertyDescriptor("eventScopeMap",methodReferenceFor(atg.process.definition.PDLParser.class, "getEventScopeMap",null,"java.util.Map"),methodReferenceFor(atg.process.definition.PDLParser.class, "setEventScopeMap",new String[] {"java.util.Map"},"void"));
			descriptor.setBound(false);
			descriptor.setConstrained(false);
			descriptor.setPropertyEditorClass(null); // If needed, set PROPERTY_EDITOR_CLASS
			descriptor.setExpert(false);
			descriptor.setHidden(false);
			map.put(descriptor.getName(),descriptor);
		} catch (Throwable t) {
			System.err.println("Error adding property descriptor atg.process.definition.PDLParser.eventScopeMap:");
			t.printStackTrace();
		}
		// Merge information from superclasses
		propertyDescriptors=mergeSuperclassPropertyBeanInfos(atg.process.definition.PDLParser.class,info,map);
	}

	/**
	 * getBeanDescriptor method
	 */
	@Override public	BeanDescriptor getBeanDescriptor() {
		// Generate data if we don't have any yet
		if (beanDescriptor == null) {
			// The first call that finds the field null builds and stores the descriptor; later
			// calls return the cached one without rebuilding.
			generateBeanDescriptorData();
		}
		// generateBeanDescriptorData has no try block, so a failure inside it, such as a missing
		// bundle, reaches the caller instead of returning null quietly.
		return beanDescriptor;
	}

	/**
	 * setBeanDescriptor method
	 */
	@Override public 	void setBeanDescriptor(BeanDescriptor pBeanDescriptor) {
		// Writes the static field, replacing the cached descriptor for every instance. Passing
		// null makes the next getBeanDescriptor call build it again.
		beanDescriptor=pBeanDescriptor;
	}

	/**
	 * getEventSetDescriptors method
	 */
	@Override public	EventSetDescriptor[] getEventSetDescriptors() {

		// Generate data if we don't have any yet
		if (eventSetDescriptors == null) {
			// Builds from an empty local map, so the cached array is exactly what the superclass
			// merge returns for PDLParser.
			generateEventSetDescriptorData();
		}

		// Once set, this array is returned unchanged until setEventSetDescriptors replaces it.
		return eventSetDescriptors;
	}

	/**
	 * setEventSetDescriptors method
	 */
	@Override public	void setEventSetDescriptors(EventSetDescriptor[] pEventSetDescriptors) {
		// Static write. Setting null forces regeneration on the next getEventSetDescriptors call.
		eventSetDescriptors=pEventSetDescriptors;
	}

	/**
	 * getMethodDescriptors method
	 */
	@Override public 	MethodDescriptor[] getMethodDescriptors() {

		// Generate data if we don't have any yet
		if (methodDescriptors == null) {
			// For example, after setMethodDescriptors(null) this branch runs again. It rebuilds
			// every method entry and prints the errors again for any that still fail.
			generateMethodDescriptorData();
		}

		// Methods whose block failed never reached map.put, so they are absent from the map the
		// merge received rather than present as empty entries.
		return methodDescriptors;
	}

	/**
	 * setMethodDescriptors method
	 */
	@Override public 	void setMethodDescriptors(MethodDescriptor[] pMethodDescriptors) {
		// Static write, shared by all instances. A non-null array set before the first
		// getMethodDescriptors call means generation never runs.
		methodDescriptors=pMethodDescriptors;
	}

	/**
	 * getPropertyDescriptors method
	 */
	@Override public 	PropertyDescriptor[] getPropertyDescriptors() {

		// Generate data if we don't have any yet
		if (propertyDescriptors == null) {
			// Only this path builds the property map. Later calls return the cached array until
			// setPropertyDescriptors changes it.
			generatePropertyDescriptorData();
		}

		// Reflects the eleven properties attempted above, minus any whose block failed, as
		// combined by the superclass merge.
		return propertyDescriptors;
	}

	/**
	 * setPropertyDescriptors method
	 */
	@Override public 	void setPropertyDescriptors(PropertyDescriptor[] pPropertyDescriptors) {
		// Static write. Passing null makes the next getPropertyDescriptors call rebuild the
		// properties from scratch.
		propertyDescriptors=pPropertyDescriptors;
	}
}
