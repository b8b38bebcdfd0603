/*
 * Property choice expression that lists the properties of the item type named by the context's
 * repository and item type. When its context is set, it registers itself as a listener on that
 * context. It rebuilds its choices through refresh when the context reports an itemType change.
 */
package atg.ui.workflow.expression;

import atg.beans.DynamicBeanInfo;
import atg.ui.common.model.PropertyFilter;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionContext;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.PropertyChoiceExpression;
import atg.ui.expreditor.targeting.TargetingExpressionContext;
import atg.ui.repository.model.QueryablePropertyFilter;
import atg.ui.repository.model.RepositoryClient;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RepositoryAssetPropertyChoiceExpression extends PropertyChoiceExpression implements PropertyChangeListener {
  public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/RepositoryAssetPropertyChoiceExpression.java#2 $ $Change: 651448 $";

  public void setContext(ExpressionContext pCtx) {
    super.setContext(pCtx);
    TargetingExpressionContext ctx = (TargetingExpressionContext)pCtx;
    // A null context is stored without registering a listener.
    if (ctx != null) {
      ctx.addPropertyChangeListener(this);
    }
  }

  public DynamicBeanInfo getChoiceBeanInfo() throws IntrospectionException, atg.security.SecurityException {
    WorkflowExpressionContext ctx = (WorkflowExpressionContext)getContext();
    DynamicBeanInfo beanInfo = null;
    if (ctx != null) {
      String repositoryName = ctx.getItemRepository();
      String itemType = ctx.getItemType();
      RepositoryClient client = ctx.getRepositoryClient();
      // Without a repository name or a repository client the result is null; the item type is
      // passed through even when it is null.
      if (repositoryName != null && client != null) {
        beanInfo = client.getRepositoryItemDescriptor(repositoryName, itemType);
      }
    }

    return beanInfo;
  }

  /**
   * Created on first use and shared by every instance, so all of them filter properties with the
   * same QueryablePropertyFilter.
   */
  private static PropertyFilter sQueryablePropertyFilter = null;

  public PropertyFilter getPropertyFilter() {
    if (sQueryablePropertyFilter == null)
      sQueryablePropertyFilter = new QueryablePropertyFilter(true);
    return sQueryablePropertyFilter;
  }

  public ExpressionType getType() {
    Expression choice = getCurrentChoice();
    // With no choice, or with the invalid token selected, the type is ANY rather than a property
    // type.
    if ((choice != null) && (choice.getConstruct() != INVALID_TOKEN)) {
      return super.getType();
    } else {
      return ExpressionType.ANY;
    }
  }

  public void propertyChange(PropertyChangeEvent evt) {
    String changedProp = evt.getPropertyName();
    if (changedProp != null && changedProp.equals("itemType")) {
      refresh();
    }
  }
}
