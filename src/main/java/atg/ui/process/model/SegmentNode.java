package atg.ui.process.model;

import atg.ui.process.common.ProcessResources;
import atg.ui.seqeditor.model.SequenceableNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
* SegmentNode models a segment of a process.
 */
public class SegmentNode extends atg.ui.seqeditor.model.BranchNode
{
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/SegmentNode.java#2 $$Change: 651448 $";
	
	/**
	 * The retain flag
	 */
	private boolean mRetainAfterStop;
	
	private List mPlaceholders;
	
	/**
	 * Subjects migrate unless this is turned off.
	 */
	private boolean mMigrateSubjects = true;
	private boolean mMigratable;
	private List mMigrateFrom = new ArrayList();
	
	/** priority */
	private int mSegmentPriority = 0; // default priority
	
	/**
	* Returns the name of the segment
	 */
	public String getDisplayName() {
		return getSegmentName();
	}
	
	/**
	 * Numbers the labeled nodes of the segment and registers them in the scope, then validates
	 * the segment and keeps the placeholders collected in the scope.
	 * 
	 * @param pTraversalInfo
	 */
	protected java.util.Collection doValidate(atg.ui.seqeditor.model.TraversalInfo pTraversalInfo) {
		// The traversal info must be a ProcessScope or the cast throws.
		ProcessScope scope = (ProcessScope)pTraversalInfo;
		Hashtable labeledNodes = new Hashtable();
		// Labels are numbered and registered before super.doValidate so children can resolve
		// labeled nodes during validation.
		processLabeledNodes(this, labeledNodes, 1);
		scope.setLabeledNodes(labeledNodes);
		
		java.util.Collection exceptions = super.doValidate(pTraversalInfo);
		
		// Keeps the list the scope returns after validation has filled it.
		mPlaceholders = scope.getPlaceholders();
		
		return exceptions;
	}
	
	/**
	 * Set segment name.
	 */
	public void setSegmentName(String pSegmentName) { setUserObject(pSegmentName); }
	/**
	 * Return segment name.
	 */
	public String getSegmentName() { return (String)this.getUserObject(); }
	
	/**
	 * Set the retain process/subjects flag.
	 */
	public void setRetainAfterStop(boolean pRetainAfterStop) { mRetainAfterStop = pRetainAfterStop; }
	/**
	 * Get the retain process/subjects flag.
	 */
	public boolean getRetainAfterStop() { return mRetainAfterStop; }
	
	public void setMigratable(boolean pMigratable) {
		mMigratable = pMigratable;
	}
	
	public boolean isMigratable() {
		return mMigratable;
	}
	
	public void setMigrateSubjects(boolean pMigrateSubjects) {
		mMigrateSubjects = pMigrateSubjects;
	}
	
	public boolean getMigrateSubjects() {
		return mMigrateSubjects;
	}
	
	public void setMigrateFrom(List pMigrateFrom) {
		mMigrateFrom = pMigrateFrom;
	}
	
	public int getPriority() { return mSegmentPriority; }
	public void setPriority(int pPriority) { mSegmentPriority = pPriority; }
	
	public List getMigrateFrom() {
		return mMigrateFrom;
	}
	
	public void markAsDuplicate() {
		// The current name is passed as the first format argument of the "copyOfSegment" resource.
		setSegmentName(java.text.MessageFormat.format(ProcessResources.getString("copyOfSegment"), getSegmentName()));
	}
	
	/**
	 * Returns the list of placeholders to be used for replacement of variables in expressions
	 */
	public List getPlaceholders() {
		// Stays null until the segment has been validated.
		return mPlaceholders;
	}
	
	/**
	 * Numbers labeled nodes depth-first in pre-order and returns the next unused number. Labeled A
	 * containing labeled B, followed by labeled C, gives A=1, B=2, C=3 and returns 4. Nodes with a
	 * null id are numbered but not registered. A repeated id keeps the last node.
	 */
	private static int processLabeledNodes(SequenceableNode pParent, Hashtable pTable, int pIndex) {
		SequenceableNode child;
		int numChildren = pParent.getChildCount();
		
		for (int i = 0; i < numChildren; i++) {
			child = (SequenceableNode)pParent.getChildAt(i);
			
			if (child.shouldLabel()) {
				String id;
				
				child.setLabelString(Integer.toString(pIndex++));
				
				id = child.getId();
				if (id != null)
					pTable.put(id, child);
			}
			pIndex = processLabeledNodes(child, pTable, pIndex);
		}
		
		return pIndex;
	}
}
