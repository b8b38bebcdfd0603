package atg.ui.process.expression;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.SequenceExpression;

import java.beans.IntrospectionException;

/**
 * "the subject's property": typed as the subject's property of the name typed in (from the subject bean info).
 */
public class SubjectPropertyExpression extends SequenceExpression {
  public ExpressionType getType() {
    try {
      DynamicBeanInfo info = ((ProcessExpressionContext) getContext()).getSubjectBeanInfo();
      DynamicPropertyDescriptor p = info == null ? null : info.getPropertyDescriptor(String.valueOf(getElement(getNumElements() - 1).getValue()));
      if (p != null && p.getPropertyType() != null) return new ClassType(p.getPropertyType());
    }
    catch (IntrospectionException e) {}
    return ExpressionType.ANY;
  }
}
