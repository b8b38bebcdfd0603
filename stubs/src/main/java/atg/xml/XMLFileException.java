// Stand-in for the host's error reading a layered XML file.
package atg.xml;

public class XMLFileException extends Exception {
  public XMLFileException(String pMessage) { super(pMessage); }
  public XMLFileException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
