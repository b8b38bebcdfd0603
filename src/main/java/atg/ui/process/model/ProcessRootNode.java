/*
 * Models the root of a process tree whose children are each handled as SegmentNode, and holds
 * process metadata that callers set and read. Adding nodes goes through add, which either gives
 * incoming segments unique names or wraps other nodes (or a branch's children) in newly created
 * segments, returning one undo edit for the whole step. repair makes sure at least one segment
 * exists. Validation checks each segment in its own scope from the task context and gathers their
 * exceptions.
 */
package atg.ui.process.model;

import atg.ui.process.task.ProcessTaskContext;
import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.TraversalInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcessRootNode extends atg.ui.seqeditor.model.SequenceableNodeImpl {
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/ProcessRootNode.java#2 $$Change: 651448 $";
	/**
	 * Supplies resource strings, the node factory and validation scopes; it is used when a default
	 * segment name, a new segment or validation is needed.
	 */
	private ProcessTaskContext mTask;

	private String mProcessName;
	/**
	 * The three times stay -1 until a setter is called; nothing in this class reads them.
	 */
	private long mModificationTime = -1;
	private long mOriginalModificationTime = -1;
	private long mCreationTime = -1;	
	private String mAuthor;
	
	private boolean mReadonly = false;
	
	public ProcessRootNode(ProcessTaskContext pTask) {
		mTask = pTask;
	}
	
	public void setProcessName(String pProcessName) {
		mProcessName = pProcessName;
	}
	
	public String getProcessName() {
		return mProcessName;
	}
	
	public void setModificationTime(long pModificationTime) {
		mModificationTime = pModificationTime;
	}
	
	public long getModificationTime() {
		return mModificationTime;
	}
	
	public void setOriginalModificationTime(long pOriginalModificationTime) {
		mOriginalModificationTime = pOriginalModificationTime;
	}
	public long getOriginalModificationTime() {
		return mOriginalModificationTime;
	}
	
	public void setCreationTime(long pCreationTime) {
		mCreationTime = pCreationTime;
	}
	
	public long getCreationTime() {
		return mCreationTime;
	}	
	
	public void setAuthor(String pAuthor) {
		mAuthor = pAuthor;
	}
	
	public String getAuthor() {
		return mAuthor;
	}	
	
	public void setReadonly(boolean pReadonly) {
		mReadonly = pReadonly;
	}
	
	public boolean isReadonly() {
		return mReadonly;
	}
	
	/**
	 * Every child is cast to SegmentNode, so a child of any other type throws ClassCastException;
	 * names are compared with equals, which is case-sensitive.
	 */
	public boolean hasSegment(String pName) {
		int numChildren = this.getChildCount();
		for (int i = 0; i < numChildren; i++) {
			if (((SegmentNode)this.getChildAt(i)).getSegmentName().equals(pName))
				return true;
		}
		
		return false;
	}
	
	public String getUniqueSegmentName(String pDefault) {
		return getUniqueSegmentName(pDefault, new ArrayList());
	}
	
	/**
	 * Returns pDefault unchanged if neither a child nor pTaken uses it; otherwise it strips a
	 * trailing " 1" and tries root plus " 2", " 3" and so on. For example, a taken "Step 1" gives
	 * "Step 2", a taken "Step" also gives "Step 2", and if "Step 2" is taken as well the loop
	 * moves on to "Step 3".
	 */
	private String getUniqueSegmentName(String pDefault, List pTaken) {
		String segmentName;
		
		if (pDefault == null)
			pDefault = mTask.getResourceString("defaultSegmentName");
			
		segmentName = pDefault;
		
		String root = pDefault;
		int suffix = 2;
		
		if (pDefault.endsWith(" 1"))
			root = pDefault.substring(0, pDefault.length() - 2);
		
		while (hasSegment(segmentName) || pTaken.contains(segmentName)) {
			segmentName = root + ' ' + suffix;
			suffix++;
		}
		
		return segmentName;
	}

	/**
	 * The name set here only avoids existing children; add renames the segment again against the
	 * names already chosen in its batch.
	 */
	private SegmentNode createSegmentNode() {
		SegmentNode segment = mTask.getNodeFactory().createSegmentNode();
		segment.setSegmentName(getUniqueSegmentName(null));
		return segment;
	}
	
	/**
	 * Concatenates each segment's placeholders in child order; a segment that has not been
	 * validated yet returns null and is skipped.
	 */
	public List getPlaceholders() {
		int segmentCount;
		List placeholders = new ArrayList();
		
		segmentCount = getChildCount();
		for (int seg = 0; seg < segmentCount; seg++) {
			List segmentPlaceholders = ((SegmentNode)getChildAt(seg)).getPlaceholders();
			if (segmentPlaceholders != null)
				placeholders.addAll(segmentPlaceholders);
		}
		
		return placeholders;
	}
	
	/**
	 * Any invalid child makes the root invalid before the root's own state is checked.
	 */
	public boolean isInvalid() {
		for (int i = 0; i < getChildCount(); i++)
			if (((SequenceableNode)getChildAt(i)).isInvalid())
				return true;
		
		return super.isInvalid();
	}
	
	public javax.swing.undo.UndoableEdit add(SequenceableNode[] pNodes, int pIndex, SequenceEditor pEditor, String pCommandName, boolean pSelect) {
		// The case is chosen by the first node only, so pNodes must hold at least one element, all
		// of one kind. The names list keeps segments in the same batch from getting the same name,
		// which hasSegment cannot catch because they are not children yet.
		if (pNodes[0] instanceof SegmentNode) {
			List names = new ArrayList();
			for (int i = 0; i < pNodes.length; i++) {
				SegmentNode segment = (SegmentNode)pNodes[i];
				segment.setSegmentName(getUniqueSegmentName(segment.getSegmentName(), names));
				names.add(segment.getSegmentName());
			}
			return super.add(pNodes, pIndex, pEditor, pCommandName, pSelect);
		}
		else if (pNodes[0] instanceof BranchNode) {
			javax.swing.undo.CompoundEdit edit = new javax.swing.undo.CompoundEdit();
			List names = new ArrayList();
			for (int i = 0; i < pNodes.length; i++) {
				// Each branch's children move into a new segment, and pNodes[i] is replaced by
				// that segment in the caller's array, so super.add inserts segments, not branches.
				final BranchNode branch = (BranchNode)pNodes[i];
				final SegmentNode segment = createSegmentNode();
				segment.setSegmentName(getUniqueSegmentName(null, names));
				names.add(segment.getSegmentName());
				final SequenceableNode[] nodes = new SequenceableNode[branch.getChildCount()];
				for (int j = 0; j < nodes.length; j++)
					nodes[j] = (SequenceableNode)branch.getChildAt(j);
					
				// redo runs at once; undo reinserts the children into the branch at their original
				// indexes. CompoundEdit undoes in reverse order, so the segments leave the root
				// before the children go back.
				Runnable redo = new Runnable() { public void run() {
					for (int i = 0; i < nodes.length; i++)
						segment.add(nodes[i]);
				}};
				Runnable undo = new Runnable() { public void run() {
					for (int i = 0; i < nodes.length; i++)
						branch.insert(nodes[i], i);
				}};
				
				redo.run();
				edit.addEdit(new atg.ui.common.DevUndoableCommand(pCommandName, redo, undo));
				pNodes[i] = segment;
			}
			
			edit.addEdit(super.add(pNodes, pIndex, pEditor, pCommandName, pSelect));
			edit.end();
			return edit;
		}
		else {
			// A plain node gets one new segment added unselected at pIndex, then the nodes go into
			// it at index 0 so pSelect applies to them.
			javax.swing.undo.CompoundEdit edit = new javax.swing.undo.CompoundEdit();
			SegmentNode segment = createSegmentNode();
			
			edit.addEdit(super.add(new SegmentNode[]{segment}, pIndex, pEditor, pCommandName, false));
			edit.addEdit(segment.add(pNodes, 0, pEditor, pCommandName, pSelect));
			edit.end();
			
			return edit;
		}
	}
	
	public javax.swing.undo.UndoableEdit repair(SequenceEditor pEditor, String pCommandName) {
		// An empty root gets one fresh segment through add, which takes the segment path.
		if (getChildCount() == 0)
			return add(new SequenceableNode[]{createSegmentNode()}, 0, pEditor, pCommandName, false);
		else
			return super.repair(pEditor, pCommandName);
	}
	
	protected java.util.Collection doValidate(TraversalInfo pTraversalInfo) {
		java.util.Collection exceptions = super.doValidate(pTraversalInfo);
		for (int seg = 0; seg < this.getChildCount(); seg++) {
			SequenceableNode child = ((SequenceableNode)this.getChildAt(seg));
			
			// Each segment is validated with its own scope from createScope instead of the root's
			// pTraversalInfo.
			child.validate(mTask.createScope());
			
			java.util.Collection childExceptions = child.getValidationExceptions();
			if (childExceptions != null) {
				// The result stays null only if super returned null and no child reported
				// exceptions.
				if (exceptions == null)
					exceptions = new java.util.Vector();
				exceptions.addAll(childExceptions);
			}
		}
		return exceptions;
	}
}
