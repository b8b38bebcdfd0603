package atg.ui.scenario.expression;

import atg.reporting.dataset.DatasetDescriptor;
import atg.service.registry.Descriptor;

/**
 * Verifies that the item selected is a dataset
 * which can consume audit events
 */
public class AuditTrailDatasetChoiceExpression
extends DatasetChoiceExpression {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/AuditTrailDatasetChoiceExpression.java#2 $$Change: 651448 $";


  /**
   * Keeps only datasets that accept "audit" events, and any other descriptor passes. Unlike the
   * parent, this check ignores the event scope.
   */
  protected boolean validateItem(Descriptor d) {
    if (d instanceof DatasetDescriptor) {
      DatasetDescriptor dd = (DatasetDescriptor)d;
      return dd.isAccepting("audit", null);
    }
    // else
    return true;
  }
}
