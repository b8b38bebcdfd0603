/*
 * Parses a byte array of XML into a DOM using the inherited XML tools factory. If the document's
 * doctype marks it as a scenario document, it converts that document into a process document
 * through one static converter shared by every instance. Any failure is wrapped in a
 * ProcessAPIException.
 */
package atg.scenario.api;

import atg.process.api.ProcessAPIException;
import atg.process.api.ProcessDefinitionParser;
import atg.scenario.definition.SDLToPDLConverter;
import atg.xml.tools.XMLToDOMParser;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;

public class ScenarioDefinitionParser extends ProcessDefinitionParser {
  //-------------------------------------
  // constants
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/api/ScenarioDefinitionParser.java#2 $$Change: 651448 $";

  static SDLToPDLConverter sConverter;

  static {
    sConverter = new SDLToPDLConverter();
    // The converter is given the same tools factory as the parser, so its XSL processor comes from
    // that factory.
    sConverter.setXMLToolsFactory(ScenarioDefinitionParser.sToolsFactory);
  }

  public Document parseDefinitionByteArray(byte[] pXML)
      throws ProcessAPIException {

    // create a DOM and parse it
    XMLToDOMParser parser = sToolsFactory.createXMLToDOMParser();
    ByteArrayInputStream is = new ByteArrayInputStream(pXML);

    try {
      Document doc = parser.parse(is, false, null);
      if (!(SDLToPDLConverter.isSDLDocument(doc))) {
        return doc;
      }
      // A null process name is passed, so conversion error messages carry no process name.
      return sConverter.convert(doc, null);
    }
    catch (Exception exc) {
      throw new ProcessAPIException(exc);
    }

  }

}
