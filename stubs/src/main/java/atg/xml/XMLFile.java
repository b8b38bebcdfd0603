// Stand-in for the host's layered XML configuration file. The value names config paths (comma-separated), e.g.
// "/atg/process/processManager.xml". In every config folder the file itself and its fragments
// "<name>.<anything>.xml" beside it are read, in that order, and combined into one document: a fragment element
// joins the element of the same tag when that is a container (its first child element has children of its own,
// or it has none) or when both have the same first child text (e.g. the same <action-name>); otherwise it is added.
package atg.xml;

import atg.nucleus.Nucleus;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLFile {
  String mPath;

  public XMLFile() {}
  public XMLFile(String pPath) { mPath = pPath; }
  public void setPath(String pPath) { mPath = pPath; }
  public String getXMLFileName() { return mPath; }
  public String getDtdResourceName() { return null; }
  public String getTranslatedSystemId() { return null; }
  public String toString() { return mPath; }

  /** The files combined, in order. */
  public File[] getFiles() {
    List<File> files = new ArrayList<>();
    for (String p : mPath.split(",")) {
      p = p.trim();
      if (p.isEmpty()) continue;
      String rel = p.startsWith("/") ? p.substring(1) : p;
      Nucleus n = Nucleus.getGlobalNucleus();
      File[] roots = n == null ? new File[] { new File(".") } : n.getConfigPath();
      for (File root : roots) {
        File f = new File(root, rel);
        if (f.isFile()) files.add(f);
        final String base = f.getName().replaceAll("\\.xml$", "") + ".";
        File[] frags = f.getParentFile().listFiles((d, name) -> name.startsWith(base) && name.endsWith(".xml") && !name.equals(base + "xml"));
        if (frags != null) { Arrays.sort(frags); files.addAll(Arrays.asList(frags)); }
      }
    }
    return files.toArray(new File[0]);
  }

  public InputStream getAsStream() throws XMLFileException {
    File[] files = getFiles();
    if (files.length == 0) throw new XMLFileException("No file for " + mPath);
    try {
      InputStream[] ins = new InputStream[files.length];
      for (int i = 0; i < files.length; i++) ins[i] = new java.io.FileInputStream(files[i]);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      combine(ins, out);
      return new ByteArrayInputStream(out.toByteArray());
    }
    catch (Exception e) {
      throw new XMLFileException("Cannot combine " + mPath + ": " + e, e);
    }
  }

  /** Combines the documents (first one is the base) and writes the result. */
  static void combine(InputStream[] pIns, java.io.OutputStream pOut) throws Exception {
    DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    b.setEntityResolver(new XMLFileEntityResolver());
    Document doc = null;
    for (InputStream in : pIns) {
      try (InputStream i = in) {
        Document d = b.parse(i);
        if (doc == null) doc = d;
        else merge(doc, doc, d.getDocumentElement());
      }
    }
    Transformer t = TransformerFactory.newInstance().newTransformer();
    if (doc.getDoctype() != null && doc.getDoctype().getSystemId() != null)
      t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
    t.transform(new DOMSource(doc), new StreamResult(pOut));
  }

  static void merge(Document pDoc, Node pParent, Element pFrag) {
    for (Node c = pParent.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element && matches((Element) c, pFrag)) {
        for (Node fc = pFrag.getFirstChild(); fc != null; fc = fc.getNextSibling())
          if (fc instanceof Element) merge(pDoc, c, (Element) fc);
        return;
      }
    }
    pParent.appendChild(pDoc.importNode(pFrag, true));
  }

  static boolean matches(Element pA, Element pB) {
    if (!pA.getTagName().equals(pB.getTagName())) return false;
    Element ka = firstChild(pA), kb = firstChild(pB);
    if (ka == null && kb == null) return pA.getTextContent().trim().equals(pB.getTextContent().trim());
    if (ka == null || kb == null) return !isLeaf(ka == null ? kb : ka);
    if (!isLeaf(ka) || !isLeaf(kb)) return true;
    return ka.getTagName().equals(kb.getTagName()) && ka.getTextContent().trim().equals(kb.getTextContent().trim());
  }

  static Element firstChild(Element pE) {
    for (Node c = pE.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
    return null;
  }

  static boolean isLeaf(Element pE) { return firstChild(pE) == null; }
}
