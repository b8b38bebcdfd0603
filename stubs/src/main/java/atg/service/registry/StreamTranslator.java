// Stand-in for the host's translator between a registry item's bytes and an object.
package atg.service.registry;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamTranslator extends Translator {
  Object fromStream(InputStream pStream, Object pContext) throws TranslationException;
  void toStream(Object pObject, OutputStream pStream, Object pContext) throws TranslationException;
}
