// Stand-in for the client framework's XclTemplate: a named XML template (class path resource
// <name with / for .>.xml) that builds named elements into an XclContext. One element per line of the
// template, by tag:
//   grammar:  choice | sequence | token | literal (children: nested constructs, <ref name=".."/>);
//             attributes id, description, value (token), class (expression class), xmlTemplate (element
//             name; with xmlAttributes="a=v;b=w" the element must carry those), xmlText="true" (the value is
//             the current element's text); any other attribute becomes a construct attribute.
//   bundle name=..  (text="@key" is looked up in the context's bundles)
//   action id text method [target=Task] [arg=text] - an Action calling target.method() (or method(arg))
//   set property=x ref=id|value=text - inside a component: calls its setX(..) once the template is built
//   help id, icon id resource, string id text
//   panel id layout=flow|grid|border|box|column [rows cols axis] (box, column: rows at their own height) with child components; label, checkbox, radio
//   [group], toggle [group], textfield, numeric, textarea, button [action], combo, list, tree, split
//   [orientation], scroll, component class (an XclObject gets the context); constraint=.. places a child
//   of a border panel; action=id on a radio/checkbox/toggle/combo wires the action; button groups are put
//   in the context under their group names
//   popup | menu id text with item action=.. | check id action=.. | separator; itemlist id with group/item
//   (a group may hold a nested itemlist id=.. - a sub-menu)
package atg.xcl;

import atg.ui.common.DevCheckBox;
import atg.ui.common.DevComboBox;
import atg.ui.common.DevLabel;
import atg.ui.common.DevRadioButton;
import atg.ui.common.DevTextArea;
import atg.ui.common.DevTextField;
import atg.ui.common.HelpAction;
import atg.ui.common.NumericField;
import atg.ui.common.UIUtilities;
import atg.ui.common.menu.ActionItem;
import atg.ui.common.menu.ItemList;
import atg.ui.expreditor.ChoiceRule;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.NodeConstruct;
import atg.ui.expreditor.SequenceRule;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.dom.ElementTemplate;
import atg.ui.expreditor.xcl.ConstructReference;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XclTemplate {
  private final String mName;
  private Element mRoot;

  public XclTemplate(String pName) { mName = pName; }
  public String getName() { return mName; }

  private synchronized Element root() {
    if (mRoot == null) {
      String path = mName.replace('.', '/') + ".xml";
      InputStream in = XclTemplate.class.getClassLoader().getResourceAsStream(path);
      if (in == null) throw new RuntimeException("template not found: " + path);
      try {
        mRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        in.close();
      }
      catch (Exception e) { throw new RuntimeException("cannot read template " + path, e); }
    }
    return mRoot;
  }

  public XclContext createContext() {
    XclContext ctx = new XclContext();
    buildContext(ctx);
    return ctx;
  }

  public void buildContext(XclContext pContext) {
    Map groups = new HashMap();
    java.util.List objects = new java.util.ArrayList(), sets = new java.util.ArrayList();
    for (Node n = root().getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element) build((Element) n, pContext, groups, objects, sets);
    for (java.util.Iterator i = groups.entrySet().iterator(); i.hasNext();) {
      Map.Entry g = (Map.Entry) i.next();
      if (pContext.getElement((String) g.getKey()) == null) pContext.putElement((String) g.getKey(), g.getValue());
    }
    for (int i = 0; i < sets.size(); i += 2) set(sets.get(i), (Element) sets.get(i + 1), pContext);
    for (int i = 0; i < objects.size(); i++) ((XclObject) objects.get(i)).setContext(pContext);
  }

  /** <set property="x" ref="id"/> or value="text": calls pBean.setX with the element or the converted text. */
  private void set(Object pBean, Element e, XclContext c) {
    String p = e.getAttribute("property"), name = "set" + Character.toUpperCase(p.charAt(0)) + p.substring(1);
    Object v = e.hasAttribute("ref") ? c.getElement(e.getAttribute("ref")) : text(e, "value", c);
    java.lang.reflect.Method[] ms = pBean.getClass().getMethods();
    for (int i = 0; i < ms.length; i++) {
      if (!ms[i].getName().equals(name) || ms[i].getParameterTypes().length != 1) continue;
      Class t = ms[i].getParameterTypes()[0];
      Object a = !(v instanceof String) || t.isInstance(v) ? v : t == boolean.class ? (Object) Boolean.valueOf((String) v)
        : t == int.class ? (Object) Integer.valueOf((String) v) : null;
      if (a == null || (!t.isPrimitive() && !t.isInstance(a))) continue;
      try { ms[i].invoke(pBean, a); return; }
      catch (Exception x) { throw new RuntimeException("template " + mName + ": " + name, x); }
    }
    throw new RuntimeException("template " + mName + ": no " + name + " for " + v);
  }

  private static String text(Element e, String pAttr, XclContext c) {
    String t = e.getAttribute(pAttr);
    return t.startsWith("@") ? c.getResourceString(t.substring(1)) : t;
  }

  private Object build(Element e, XclContext c, Map groups, java.util.List objects, java.util.List sets) {
    String tag = e.getTagName(), id = e.getAttribute("id");
    Object o;
    if (tag.equals("bundle")) { c.addBundle(ResourceBundle.getBundle(e.getAttribute("name"))); return null; }
    else if (tag.equals("ref")) { ConstructReference r = new ConstructReference(e.getAttribute("name")); r.setContext(c); o = r; }
    else if (tag.equals("choice") || tag.equals("sequence") || tag.equals("token") || tag.equals("literal")) o = construct(e, c, groups, objects, sets);
    else if (tag.equals("action")) o = action(e, c);
    else if (tag.equals("help")) o = new HelpAction(text(e, "text", c));
    else if (tag.equals("string")) o = text(e, "text", c);
    else if (tag.equals("icon")) o = UIUtilities.loadImageIcon(e.getAttribute("resource"));
    else if (tag.equals("popup") || tag.equals("menu")) o = menu(e, c, tag.equals("popup"));
    else if (tag.equals("itemlist")) o = itemList(e, c);
    else o = component(e, c, groups, objects, sets);
    if (id.length() > 0 && o != null) c.putElement(id, o);
    return o;
  }

  private Construct construct(Element e, XclContext c, Map groups, java.util.List objects, java.util.List sets) {
    String tag = e.getTagName();
    Construct k = tag.equals("choice") ? new ChoiceRule() : tag.equals("sequence") ? (Construct) new SequenceRule()
      : new TokenConstruct(e.hasAttribute("value") ? e.getAttribute("value") : null);
    if (e.hasAttribute("id")) k.setName(e.getAttribute("id"));
    if (e.hasAttribute("description")) k.setDescription(text(e, "description", c));
    if (tag.equals("literal")) k.setExpressionClass(atg.ui.expreditor.LiteralExpression.class);
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      String n = attrs.item(i).getNodeName(), v = attrs.item(i).getNodeValue();
      if (n.equals("class")) {
        try { k.setExpressionClass(Class.forName(v)); }
        catch (ClassNotFoundException x) { throw new RuntimeException("template " + mName + ": no class " + v); }
      }
      else if (n.equals("xmlTemplate")) k.setAttribute(n, xmlTemplate(v, e.getAttribute("xmlAttributes")));
      else if (n.equals("xmlText")) k.setAttribute("xmlTemplate", new atg.ui.expreditor.dom.TextTemplate());
      else if (!n.equals("id") && !n.equals("description") && !n.equals("value") && !n.equals("xmlAttributes")) k.setAttribute(n, v);
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element) {
        Object child = build((Element) n, c, groups, objects, sets);
        if (child instanceof Construct && k instanceof NodeConstruct) ((NodeConstruct) k).addConstruct((Construct) child);
      }
    return k;
  }

  /** An element with fixed attributes ("a=v;b=w") around the children, else ElementTemplate(pName). */
  private static Object xmlTemplate(String pName, String pAttributes) {
    if (pAttributes.length() == 0) return new ElementTemplate(pName);
    atg.ui.expreditor.dom.ElementPattern p = new atg.ui.expreditor.dom.ElementPattern(pName);
    String[] pairs = pAttributes.split(";");
    for (int i = 0; i < pairs.length; i++) {
      String[] kv = pairs[i].split("=", 2);
      p.add(new atg.ui.expreditor.dom.AttributePattern(kv[0].trim(), kv[1].trim()));
    }
    p.add(new atg.ui.expreditor.dom.ApplyTemplatesPattern());
    return new atg.ui.expreditor.dom.PatternTemplate(new atg.ui.expreditor.dom.ElementPattern(p));
  }

  private Action action(Element e, final XclContext c) {
    final String method = e.getAttribute("method");
    final String target = e.hasAttribute("target") ? e.getAttribute("target") : "Task";
    final String arg = e.hasAttribute("arg") ? e.getAttribute("arg") : null;
    Action a = new AbstractAction(text(e, "text", c)) {
      public void actionPerformed(ActionEvent ev) {
        Object t = c.getElement(target);
        if (t == null || method.length() == 0) return;
        try { if (arg == null) t.getClass().getMethod(method).invoke(t); else t.getClass().getMethod(method, String.class).invoke(t, arg); }
        catch (java.lang.reflect.InvocationTargetException x) {
          if (x.getCause() instanceof RuntimeException) throw (RuntimeException) x.getCause();
          throw new RuntimeException(x.getCause());
        }
        catch (Exception x) { throw new RuntimeException(target + "." + method + "()", x); }
      }
    };
    a.putValue("MenuName", a.getValue(Action.NAME));
    a.putValue("Method", method);
    a.putValue("Key", e.getAttribute("id"));
    return a;
  }

  private Action lookupAction(Element e, XclContext c) {
    Object a = c.getElement(e.getAttribute("action"));
    if (!(a instanceof Action)) throw new RuntimeException("template " + mName + ": no action " + e.getAttribute("action"));
    return (Action) a;
  }

  private JComponent menu(Element e, XclContext c, boolean pPopup) {
    JComponent m = pPopup ? (JComponent) new JPopupMenu(text(e, "text", c)) : new JMenu(text(e, "text", c));
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      Element i = (Element) n;
      JComponent item;
      if (i.getTagName().equals("separator")) item = new JPopupMenu.Separator();
      else if (i.getTagName().equals("check")) item = new JCheckBoxMenuItem(lookupAction(i, c));
      else if (i.getTagName().equals("menu")) item = menu(i, c, false);
      else item = new JMenuItem(lookupAction(i, c));
      if (i.hasAttribute("id")) c.putElement(i.getAttribute("id"), item);
      m.add(item);
    }
    return m;
  }

  private ItemList itemList(Element e, XclContext c) {
    ItemList l = new ItemList();
    for (Node g = e.getFirstChild(); g != null; g = g.getNextSibling()) {
      if (!(g instanceof Element)) continue;
      String group = ((Element) g).getAttribute("id");
      for (Node n = g.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (!(n instanceof Element)) continue;
        Element i = (Element) n;
        if (i.getTagName().equals("itemlist")) l.addItemList(i.getAttribute("id"), itemList(i, c), group);
        else l.addActionItem(new ActionItem(lookupAction(i, c)), group);
      }
    }
    return l;
  }

  private Component component(Element e, XclContext c, Map groups, java.util.List objects, java.util.List sets) {
    String tag = e.getTagName();
    String t = text(e, "text", c);
    Component comp;
    if (tag.equals("panel")) comp = new JPanel(layout(e));
    else if (tag.equals("label")) comp = new DevLabel(t);
    else if (tag.equals("checkbox")) comp = new DevCheckBox(t);
    else if (tag.equals("radio")) comp = new DevRadioButton(t);
    else if (tag.equals("toggle")) comp = new JToggleButton(t);
    else if (tag.equals("textfield")) comp = new DevTextField();
    else if (tag.equals("numeric")) comp = new NumericField();
    else if (tag.equals("textarea")) comp = new DevTextArea();
    else if (tag.equals("combo")) comp = new DevComboBox();
    else if (tag.equals("list")) comp = new JList();
    else if (tag.equals("tree")) comp = new atg.ui.common.registry.RegistryTree();
    else if (tag.equals("split")) comp = new JSplitPane("vertical".equals(e.getAttribute("orientation")) ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    else if (tag.equals("scroll")) comp = new JScrollPane();
    else if (tag.equals("button")) comp = e.hasAttribute("action") ? new JButton(lookupAction(e, c)) : new JButton(t);
    else if (tag.equals("component")) {
      try { comp = (Component) Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance(); }
      catch (Exception x) { throw new RuntimeException("template " + mName + ": cannot create " + e.getAttribute("class"), x); }
      if (comp instanceof Container && ((Container) comp).getLayout() == null) ((Container) comp).setLayout(layout(e));
    }
    else throw new RuntimeException("template " + mName + ": unknown element " + tag);
    if (comp instanceof XclObject) objects.add(comp);
    if (e.hasAttribute("action") && !tag.equals("button")) {
      if (comp instanceof AbstractButton) ((AbstractButton) comp).setAction(lookupAction(e, c));
      else if (comp instanceof javax.swing.JComboBox) ((javax.swing.JComboBox) comp).addActionListener(lookupAction(e, c));
    }
    if (comp instanceof AbstractButton && e.hasAttribute("group")) {
      ButtonGroup g = (ButtonGroup) groups.get(e.getAttribute("group"));
      if (g == null) groups.put(e.getAttribute("group"), g = new ButtonGroup());
      g.add((AbstractButton) comp);
    }
    if (e.hasAttribute("columns") && comp instanceof javax.swing.JTextField) ((javax.swing.JTextField) comp).setColumns(Integer.parseInt(e.getAttribute("columns")));
    int split = 0;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      if (((Element) n).getTagName().equals("set")) { sets.add(comp); sets.add(n); continue; }
      Object child = build((Element) n, c, groups, objects, sets);
      if (!(child instanceof Component)) continue;
      if (comp instanceof JSplitPane) { if (split++ == 0) ((JSplitPane) comp).setLeftComponent((Component) child); else ((JSplitPane) comp).setRightComponent((Component) child); }
      else if (comp instanceof JScrollPane) ((JScrollPane) comp).setViewportView((Component) child);
      else if (((Element) n).hasAttribute("constraint")) ((Container) comp).add((Component) child, ((Element) n).getAttribute("constraint"));
      else ((Container) comp).add((Component) child);
    }
    return comp;
  }

  private static java.awt.LayoutManager layout(Element e) {
    String l = e.getAttribute("layout");
    if (l.equals("grid")) return new GridLayout(Integer.parseInt(e.getAttribute("rows")), Integer.parseInt(e.getAttribute("cols")), 4, 4);
    if (l.equals("border")) return new BorderLayout(4, 4);
    if (l.equals("box")) return new atg.ui.common.VerticalBarLayout();
    if (l.equals("column")) return new atg.ui.common.VerticalBarLayout();
    return new FlowLayout(FlowLayout.LEFT);
  }
}
