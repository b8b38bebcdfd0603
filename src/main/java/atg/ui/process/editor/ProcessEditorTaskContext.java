package atg.ui.process.editor;

import atg.ui.hub.task.TransientTask;
import atg.ui.process.model.ProcessRootNode;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.task.ProcessTaskContext;
import atg.ui.seqeditor.model.ForkNode;

/**
 * The interface for a process editor.
 */
public interface ProcessEditorTaskContext
    extends TransientTask
{
    /**
     * ProcessEditorTask implements this interface. Its addSegment clamps an oversized index to the
     * child count, while addBranch passes the index through, so callers should keep to the
     * documented limits. Its changeSegmentName ignores empty or unchanged names and rejects
     * duplicates. getResourceString resolves keys from the inserted task bundle.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTaskContext.java#2 $$Change: 651448 $";
        
    /**
     * @return the path of the item being edited.
     */
    public String getItemPath ();
    
    /**
     * Determines whether the current local copy of the item is editable.
     */
    public boolean isEditable ();

    /**
     * @return the process task context of this editor.
     */
    public ProcessTaskContext getProcessTaskContext ();
    
    /**
     * Adds a new branch element to the process, placing it at the specified position, with
     * default arguments.
     * @param pFork the fork to which the branch will be added
     * @param pIndex the position at which to insert the branch; cannot be greater than the
     * number of branches currently in the container
     */
    public void addBranch (ForkNode pFork, int pIndex);
    
    /**
     * Adds a new segment to the process, placing it at the specified location, with default
     * arguments.
     * @param pNode the target node to which the segment will be added
     * @param pIndex the position at which to insert the segment; cannot be greater than the
     * number of segments currently in the list
     */
    public void addSegment (ProcessRootNode pNode, int pIndex);

    /**
     * Sets a segment name.
     * @param pSegmentNode The node to set the segment name for
     * @param pName The new name 
     */
    public void changeSegmentName (SegmentNode pSegmentNode,
                                   String pName);
    
    /**
     * Updates the enabled state of the editor's actions.
     */
    public void updateActionStatus ();
    
    /**
     * Obtains a resource string by key.
     * @param pKey the resource key
     * @return the resulting string
     */
    public String getResourceString (String pKey);
}
