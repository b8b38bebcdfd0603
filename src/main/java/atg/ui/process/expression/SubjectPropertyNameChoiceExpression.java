package atg.ui.process.expression;

import atg.ui.expreditor.ExpressionVisitor;
import atg.ui.expreditor.dom.DocumentBuilder;
import atg.ui.expreditor.dom.DocumentParser;
import atg.ui.expreditor.dom.NodeTemplate;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

//------------------------------------------------------------------------------
// Class SubjectPropertyNameChoiceExpression
//------------------------------------------------------------------------------

/**
 *  An expression that represents a choice of a property name taken from the
 *  subject.
 *  <p>
 **/
	
public class SubjectPropertyNameChoiceExpression extends SubjectPropertyChoiceExpression
  implements NodeTemplate
{
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/SubjectPropertyNameChoiceExpression.java#2 $$Change: 651448 $";


  //-----------------------------------
  // NodeTemplate methods
  //-----------------------------------

  /**
   *  Builds a node representing this expression and adds it to the parent DOM node
   *  passed
   *  @param pNode node to which to add the schema element
   *  @param pBuilder visitor used when building sub expressions
   **/

  public Node buildNode(Node pNode, DocumentBuilder pBuilder)
  {
    Document document = pNode.getOwnerDocument();
    Element element = document.createElement("constant");
    StringBuffer buf = new StringBuffer();
    // The path is joined with dots, for example {"a", "b", "c"} becomes "a.b.c".
    String[] path = getPropertyPath();
    int length = path.length;
    for (int i = 0; i < length; i++) {
      buf.append(path[i]);
      if (i < length - 1)
        buf.append('.');
    }

    // An empty path produces an empty constant element with no text child.
    if (buf.length() > 0)
      element.appendChild(document.createTextNode(buf.toString()));
    // The new element is appended to pNode, and the element is returned, not pNode.
    pNode.appendChild(element);
    return element;
  }

  /**
   *  Parses a node representing this expression and sets up the state of the
   *  expression based on the DOM content.
   **/

  public Node parseNode(Node pNode, DocumentParser pParser)
  {
    NodeList children = pNode.getChildNodes();
    Node childNode;
    for (int i = 0; i < children.getLength(); i++) {
      childNode = children.item(i);
      // The first constant child whose path is accepted wins, and later constant children are
      // ignored.
      if (childNode.getNodeName().equals("constant")) {
        Node textNode = childNode.getFirstChild();
        // A non-text first child stops parsing at once, even if a later constant child could be
        // read.
        if ((textNode != null) && (textNode.getNodeType() != Node.TEXT_NODE))
          return null;                  // can't process this
        // A constant with no text gives an empty path, matching what buildNode writes for an empty
        // path.
        String text = textNode != null ? ((Text)textNode).getData() : "";
        Vector v = new Vector();
        // StringTokenizer drops empty tokens, so "a..b" and ".a.b." both parse to {"a", "b"}.
        StringTokenizer t = new StringTokenizer(text, ".");
        while (t.hasMoreTokens())
          v.addElement(t.nextToken());
        String[] path = new String[v.size()];
        v.copyInto(path);
        // If setPropertyPath rejects the path, the search moves on to the next child.
        if (setPropertyPath(path))
          return childNode;
      }
    }

    return null;
  }

  /**
   *  The accept method for this class. The visitors we expect to be passed
   *  are the document visitors.
   *
   **/

  public boolean accept(ExpressionVisitor pVisitor, Object pParam)
  {
    // Document visitors report success as a non-null node. Any other visitor is dispatched
    // normally.
    if (pVisitor instanceof DocumentParser) {
      DocumentParser dp = (DocumentParser)pVisitor;
      return dp.parseNode(this, pParam) != null;
    }
    else if (pVisitor instanceof DocumentBuilder) {
      DocumentBuilder db = (DocumentBuilder)pVisitor;
      return db.buildNode(this, pParam) != null;
    }
    else
      return pVisitor.visit(this, pParam);
  }

  //-----------------------------------
}

// EOF
