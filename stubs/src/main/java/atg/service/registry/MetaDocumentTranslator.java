// Stand-in for the host's translator of a registry item's XML document to its descriptor.
package atg.service.registry;

import org.w3c.dom.Document;

public interface MetaDocumentTranslator extends Translator {
  Descriptor fromDocument(Document pDocument, String pPath) throws TranslationException;
}
