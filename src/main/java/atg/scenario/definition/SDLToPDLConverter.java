package atg.scenario.definition;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.definition.PDLErrorHandler;
import atg.process.definition.PDLParseException;
import atg.service.dynamo.LangLicense;
import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToolsFactory;
import atg.xml.tools.XSLProcessor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Turns an SDL document into a PDL document with an XSL stylesheet. The processor and the compiled
 * stylesheet are created on first use and cached per instance.
 */
public class SDLToPDLConverter {

    //-----------------------------------------------
    // property : CLASS_VERSION
    //-----------------------------------------------

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/definition/SDLToPDLConverter.java#2 $$Change: 651448 $";

    /**
     * The name of the resource file from which to get resources.
     */
    final static String MY_RESOURCE_NAME =
	"atg.scenario.ScenarioResources";
    /**
     * The resource bundle to get resources from.
     */
    private static ResourceBundle sResourceBundle =
	ResourceBundle.getBundle(MY_RESOURCE_NAME,
				 LangLicense.getLicensedDefault());

    final static String SDL_TO_PDL_STYLESHEET_URL =
 	"dynamosystemresource:/atg/scenario/definition/sdlToPdl.xsl";
    /**
     * Relative references inside the stylesheet resolve against this base URI.
     */
    final static String SDL_TO_PDL_STYLESHEET_BASE_URI =
 	"dynamosystemresource:/atg/scenario/definition/sdl.dtd";
    /**
     * Compared with the doctype name, not with the root element. This must stay equal to
     * SDLConstants.TAG_SCENARIO.
     */
    final static String SDL_DOCUMENT_TYPE = "scenario";



    //-------------------------------------
    // member variables
    //-------------------------------------

    XMLToolsFactory mXMLToolsFactory = DefaultXMLToolsFactory.getInstance();

    //-----------------------------------------------
    // property : XMLToolsFactory
    //-----------------------------------------------

    public XMLToolsFactory getXMLToolsFactory() {
	return mXMLToolsFactory;
    }


    /**
     * Set this before the first conversion. The processor is created from whatever factory is
     * current at that time, and later changes do not replace it.
     */
    public void setXMLToolsFactory(XMLToolsFactory pXMLToolsFactory) {
	mXMLToolsFactory = pXMLToolsFactory;
    }


    //-----------------------------------------------
    // property : XSLProcessor
    //-----------------------------------------------

    XSLProcessor mXSLProcessor;

    XSLProcessor getXSLProcessor() {
	if (mXSLProcessor == null) {
	    mXSLProcessor = getXMLToolsFactory().createXSLProcessor();
	}
	return mXSLProcessor;
    }


    //-----------------------------------------------
    // property : SDLToPDLStylesheet
    //-----------------------------------------------

    Object mSDLToPDLStylesheet;

    Object getSDLToPDLStylesheet() throws ProcessException {
	if (mSDLToPDLStylesheet == null) {
	    // MalformedURLException is a subclass of IOException, so its catch must stay first to keep
	    // its own message. If compiling fails, the field stays null and the next call retries.
	    try {

		InputSource stylesheetInputSource =
		    (new XMLFileEntityResolver()).resolveEntity(null, SDL_TO_PDL_STYLESHEET_URL);
		mSDLToPDLStylesheet =
		    getXSLProcessor().compileStylesheet(stylesheetInputSource, SDL_TO_PDL_STYLESHEET_BASE_URI);
	    } catch (MalformedURLException e) {
		Object [] args = {SDL_TO_PDL_STYLESHEET_URL};
		throw new ProcessException(
					   ResourceUtils.getMsgResource ("sdlParserInvalidStylesheetURL", MY_RESOURCE_NAME, sResourceBundle, args),
					   e);
	    } catch (IOException e) {
		Object [] args = {SDL_TO_PDL_STYLESHEET_URL};
		throw new ProcessException(
					   ResourceUtils.getMsgResource ("sdlParserCantReadStylesheetURL", MY_RESOURCE_NAME, sResourceBundle, args),
					   e);
	    } catch (Exception e) {
		Object [] args = {SDL_TO_PDL_STYLESHEET_URL};
		throw new ProcessException(
					   ResourceUtils.getMsgResource ("sdlParserCantCompileStylesheet", MY_RESOURCE_NAME, sResourceBundle, args),
					   e);
	    }
	}
	return mSDLToPDLStylesheet;
    }


    //-----------------------------------------------
    // method : isSDLDocument
    //-----------------------------------------------

    /**
     * Determine if the document is an SDL document.
     * @param pDocument the XML document tree
     * @return true, if it is an SDL document
     */
    public static boolean isSDLDocument(Document pDocument) {
	return pDocument.getDoctype() != null && pDocument.getDoctype().getName().equals(SDL_DOCUMENT_TYPE);
    }


    //-----------------------------------------------
    // method : convert
    //-----------------------------------------------

    /**
     * Use XSL stylesheet to process and validate the SDL document and
     * create a valid PDL document.
     * @param pSDLDocument the SDL document as an XML tree
     * @param pProcessName the name of the process being parsed (used for logging)
     * @return the PDL document as an XML tree
     */
    public Document convert(Document pSDLDocument, String pProcessName)
	throws ProcessException {
	Document pdlDocument;

	// Collects the errors raised during the transform. The process name is used only in messages.
	PDLErrorHandler errorListener = new PDLErrorHandler(pProcessName);
	try {
	    // Stylesheet loading happens inside this try. Its ProcessException is caught below and
	    // wrapped a second time.
	    pdlDocument =
		getXSLProcessor().process(pSDLDocument,
					  getSDLToPDLStylesheet(),
					  null,
					  errorListener);
	} catch (Exception e) {
	    Object [] args = {SDL_TO_PDL_STYLESHEET_URL, pProcessName};
	    throw new ProcessException(
				       ResourceUtils.getMsgResource ("sdlParserXSLProcessException", MY_RESOURCE_NAME, sResourceBundle, args),
				       e);

	}

	// Report any errors found by this stylesheet
	if (errorListener.getHasErrors()) {
	    // Only the first error is attached. Any reported error fails the conversion, even though
	    // the transform returned a document.
	    Exception e = errorListener.getFirstError();
	    Object [] args = {SDL_TO_PDL_STYLESHEET_URL, pProcessName};
	    throw new PDLParseException(
					ResourceUtils.getMsgResource ("sdlParserHasXSLProcessErrors", MY_RESOURCE_NAME, sResourceBundle, args),
					e);
	}

	return pdlDocument;
    }


}
