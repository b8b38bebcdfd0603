// Stand-in for the host's repository: an in-memory MutableRepository. Item types and properties come from plain
// definition files (definitionFiles: config paths such as /atg/userprofiling/userProfile.repo; a '*' in the file
// name takes every matching file; every config folder holding the file adds to it). Format, one line each:
//   item-type <name>                          starts (or, in a later file, extends) an item type
//   <property> <type> [<element>] [cascade] [= <default>]
// cascade (on item and item-collection properties): an item that leaves the property when its owner is updated,
// or whose owner is removed, is removed too.
// type: string int long short double float boolean date timestamp bytes object <java class>,
//       item <item type>, list|set|array <element type or item type>, map <value type>.
// Every type has the property "id" (the repository id). Queries are evaluated over the items in memory.
// Items to hold from the start come from dataFiles (same path rules), added in file order:
//   item <item type> <id>
//   <property> <value>        (item references by id; lists/sets/arrays comma-separated; dates yyyy-MM-dd[ HH:mm:ss])
package atg.repository;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.*;

public class RepositoryImpl extends GenericService implements MutableRepository {
  public static final String ID_PROPERTY = "id";
  static final Map<String, Class> TYPES = new HashMap<>();
  static {
    TYPES.put("string", String.class); TYPES.put("int", Integer.class); TYPES.put("integer", Integer.class);
    TYPES.put("long", Long.class); TYPES.put("short", Short.class); TYPES.put("double", Double.class);
    TYPES.put("float", Float.class); TYPES.put("boolean", Boolean.class); TYPES.put("date", Date.class);
    TYPES.put("timestamp", java.sql.Timestamp.class); TYPES.put("bytes", byte[].class);
    TYPES.put("object", Object.class); TYPES.put("big-decimal", java.math.BigDecimal.class);
  }

  String mRepositoryName;
  String[] mDefinitionFiles = new String[0];
  String mDefaultViewName;
  String[] mDataFiles = new String[0];
  final Map<String, ItemDescriptorImpl> mDescriptors = new LinkedHashMap<>();
  final Map<String, Map<String, RepositoryItemImpl>> mItems = new HashMap<>();
  /** Created items not yet added, by "type:id" (found by getItem, not by queries) while referenced. */
  final Map<String, java.lang.ref.WeakReference<RepositoryItemImpl>> mTransient = new HashMap<>();
  long mNextId = 100000;
  boolean mLoaded;

  public String getRepositoryName() {
    if (mRepositoryName == null && getAbsoluteName() != null) return getName();
    return mRepositoryName;
  }
  public void setRepositoryName(String p) { mRepositoryName = p; }
  public String[] getDefinitionFiles() { return mDefinitionFiles; }
  public void setDefinitionFiles(String[] p) { mDefinitionFiles = p == null ? new String[0] : p; }

  public String[] getDataFiles() { return mDataFiles; }
  public void setDataFiles(String[] p) { mDataFiles = p == null ? new String[0] : p; }

  public void doStartService() throws ServiceException {
    try { ensureLoaded(); }
    catch (RepositoryException e) { throw new ServiceException(e); }
  }

  //-------- definitions

  synchronized void ensureLoaded() throws RepositoryException {
    if (mLoaded) return;
    mLoaded = true;
    Map<RepositoryPropertyDescriptor, String[]> pending = new LinkedHashMap<>();
    try {
      for (String f : mDefinitionFiles)
        for (InputStream in : openAll(f.trim()))
          try (InputStream is = in) { parse(is, f, pending); }
    } catch (IOException e) { throw new RepositoryException("Cannot read definitions of " + getRepositoryName(), e); }
    for (Map.Entry<RepositoryPropertyDescriptor, String[]> e : pending.entrySet())
      resolveType(e.getKey(), e.getValue());
    loadData();
  }

  /** Reads dataFiles: creates every item first, then sets the values (so references may point forward), then adds them. */
  void loadData() throws RepositoryException {
    List<RepositoryItemImpl> items = new ArrayList<>();
    List<List<String[]>> values = new ArrayList<>();
    Map<String, RepositoryItemImpl> byKey = new HashMap<>();
    try {
      for (String f : mDataFiles)
        for (InputStream in : openAll(f.trim()))
          try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
              n++;
              line = line.trim();
              if (line.isEmpty() || line.startsWith("#")) continue;
              String[] w = line.split("\\s+", 2);
              String where = f + ":" + n;
              if (w[0].equals("item")) {
                String[] t = w.length > 1 ? w[1].split("\\s+") : new String[0];
                if (t.length != 2) throw new RepositoryException(where + ": expected 'item <type> <id>'");
                RepositoryItemImpl item = new RepositoryItemImpl(t[1], descriptor(t[0]));
                items.add(item);
                values.add(new ArrayList<>());
                byKey.put(t[0] + ":" + t[1], item);
              }
              else if (items.isEmpty()) throw new RepositoryException(where + ": a value before any 'item' line");
              else values.get(values.size() - 1).add(new String[] { w[0], w.length > 1 ? w[1] : "", where });
            }
          }
    } catch (IOException e) { throw new RepositoryException("Cannot read data of " + getRepositoryName(), e); }
    for (int i = 0; i < items.size(); i++) {
      RepositoryItemImpl item = items.get(i);
      for (String[] v : values.get(i)) {
        RepositoryPropertyDescriptor pd = item.mDescriptor.getPropertyDescriptor(v[0]);
        if (pd == null) throw new RepositoryException(v[2] + ": no property " + v[0] + " in " + item.mDescriptor.mName);
        Object value;
        if (pd.getPropertyItemDescriptor() != null) value = ref(byKey, pd.getPropertyItemDescriptor(), v[1], v[2]);
        else if (pd.isMultiValued()) {
          List<Object> l = new ArrayList<>();
          for (String s : v[1].split(",")) {
            if (s.trim().isEmpty()) continue;
            l.add(pd.getComponentItemDescriptor() != null ? ref(byKey, pd.getComponentItemDescriptor(), s.trim(), v[2])
                  : fromString(s.trim(), pd.getComponentPropertyType(), v[2]));
          }
          value = pd.getPropertyType().isArray() ? l.toArray((Object[]) Array.newInstance(pd.getComponentPropertyType(), 0)) : l;
        }
        else value = fromString(v[1], pd.getPropertyType(), v[2]);
        item.setPropertyValue(v[0], value);
      }
    }
    for (RepositoryItemImpl item : items) addItem(item);
  }

  RepositoryItemImpl ref(Map<String, RepositoryItemImpl> pNew, RepositoryItemDescriptor pType, String pId, String pWhere)
    throws RepositoryException
  {
    String type = pType.getItemDescriptorName();
    RepositoryItemImpl item = pNew.containsKey(type + ":" + pId) ? pNew.get(type + ":" + pId) : mItems.get(type).get(pId);
    if (item == null) throw new RepositoryException(pWhere + ": no item " + type + ":" + pId);
    return item;
  }

  /** Every readable copy of a definition path: config folders in order, else a file path or class path resource. */
  List<InputStream> openAll(String pPath) throws IOException {
    List<InputStream> out = new ArrayList<>();
    Nucleus n = getNucleus();
    File[] roots = n == null ? new File[0] : n.getConfigPath();
    for (File root : roots) {
      File f = new File(root, pPath);
      String pattern = f.getName();
      if (pattern.contains("*")) {
        File[] files = f.getParentFile().listFiles();
        if (files == null) continue;
        Arrays.sort(files);
        String regex = pattern.replace(".", "\\.").replace("*", ".*");
        for (File g : files) if (g.isFile() && g.getName().matches(regex)) out.add(new java.io.FileInputStream(g));
      }
      else if (f.isFile()) out.add(new java.io.FileInputStream(f));
    }
    if (out.isEmpty() && new File(pPath).isFile()) out.add(new java.io.FileInputStream(pPath));
    if (out.isEmpty()) {
      InputStream in = getClass().getClassLoader().getResourceAsStream(pPath.startsWith("/") ? pPath.substring(1) : pPath);
      if (in != null) out.add(in);
    }
    if (out.isEmpty() && !pPath.contains("*")) throw new IOException("Definition file not found: " + pPath);
    return out;
  }

  /**
   * Item types and properties are read from this plain line format, not from the XML definition
   * files that ATG's SQL repository reads.
   */
  void parse(InputStream pIn, String pFile, Map<RepositoryPropertyDescriptor, String[]> pPending) throws IOException, RepositoryException {
    BufferedReader r = new BufferedReader(new InputStreamReader(pIn, "UTF-8"));
    ItemDescriptorImpl current = null;
    String line;
    int n = 0;
    while ((line = r.readLine()) != null) {
      n++;
      String def = null;
      int eq = line.indexOf('=');
      if (eq >= 0) { def = line.substring(eq + 1).trim(); line = line.substring(0, eq); }
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] w = line.split("\\s+");
      if (w[0].equals("item-type") && w.length == 2) {
        current = mDescriptors.get(w[1]);
        if (current == null) {
          current = createItemDescriptor(w[1]);
          mDescriptors.put(w[1], current);
          mItems.put(w[1], new LinkedHashMap<>());
        }
      }
      else {
        boolean cascade = w[w.length - 1].equals("cascade") && w.length > 2;
        if (cascade) w = Arrays.copyOf(w, w.length - 1);
        if (current == null || w.length < 2 || w.length > 3)
          throw new RepositoryException(pFile + ":" + n + ": expected 'item-type <name>' or '<property> <type> [<element>] [cascade]'");
        RepositoryPropertyDescriptor pd = new RepositoryPropertyDescriptor(w[0]);
        pd.mCascade = cascade;
        current.addPropertyDescriptor(pd);
        pPending.put(pd, new String[] { w[1], w.length > 2 ? w[2] : null, def, pFile + ":" + n });
      }
    }
  }

  /** Builds the descriptor of an item type (subclasses may return their own kind). */
  protected ItemDescriptorImpl createItemDescriptor(String pName) { return new ItemDescriptorImpl(pName, this); }

  void resolveType(RepositoryPropertyDescriptor pd, String[] pSpec) throws RepositoryException {
    String kind = pSpec[0], elem = pSpec[1], where = pSpec[3];
    Class elemClass = null;
    ItemDescriptorImpl elemItem = null;
    if (elem != null) {
      elemItem = mDescriptors.get(elem);
      elemClass = elemItem != null ? RepositoryItem.class : typeClass(elem, where);
    }
    switch (kind) {
      case "item":
        if (elemItem == null) throw new RepositoryException(where + ": unknown item type " + elem);
        pd.setPropertyType(RepositoryItem.class);
        pd.setPropertyItemDescriptor(elemItem);
        break;
      case "list": case "set": case "array": case "map":
        if (elemClass == null) throw new RepositoryException(where + ": " + kind + " needs an element type");
        pd.setPropertyType(kind.equals("list") ? List.class : kind.equals("set") ? Set.class
                           : kind.equals("map") ? Map.class : Array.newInstance(elemClass, 0).getClass());
        pd.setComponentPropertyType(elemClass);
        pd.setComponentItemDescriptor(elemItem);
        if (elemItem != null) pd.setPropertyBeanInfo(elemItem);
        break;
      default:
        if (elem != null) throw new RepositoryException(where + ": " + kind + " takes no element type");
        pd.setPropertyType(typeClass(kind, where));
    }
    if (pSpec[2] != null) {
      Object v;
      if (pd.isMultiValued() && !Map.class.isAssignableFrom(pd.getPropertyType())) {
        List<Object> l = new ArrayList<>();
        for (String s : pSpec[2].split(",")) if (!s.trim().isEmpty()) l.add(fromString(s.trim(), elemClass, where));
        v = l;
      }
      else v = fromString(pSpec[2], pd.getPropertyType(), where);
      pd.setDefaultValue(v);
    }
  }

  static Class typeClass(String pName, String pWhere) throws RepositoryException {
    Class c = TYPES.get(pName);
    if (c != null) return c;
    try { return Class.forName(pName); }
    catch (ClassNotFoundException e) { throw new RepositoryException(pWhere + ": unknown type " + pName); }
  }

  static Object fromString(String pText, Class pType, String pWhere) throws RepositoryException {
    try {
      if (pType == String.class || pType == Object.class) return pText;
      if (pType == Integer.class) return Integer.valueOf(pText);
      if (pType == Long.class) return Long.valueOf(pText);
      if (pType == Short.class) return Short.valueOf(pText);
      if (pType == Double.class) return Double.valueOf(pText);
      if (pType == Float.class) return Float.valueOf(pText);
      if (pType == Boolean.class) return Boolean.valueOf(pText);
      if (pType == java.math.BigDecimal.class) return new java.math.BigDecimal(pText);
      if (pType == Date.class || pType == java.sql.Timestamp.class) {
        long t = pText.matches("\\d+") ? Long.parseLong(pText)
          : new java.text.SimpleDateFormat(pText.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(pText).getTime();
        return pType == Date.class ? new Date(t) : new java.sql.Timestamp(t);
      }
    } catch (NumberFormatException | java.text.ParseException e) { /* reported below */ }
    throw new RepositoryException(pWhere + ": bad default " + pText + " for " + pType.getName());
  }

  /** A new item's value: a fresh collection for multi-valued properties, else the default. */
  static Object initialValue(RepositoryPropertyDescriptor pd) {
    Class t = pd.getPropertyType();
    Object def = pd.getDefaultValue();
    if (t == List.class) return def == null ? new ArrayList<>() : new ArrayList<>((List) def);
    if (t == Set.class) return def == null ? new LinkedHashSet<>() : new LinkedHashSet<>((List) def);
    if (t == Map.class) return new HashMap<>();
    if (t != null && t.isArray() && def instanceof List) {
      List l = (List) def;
      Object a = Array.newInstance(t.getComponentType(), l.size());
      for (int i = 0; i < l.size(); i++) Array.set(a, i, l.get(i));
      return a;
    }
    return def;
  }

  /** A set value as the property keeps it: collections as the declared kind (null = empty), numbers widened. */
  static Object convert(Object pValue, RepositoryPropertyDescriptor pd) {
    Class t = pd.getPropertyType();
    if (pValue == null) return pd.isMultiValued() && !t.isArray() ? initialValueEmpty(t) : null;
    if (t == List.class && !(pValue instanceof List)) return new ArrayList<>(asCollection(pValue));
    if (t == Set.class && !(pValue instanceof Set)) return new LinkedHashSet<>(asCollection(pValue));
    if (pValue instanceof Number && t != null && Number.class.isAssignableFrom(t) && !t.isInstance(pValue)) {
      Number n = (Number) pValue;
      if (t == Integer.class) return n.intValue();
      if (t == Long.class) return n.longValue();
      if (t == Short.class) return n.shortValue();
      if (t == Double.class) return n.doubleValue();
      if (t == Float.class) return n.floatValue();
    }
    if (t == java.sql.Timestamp.class && pValue instanceof Date && !(pValue instanceof java.sql.Timestamp))
      return new java.sql.Timestamp(((Date) pValue).getTime());
    return pValue;
  }

  static Object initialValueEmpty(Class t) {
    return t == List.class ? new ArrayList<>() : t == Set.class ? new LinkedHashSet<>() : new HashMap<>();
  }

  static Collection asCollection(Object pValue) {
    if (pValue instanceof Collection) return (Collection) pValue;
    if (pValue.getClass().isArray()) {
      List<Object> l = new ArrayList<>();
      for (int i = 0; i < Array.getLength(pValue); i++) l.add(Array.get(pValue, i));
      return l;
    }
    return Collections.singletonList(pValue);
  }

  //-------- Repository

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    ensureLoaded();
    return mDescriptors.get(pName);
  }
  public String[] getItemDescriptorNames() {
    try { ensureLoaded(); } catch (RepositoryException e) { logError(e); }
    return mDescriptors.keySet().toArray(new String[0]);
  }
  public String[] getViewNames() { return getItemDescriptorNames(); }
  /** The item type of defaultViewName, else the first type defined. */
  public String getDefaultViewName() {
    if (mDefaultViewName != null) return mDefaultViewName;
    String[] names = getItemDescriptorNames();
    return names.length == 0 ? null : names[0];
  }
  public void setDefaultViewName(String p) { mDefaultViewName = p; }
  public RepositoryView getView(String pName) throws RepositoryException {
    ItemDescriptorImpl d = (ItemDescriptorImpl) getItemDescriptor(pName);
    return d == null ? null : d.getRepositoryView();
  }

  ItemDescriptorImpl descriptor(String pType) throws RepositoryException {
    ItemDescriptorImpl d = (ItemDescriptorImpl) getItemDescriptor(pType);
    if (d == null) throw new RepositoryException("No item type " + pType + " in repository " + getRepositoryName());
    return d;
  }

  public synchronized RepositoryItem getItem(String pId) throws RepositoryException {
    ensureLoaded();
    // Every item type is searched, and the first type found holding the id supplies the item,
    // whereas ATG's getItem(String) looks only in the default item descriptor.
    for (String type : mItems.keySet()) if (getItem(pId, type) != null) return getItem(pId, type);
    return null;
  }
  public synchronized RepositoryItem getItem(String pId, String pType) throws RepositoryException {
    descriptor(pType);
    if (pId == null) return null;
    RepositoryItemImpl item = mItems.get(pType).get(pId);
    java.lang.ref.WeakReference<RepositoryItemImpl> ref = item == null ? mTransient.get(pType + ":" + pId) : null;
    return ref == null ? item : ref.get();
  }
  public RepositoryItem[] getItems(String[] pIds, String pType) throws RepositoryException {
    RepositoryItem[] out = new RepositoryItem[pIds.length];
    for (int i = 0; i < pIds.length; i++) out[i] = getItem(pIds[i], pType);
    return out;
  }

  //-------- MutableRepository

  public MutableRepositoryItem createItem(String pType) throws RepositoryException { return createItem(null, pType); }
  public synchronized MutableRepositoryItem createItem(String pId, String pType) throws RepositoryException {
    // When no id is given, one is taken from a counter in this instance that starts at 100000, not
    // from an id generator service as ATG's SQL repository uses.
    RepositoryItemImpl item = new RepositoryItemImpl(pId != null ? pId : String.valueOf(mNextId++), descriptor(pType));
    if (mTransient.size() > 1000) mTransient.values().removeIf(r -> r.get() == null);
    mTransient.put(pType + ":" + item.mId, new java.lang.ref.WeakReference<>(item));
    return item;
  }
  public synchronized RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    RepositoryItemImpl item = own(pItem);
    Map<String, RepositoryItemImpl> m = mItems.get(item.mDescriptor.mName);
    if (m.get(item.mId) != null && m.get(item.mId) != item)
      throw new RepositoryException("An item " + item + " already exists");
    persist(item);
    return item;
  }
  public RepositoryItem addItem(MutableRepositoryItem pItem, String pType) throws RepositoryException {
    if (!own(pItem).mDescriptor.mName.equals(pType)) throw new RepositoryException("Item " + pItem + " is not of type " + pType);
    return addItem(pItem);
  }
  public MutableRepositoryItem getItemForUpdate(String pId, String pType) throws RepositoryException {
    return (MutableRepositoryItem) getItem(pId, pType);
  }
  /**
   * Stores the changes of an added item (kept live already) and adds the new items its properties refer to.
   * A transient item (e.g. a guest profile) stays transient: nothing is stored.
   */
  public synchronized void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    RepositoryItemImpl item = own(pItem);
    if (!item.mTransient) persist(item);
  }
  public synchronized void removeItem(String pId, String pType) throws RepositoryException {
    descriptor(pType);
    RepositoryItemImpl item = mItems.get(pType).remove(pId);
    if (item == null) throw new RepositoryException("No item " + pType + ":" + pId + " to remove");
    for (Map<String, RepositoryItemImpl> m : mItems.values())
      for (RepositoryItemImpl other : m.values())
        synchronized (other.mValues) {
          for (Map.Entry<String, Object> e : other.mValues.entrySet()) {
            if (e.getValue() == item) e.setValue(null);
            else if (e.getValue() instanceof Collection) ((Collection) e.getValue()).removeIf(v -> v == item);
            else if (e.getValue() instanceof Map) ((Map) e.getValue()).values().removeIf(v -> v == item);
          }
        }
    item.mRemoved = true;
    for (RepositoryItemImpl held : item.mCascaded.values().stream().flatMap(Set::stream).toArray(RepositoryItemImpl[]::new))
      if (!held.mRemoved && mItems.get(held.mDescriptor.mName).get(held.mId) == held) removeItem(held.mId, held.mDescriptor.mName);
  }

  RepositoryItemImpl own(MutableRepositoryItem pItem) throws RepositoryException {
    if (!(pItem instanceof RepositoryItemImpl) || ((RepositoryItemImpl) pItem).mDescriptor.mRepository != this)
      throw new RepositoryException("Item " + pItem + " does not belong to repository " + getRepositoryName());
    RepositoryItemImpl item = (RepositoryItemImpl) pItem;
    if (item.mRemoved) throw new RemovedItemException("Item " + item + " was removed");
    return item;
  }

  /** Stores an item and, in cascade, the transient items of this repository its properties hold. */
  void persist(RepositoryItemImpl pItem) throws RepositoryException {
    Deque<RepositoryItemImpl> todo = new ArrayDeque<>();
    List<RepositoryItemImpl> dropped = new ArrayList<>();
    todo.add(pItem);
    while (!todo.isEmpty()) {
      RepositoryItemImpl item = todo.poll();
      for (RepositoryPropertyDescriptor pd : item.mDescriptor.mProperties.values()) {
        if (!pd.mCascade) continue;
        Set<RepositoryItemImpl> now = Collections.newSetFromMap(new IdentityHashMap<>());
        Object v = item.mValues.get(pd.getName());
        if (v != null) for (Object e : asCollection(v instanceof Map ? ((Map) v).values() : v)) if (e instanceof RepositoryItemImpl) now.add((RepositoryItemImpl) e);
        Set<RepositoryItemImpl> before = item.mCascaded.put(pd.getName(), now);
        if (before != null) for (RepositoryItemImpl e : before) if (!now.contains(e)) dropped.add(e);
      }
      mItems.get(item.mDescriptor.mName).put(item.mId, item);
      mTransient.remove(item.mDescriptor.mName + ":" + item.mId);
      item.mTransient = false;
      for (Object v : item.values())
        for (Object e : v instanceof Map ? ((Map) v).values() : v instanceof Collection || (v != null && v.getClass().isArray())
                        ? asCollection(v) : Collections.singletonList(v))
          if (e instanceof RepositoryItemImpl && ((RepositoryItemImpl) e).mTransient && !((RepositoryItemImpl) e).mRemoved
              && ((RepositoryItemImpl) e).mDescriptor.mRepository == this && !todo.contains(e))
            todo.add((RepositoryItemImpl) e);
    }
    for (RepositoryItemImpl e : dropped)
      if (!e.mRemoved && mItems.get(e.mDescriptor.mName).get(e.mId) == e) removeItem(e.mId, e.mDescriptor.mName);
  }

  /** The items of a type matching a query, sorted, within [start, end) (end -1 = to the end). */
  synchronized List<RepositoryItem> query(ItemDescriptorImpl pDesc, Query pQuery, int pStart, int pEnd, SortDirectives pSort) {
    if (pQuery == null) throw new IllegalArgumentException("null query");
    List<RepositoryItem> out = new ArrayList<>();
    for (RepositoryItemImpl item : mItems.get(pDesc.mName).values()) if (pQuery.matches(item)) out.add(item);
    if (pSort != null && pSort.getDirectiveCount() > 0) out.sort(QueryBuilderImpl.comparator(pSort));
    int end = pEnd < 0 || pEnd > out.size() ? out.size() : pEnd;
    return pStart >= end ? Collections.emptyList() : new ArrayList<>(out.subList(Math.max(pStart, 0), end));
  }

  /** The view over one item type. */
  public class View implements RepositoryView {
    final ItemDescriptorImpl mDesc;
    View(ItemDescriptorImpl pDesc) { mDesc = pDesc; }
    public String getViewName() { return mDesc.mName; }
    public RepositoryItemDescriptor getItemDescriptor() { return mDesc; }
    public QueryBuilder getQueryBuilder() { return new QueryBuilderImpl(this); }
    public RepositoryItem[] executeQuery(Query q) { return executeQuery(q, 0, -1, null); }
    public RepositoryItem[] executeQuery(Query q, SortDirectives s) { return executeQuery(q, 0, -1, s); }
    public RepositoryItem[] executeQuery(Query q, int pStart) { return executeQuery(q, pStart, -1, null); }
    public RepositoryItem[] executeQuery(Query q, int pStart, int pEnd) { return executeQuery(q, pStart, pEnd, null); }
    public RepositoryItem[] executeQuery(Query q, int pStart, SortDirectives s) { return executeQuery(q, pStart, -1, s); }
    public RepositoryItem[] executeQuery(Query q, int pStart, int pEnd, SortDirectives s) {
      List<RepositoryItem> l = query(mDesc, q, pStart, pEnd, s);
      return l.isEmpty() ? null : l.toArray(new RepositoryItem[0]);
    }
    public RepositoryItem[] executeQuery(Query q, QueryOptions o) {
      return executeQuery(q, o.getStartIndex(), o.getEndIndex(), o.getSortDirectives());
    }
    public int executeCountQuery(Query q) { return query(mDesc, q, 0, -1, null).size(); }
  }
}
