// Stand-in for the host's interface of components that combine an XML file with their own configuration.
package atg.xml;

import java.io.InputStream;

public interface DynamicXMLFileCombiner {
  InputStream combineXMLFiles(InputStream pFile);
}
