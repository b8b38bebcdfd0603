// Stand-in for the client framework's ExpressionNode: a flow element whose content is an expression (its
// user object). The XML it was read from is parsed into the expression when the node is first validated,
// when the elements before it are known. Validation checks its expressions (an optional sequence left out: not).
package atg.ui.seqeditor.model.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.DefaultExpressionVisitor;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.expreditor.dom.DocumentParser;
import atg.ui.expreditor.targeting.TargetingExpressionContext;
import atg.ui.seqeditor.model.SequenceableNodeImpl;
import atg.ui.seqeditor.model.TraversalInfo;
import java.util.ArrayList;
import java.util.Collection;
import javax.swing.tree.MutableTreeNode;
import org.w3c.dom.Element;

public class ExpressionNode extends SequenceableNodeImpl {
  private Element mPendingElement;

  public Expression getExpression() { return (Expression) getUserObject(); }
  public void setExpression(Expression pExpression) { setUserObject(pExpression); }
  protected TargetingExpressionContext createExpressionContext() { return new TargetingExpressionContext(); }

  /** Keeps the element; its content becomes the expression at the next validation. */
  public void parseWhenValidated(Element pElement) { mPendingElement = pElement; }

  protected Collection doValidate(TraversalInfo pInfo) {
    if (mPendingElement != null) {
      Element e = mPendingElement;
      mPendingElement = null;
      DocumentParser.parseElements(getExpression(), e);
    }
    final Collection exceptions = new ArrayList();
    DefaultExpressionVisitor v = new DefaultExpressionVisitor() {
      void check(Expression x) {
        if (x instanceof ValidateableExpression) {
          try { ((ValidateableExpression) x).validate(); }
          catch (ExpressionValidationException ex) { exceptions.add(ex); }
        }
      }
      public boolean visit(SequenceExpression x, Object p) { if (x.isLeftOut()) return true; check(x); return super.visit(x, p); }
      public boolean visit(ChoiceExpression x, Object p) { check(x); return super.visit(x, p); }
      public boolean visit(TerminalExpression x, Object p) { check(x); return true; }
    };
    if (getExpression() != null) getExpression().accept(v, null);
    return exceptions;
  }

  public String getLabelString() { return getExpression() == null ? "" : getExpression().toString(); }
  public String toString() { return getLabelString(); }

  public MutableTreeNode deepCopy() {
    ExpressionNode copy = (ExpressionNode) super.deepCopy();
    if (getExpression() != null) copy.setExpression(getExpression().cloneExpression());
    return copy;
  }
}
