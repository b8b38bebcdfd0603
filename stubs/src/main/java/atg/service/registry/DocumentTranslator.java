// Stand-in for the host's translator between a registry item's XML document and an object.
package atg.service.registry;

import org.w3c.dom.Document;

public interface DocumentTranslator extends Translator {
  Object fromDocument(Document pDocument, Object pContext) throws TranslationException;
  void toDocument(Object pObject, Document pDocument, Object pContext) throws TranslationException;
}
