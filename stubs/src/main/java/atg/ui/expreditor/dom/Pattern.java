// Stand-in for the client framework's XML pattern language (ElementPattern, AttributePattern, TextPattern,
// ApplyTemplatesPattern): the common base. match reads pElement, build writes into it.
package atg.ui.expreditor.dom;

import org.w3c.dom.Element;

public abstract class Pattern {
  public abstract boolean match(Element pElement, DocumentParser pParser);
  public abstract void build(Element pElement, DocumentBuilder pBuilder);
}
