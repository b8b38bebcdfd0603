/*
 * Keeps the expression context's item repository in step with the repository selected in this
 * choice. On initialize it preselects the element whose terminal value equals the event scope's
 * item repository, and each later selection change writes the chosen value back through
 * setItemRepository.
 */
package atg.ui.process.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.process.model.EventScope;

public class RepositoryChoiceExpression extends ChoiceExpression
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/RepositoryChoiceExpression.java#2 $$Change: 651448 $";

  /**
   * Initialize the expression.
   * @see atg.ui.expreditor.ChoiceExpression#initialize()
   */
  @Override
  public void initialize() {
    super.initialize();
    EventScope scope = ((ProcessExpressionContext) getContext()).getEventScope();
    String repositoryName = scope.getItemRepository();
    if (repositoryName != null)
      for (int i=0; i<getNumElements(); ++i)
        if (repositoryName.equals(((TerminalExpression) getElement(i)).getValue())) {
          // super.setChoiceIndex is called directly so the context is updated only once, by the
          // call after the loop. When nothing matches, the choice set by super.initialize remains
          // and is still written to the context.
          super.setChoiceIndex(i);
          break;
        }
    updateItemRepository();
  }

  /**
   * @see atg.ui.expreditor.ChoiceExpression#setChoiceIndex(int)
   */
  @Override
  public void setChoiceIndex(int i) {
    super.setChoiceIndex(i);
    updateItemRepository();
  }

  /**
   * Update the item matcher with the latest repository name.
   */
  private void updateItemRepository() {
    ((ProcessExpressionContext) getContext()).setItemRepository(getRepositoryName());
  }

  /**
   * Retrieve the value of the current selection.
   */
  public String getRepositoryName() {
    TerminalExpression choice = (TerminalExpression) getCurrentChoice();
    // With no current choice the name is null, and that null is what updateItemRepository stores
    // in the context.
    if (choice != null)
      return (String) choice.getValue();
    return null;
  }
}
