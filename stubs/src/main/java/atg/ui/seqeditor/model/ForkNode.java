// Stand-in for the client framework's ForkNode: branches that run side by side. Each branch is validated
// with its own copy of the traversal info; the copies are merged back afterwards.
package atg.ui.seqeditor.model;

import java.util.ArrayList;
import java.util.Collection;

public class ForkNode extends SequenceableNodeImpl {
  protected Collection doValidate(TraversalInfo pInfo) {
    Collection exceptions = null;
    TraversalInfo[] branches = new TraversalInfo[getChildCount()];
    for (int i = 0; i < branches.length; i++) {
      SequenceableNode child = (SequenceableNode) getChildAt(i);
      child.validate(branches[i] = pInfo.createClone());
      if (child.getValidationExceptions() != null && !child.getValidationExceptions().isEmpty()) {
        if (exceptions == null) exceptions = new ArrayList();
        exceptions.addAll(child.getValidationExceptions());
      }
    }
    if (branches.length > 0) {
      pInfo.setStatus(branches[0].getStatus());
      for (int i = 0; i < branches.length; i++) pInfo.merge(branches[i]);
    }
    return exceptions;
  }
}
