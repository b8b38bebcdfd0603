// Stand-in for the host's translator of a registry item's bytes to its descriptor.
package atg.service.registry;

import java.io.InputStream;

public interface MetaStreamTranslator extends Translator {
  Descriptor fromStream(InputStream pStream, String pPath) throws TranslationException;
}
