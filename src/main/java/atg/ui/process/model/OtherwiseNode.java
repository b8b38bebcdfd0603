package atg.ui.process.model;

import atg.ui.process.common.ProcessConstants;
import atg.ui.process.common.ProcessResources;
import atg.ui.seqeditor.model.ForkNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.SequenceableNodeImpl;
import atg.ui.seqeditor.model.TraversalInfo;

import java.util.Collection;
import java.util.Vector;

import javax.swing.Icon;

/**
 * The "Otherwise" clause for fork "Branches". This node is only valid in the
 * first position of the last branch on a fork and its behavior depends on these
 * facts.
 */
public class OtherwiseNode extends SequenceableNodeImpl
{
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/OtherwiseNode.java#2 $$Change: 651448 $";

	public static final String LABEL_TEXT = ProcessResources.getString("otherwiseText");
	public static final Icon ICON = (Icon) ProcessConstants.PROCESS_ICONS.getElement("OtherwiseIcon");

	/**
	 * @return the Icon to represent this node in a graphical context.
	 */
	public Icon getIcon() {
		return ICON;
	}

	/**
	 * @return the text to display on this node.
	 */
	public String getDisplayName() {
		return LABEL_TEXT;
	}

	/**
	 * Validates that this node plays the role of an "Otherwise"
	 */
	protected Collection doValidate(TraversalInfo pTraversalInfo) {
		//first check for standard validation errors
		Collection validationExceptions = super.doValidate(pTraversalInfo);

		// This assumes the node already sits under a branch. With no parent, the next line throws
		// NullPointerException.
		SequenceableNode branchNode = (SequenceableNode) getParent();
		SequenceableNode forkNode = (SequenceableNode) branchNode.getParent();
		// The checks stop at the first failure, so at most one placement error is added. For
		// example, on a fork with three branches the otherwise branch must be at index 2.
		Exception exception = null;
		//Make sure we are in a fork
		if (!(forkNode instanceof ForkNode)) {
			exception = new Exception(ProcessResources.getString("otherwiseNotInFork"));
		}
		//Make sure we are in the last branch
		else if (forkNode.getIndex(branchNode) != forkNode.getChildCount() - 1) {
			exception = new Exception(ProcessResources.getString("otherwiseNotInLastSequence"));
		}
		//Make sure we are first in the "Otherwise" branch
		else if (branchNode.getIndex(this) != 0) {
			exception = new Exception(ProcessResources.getString("otherwiseNotFirstElement"));
		}
		if (exception != null) {
			// The superclass may return null when it finds nothing. In that case null is also
			// returned when the placement is valid.
			if (validationExceptions == null) {
				validationExceptions = new Vector();
			}
			validationExceptions.add(exception);
		}
		return validationExceptions;
	}
}
