// Stand-in for the host's registry over a folder. localRootPath names a config folder (e.g.
// "/atg/registry/data/processes"); an item "/a/b.pdl" is the file <config folder>/<localRootPath>/a/b.pdl,
// looked up in every config folder, the last one holding it winning; writes go to the last config folder.
// Items are read through the translator (DocumentTranslator: the parsed XML; StreamTranslator: the bytes;
// none: the raw bytes) and described through the metaTranslator (else a SimpleDOMDescriptor with the ID only).
// extensions, if set, limits the items listed to files with those endings. localRootDir, if set, is the one folder
// items are read from and written to instead. Without a metaTranslator an XML item's <registry-descriptor> children
// (tag -> text) become its descriptor's values.
// A folder listing logs and skips an item it cannot read.
package atg.service.registry;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.DefaultXMLToolsFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.w3c.dom.Document;

public class SimpleRegistry extends GenericService implements Registry {
  String mLocalRootPath;
  Translator mTranslator, mMetaTranslator;
  RegistryTreeObjectFactory mTreeObjectFactory;
  String[] mExtensions;
  File mLocalRootDir;

  public void setLocalRootPath(String p) { mLocalRootPath = p.endsWith("/") ? p.substring(0, p.length() - 1) : p; }
  public String getLocalRootPath() { return mLocalRootPath; }
  public String getPathPrefix() { return mLocalRootPath; }
  public void setTranslator(Translator p) { mTranslator = p; }
  public Translator getTranslator() { return mTranslator; }
  public void setMetaTranslator(Translator p) { mMetaTranslator = p; }
  public Translator getMetaTranslator() { return mMetaTranslator; }
  public void setTreeObjectFactory(RegistryTreeObjectFactory p) { mTreeObjectFactory = p; }
  public RegistryTreeObjectFactory getTreeObjectFactory() { return mTreeObjectFactory; }
  public void setExtensions(String[] p) { mExtensions = p; }
  public String[] getExtensions() { return mExtensions; }
  public void setLocalRootDir(File p) { mLocalRootDir = p; }
  public File getLocalRootDir() { return mLocalRootDir; }

  File[] roots() {
    if (mLocalRootDir != null) return new File[] { mLocalRootDir };
    Nucleus n = getNucleus();
    File[] config = n == null ? new File[] { new File(".") } : n.getConfigPath();
    File[] out = new File[config.length];
    for (int i = 0; i < config.length; i++) out[i] = new File(config[i], mLocalRootPath.substring(1));
    return out;
  }

  static String rel(String pPath) { return pPath.startsWith("/") ? pPath.substring(1) : pPath; }

  /** The file holding the item (or the folder at pPath), or null. */
  File find(String pPath) {
    File[] roots = roots();
    for (int i = roots.length - 1; i >= 0; i--) {
      File f = new File(roots[i], rel(pPath));
      if (f.exists()) return f;
    }
    return null;
  }

  static Document parse(byte[] pBytes) throws RegistryException {
    try {
      atg.xml.tools.XMLToDOMParser parser = DefaultXMLToolsFactory.getInstance().createXMLToDOMParser();
      parser.setEntityResolver(new XMLFileEntityResolver());
      return parser.parse(new ByteArrayInputStream(pBytes), false, null);
    }
    catch (Exception e) { throw new TranslationException(e); }
  }

  public Object getItem(String pPath) throws RegistryException { return getItem(pPath, pPath, mTranslator); }

  public Object getItem(String pPath, Object pContext, Translator pTranslator) throws RegistryException {
    File f = find(pPath);
    if (f == null || f.isDirectory()) return null;
    byte[] bytes;
    try { bytes = Files.readAllBytes(f.toPath()); }
    catch (IOException e) { throw new RegistryException(e); }
    Object context = pContext != null ? pContext : pPath;
    if (pTranslator instanceof DocumentTranslator) return ((DocumentTranslator) pTranslator).fromDocument(parse(bytes), context);
    if (pTranslator instanceof StreamTranslator) return ((StreamTranslator) pTranslator).fromStream(new ByteArrayInputStream(bytes), context);
    return bytes;
  }

  public boolean putItem(String pPath, Object pItem) throws RegistryException { return putItem(pPath, pItem, null); }

  public boolean putItem(String pPath, Object pItem, Object pContext) throws RegistryException {
    byte[] bytes;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (pItem instanceof byte[]) bytes = (byte[]) pItem;
      else if (pItem instanceof Document || mTranslator instanceof DocumentTranslator) {
        Document doc = pItem instanceof Document ? (Document) pItem : DefaultXMLToolsFactory.getInstance().createDocument();
        if (!(pItem instanceof Document)) ((DocumentTranslator) mTranslator).toDocument(pItem, doc, pContext);
        DefaultXMLToolsFactory.getInstance().createDocumentFormatter().formatToXML(doc, out, "UTF-8", false, true, 2, null,
            doc.getDoctype() == null ? null : doc.getDoctype().getSystemId());
        bytes = out.toByteArray();
      }
      else if (mTranslator instanceof StreamTranslator) {
        ((StreamTranslator) mTranslator).toStream(pItem, out, pContext);
        bytes = out.toByteArray();
      }
      else bytes = String.valueOf(pItem).getBytes("UTF-8");
      File[] roots = roots();
      File f = new File(roots[roots.length - 1], rel(pPath));
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), bytes);
      return true;
    }
    catch (IOException e) { throw new RegistryException(e); }
  }

  public boolean removeItem(String pPath) {
    boolean removed = false;
    for (File f; (f = find(pPath)) != null && delete(f); ) removed = true;
    return removed;
  }
  /** Deletes the file, or the folder with all it holds. */
  static boolean delete(File pFile) {
    File[] fs = pFile.listFiles();
    if (fs != null) for (File f : fs) delete(f);
    return pFile.delete();
  }

  public boolean itemExists(String pPath) { return find(pPath) != null; }

  public Descriptor getDescriptor(String pPath) throws RegistryException {
    File f = find(pPath);
    if (f == null) return null;
    if (f.isDirectory()) return new DirectoryDescriptor(folder(pPath));
    try (InputStream in = Files.newInputStream(f.toPath())) {
      if (mMetaTranslator == null) return new SimpleDOMDescriptor(pPath, descriptorValues(in.readAllBytes()));
      if (mMetaTranslator instanceof MetaStreamTranslator) return ((MetaStreamTranslator) mMetaTranslator).fromStream(in, pPath);
      return ((MetaDocumentTranslator) mMetaTranslator).fromDocument(parse(in.readAllBytes()), pPath);
    }
    catch (IOException e) { throw new RegistryException(e); }
  }

  /** The <registry-descriptor> children of an XML item (tag -> text); empty for anything else. */
  static java.util.Map descriptorValues(byte[] pBytes) {
    java.util.Map values = new java.util.HashMap();
    try {
      org.w3c.dom.NodeList l = parse(pBytes).getElementsByTagName("registry-descriptor");
      if (l.getLength() > 0)
        for (org.w3c.dom.Node c = l.item(0).getFirstChild(); c != null; c = c.getNextSibling())
          if (c instanceof org.w3c.dom.Element) values.put(c.getNodeName(), c.getTextContent().trim());
    }
    catch (Exception e) { }
    return values;
  }

  /** Names in a folder over all config folders: sub-folders if pDirs, else item files. */
  TreeSet<String> names(String pFolder, boolean pDirs) {
    TreeSet<String> names = new TreeSet<>();
    for (File root : roots()) {
      File[] fs = new File(root, rel(pFolder)).listFiles();
      if (fs == null) continue;
      for (File f : fs) {
        if (pDirs ? f.isDirectory() : f.isFile() && accepts(f.getName())) names.add(f.getName());
      }
    }
    return names;
  }

  boolean accepts(String pName) {
    if (mExtensions == null || mExtensions.length == 0) return true;
    for (String e : mExtensions) if (pName.endsWith(e)) return true;
    return false;
  }

  static String folder(String pFolder) { return pFolder.endsWith("/") ? pFolder : pFolder + "/"; }

  public Descriptor[] getDescriptors(String pFolder) throws RegistryException {
    List<Descriptor> out = new ArrayList<>();
    for (String n : names(pFolder, false)) {
      try { out.add(getDescriptor(folder(pFolder) + n)); }
      catch (RegistryException e) { logError("cannot read " + folder(pFolder) + n + "; skipped", e); }
    }
    return out.toArray(new Descriptor[0]);
  }

  public String[] getDirectoryList(String pFolder) { return names(pFolder, true).toArray(new String[0]); }

  public Descriptor[] getDirectoriesAndDescriptors(String pFolder) throws RegistryException {
    List<Descriptor> out = new ArrayList<>();
    for (String n : names(pFolder, true)) out.add(new DirectoryDescriptor(folder(pFolder) + n + "/"));
    for (Descriptor d : getDescriptors(pFolder)) out.add(d);
    return out.toArray(new Descriptor[0]);
  }

  public RegistryTreeObject[] listItems(String pFolder) throws RegistryException {
    Descriptor[] ds = getDirectoriesAndDescriptors(pFolder);
    RegistryTreeObject[] out = new RegistryTreeObject[ds.length];
    for (int i = 0; i < ds.length; i++)
      out[i] = mTreeObjectFactory != null ? mTreeObjectFactory.createObject(ds[i]) : new RegistryTreeObject(ds[i]);
    return out;
  }
}
