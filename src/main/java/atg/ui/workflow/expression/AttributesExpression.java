/*
 * Keeps a table of named attribute values and stores it in the document as an attributes element
 * holding one attribute element per entry. A single AttributeExpression, created in initialize
 * from the grammar's "attribute-specifier" construct, is reused to convert each value to and from
 * DOM: buildNode sets it to each value in turn, and parseNode clears and refills it for each
 * entry. initialize must therefore run before buildNode, parseNode or cloneExpression. accept
 * sends document parsers and builders to their node methods instead of the generic visit.
 */
package atg.ui.workflow.expression;

import atg.ui.expreditor.Construct;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionVisitor;
import atg.ui.expreditor.TokenExpression;
import atg.ui.expreditor.dom.DocumentBuilder;
import atg.ui.expreditor.dom.DocumentParser;
import atg.ui.expreditor.dom.NodeTemplate;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.expression.ProcessExpressionGrammar;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.task.ProcessTaskContext;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttributesExpression extends TokenExpression implements NodeTemplate
{
  //-------------------------------------
  // Member variables
  //-------------------------------------
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/AttributesExpression.java#2 $$Change: 651448 $";

  /**
   * Never holds a null value: setAttribute removes the key instead, and parseNode skips entries
   * that parse to null.
   */
  private Hashtable mAttributes = new Hashtable();

  private AttributeExpression mAttributeExpression;

  //-------------------------------------
  // Member functions
  //-------------------------------------

  public Node buildNode(Node pNode, DocumentBuilder pBuilder)
  {
    Document document = pNode.getOwnerDocument();
    Element attsElement = document.createElement("attributes");

    for (Enumeration e=mAttributes.keys(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      Object value = mAttributes.get(name);

      Element element = document.createElement("attribute");
      element.setAttribute("name", name);

      mAttributeExpression.setValue(value);
      // The wrapper tag follows the value's class: a String[] value goes under an array element, a
      // String under a constant element.
      String tag = value.getClass().isArray() ? "array" : "constant";
      Element valueElement = document.createElement(tag);
      DocumentBuilder.buildElements(mAttributeExpression, valueElement);
      element.appendChild(valueElement);
      attsElement.appendChild(element);
    }

    pNode.appendChild(attsElement);
    return pNode;
  }

  public Node parseNode(Node pNode, DocumentParser pParser)
  {
    // Entries absent from the parsed node are dropped, because the table is emptied first.
    mAttributes.clear();

    NodeList nodeList = ((Element)pNode).getElementsByTagName("attributes");
    Element attsElement = (Element) nodeList.item(0);
    nodeList = attsElement.getElementsByTagName("attribute");
    int numNodes = nodeList.getLength();

    for (int i=0; i<numNodes; ++i)
    {
      Element element = (Element) nodeList.item(i);
      String name = element.getAttribute("name");

      // now handle the value
      mAttributeExpression.setValue(null);
      NodeList children = element.getChildNodes();
      int numChildren = children.getLength();
      // Only the first child element of each attribute is parsed; text nodes and later elements
      // are ignored.
      for (int j=0; j<numChildren; ++j)
      {
        Node child = children.item(j);
        if (child instanceof Element)
        {
          DocumentParser.parseElements(mAttributeExpression, (Element)child);
          break;
        }
      }

      Object value = mAttributeExpression.getValue();
      if (value != null)
        mAttributes.put(name, value);
    }

    return pNode;
  }

  public void initialize()
  {
    ProcessExpressionContext context = (ProcessExpressionContext) getContext();
    ProcessExpressionNode node = context.getProcessExpressionNode();
    ProcessTaskContext task = node.getTask();
    ProcessExpressionGrammar grammar = task.getGrammar();
    Construct construct = grammar.getConstruct("attribute-specifier");
    mAttributeExpression = (AttributeExpression) construct.createExpression(context);
  }

  public String getText()
  {
    // The construct's labelKey attribute names the table entry that supplies the label; e.g.
    // labelKey "title" shows the value stored under "title", or null if there is none. Without a
    // labelKey the text is empty.
    String labelKey = (String) getConstruct().getAttribute("labelKey");
    if (labelKey != null)
      return (String) getAttribute(labelKey);
    return "";
  }

  public boolean accept(ExpressionVisitor pVisitor, Object pParam)
  {
    // Parsers and builders receive this expression itself rather than the generic visit, and the
    // result is true when they return a non-null node.
    if (pVisitor instanceof DocumentParser)
    {
      DocumentParser parser = (DocumentParser)pVisitor;
      return parser.parseNode(this, pParam) != null;
    }
    else if (pVisitor instanceof DocumentBuilder)
    {
      DocumentBuilder builder = (DocumentBuilder)pVisitor;
      return builder.buildNode(this, pParam) != null;
    }
    else return pVisitor.visit(this, pParam);
  }

  public Expression cloneExpression()
  {
    AttributesExpression expr = (AttributesExpression) super.cloneExpression();
    expr.mAttributeExpression = (AttributeExpression) mAttributeExpression.cloneExpression();
    // Hashtable.clone copies the table but not its keys or values, so the copy can gain or lose
    // entries on its own while sharing the value objects.
    expr.mAttributes = (Hashtable) mAttributes.clone();
    return expr;
  }

  public void setAttribute(String pName, Object pValue)
  {
    if (pValue != null)
      mAttributes.put(pName, pValue);
    else
      mAttributes.remove(pName);
  }

  public Object getAttribute(String pName)
  {
    return mAttributes.get(pName);
  }

  /**
   * Returns the live table, so changes made through it alter this expression.
   */
  public Hashtable getAttributesTable()
  {
    return mAttributes;

  }
}
