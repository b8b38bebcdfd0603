/*
 * Builds a ProcessDescriptor from the root element of an XML metadata document, using the document
 * path as its ID. Flags count as true only for the exact text "true"; the time attributes parse as
 * longs, with 0 when absent and -1 when unparseable.
 */
package atg.process.registry;

import atg.service.registry.Descriptor;
import atg.service.registry.MetaDocumentTranslator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//--------------------------------------------------------------------------------------------
/**
 * Process descriptor XML mapping.
 */

public class ProcessMetaTranslator implements MetaDocumentTranslator {

  //----------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/registry/ProcessMetaTranslator.java#2 $$Change: 651448 $";

  //----------------------------------
  public ProcessMetaTranslator() {}

  /**
   * Create a new descriptor from the given document. The root element
   * of the document contains the metadata.
   */

  public Descriptor fromDocument(Document pDocument, String pPath) {
    Element docElement = pDocument.getDocumentElement();
    String author = docElement.getAttribute("author");
    String lastModifiedBy = docElement.getAttribute("last-modified-by");
    // The match is case-sensitive, so "TRUE" yields false, and a missing attribute reads as an
    // empty string, which also yields false.
    boolean enabled = docElement.getAttribute("enabled").equals("true");
    // Readonly attribute is optional, default: false
    boolean readonly = docElement.getAttribute("readonly").equals("true");
    
    final String mt = docElement.getAttribute("modification-time");
    long modificationTime = 0L;
    // An absent attribute keeps 0, while a present non-numeric value such as "12a" ends at -1, so
    // the two cases stay distinguishable.
    if (mt.length() > 0) {
        try {
            modificationTime = Long.parseLong(mt);
        } catch (NumberFormatException ex) {
            modificationTime = -1L;
        }
    }

    final String ct = docElement.getAttribute("creation-time");
    long creationTime = 0L;
    if (ct.length() > 0) {
        try {
            creationTime = Long.parseLong(ct);
        } catch (NumberFormatException ex) {
            creationTime = -1L;
        }
    }

    // Author and last-modified-by pass through as read, so missing ones arrive as empty strings
    // rather than null.
    return new ProcessDescriptor(pPath, enabled, modificationTime, creationTime, author, lastModifiedBy, readonly);
  }
}
