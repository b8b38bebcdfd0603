package atg.ui.process.event;

import atg.servlet.ServletUtil;
import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.seqeditor.event.NodeDragger;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.DetailedView;
import atg.ui.seqeditor.view.SequenceableNodeView;
import atg.ui.seqeditor.view.SequenceableView;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class combines the functions of the flow tool's view mouse adapter
 * with behavior specific to the process editor tool.
 */
public class
ProcessNodeViewMouseAdapter
extends ProcessViewMouseAdapter
{

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/event/ProcessNodeViewMouseAdapter.java#2 $$Change: 651448 $";

  /**
   * Enables showing a node's PDL text as its tool tip.
   */
  public static boolean sPDLToolTips    = Boolean.getBoolean("atg.ui.process.showPDLToolTips");

  /** Construct an adapter to handle mouse events for the cited view,
      within a view container added to the cited editor frame.
   */

  public
  ProcessNodeViewMouseAdapter(ProcessEditor pEditor, SequenceableView pView)
  {
    // EventViewMouseAdapter inherits this dragger setup. Editability is checked only once, here.
    super(pEditor, pView);

    // Mouse dragging is only allowed when the editor is editable.

    if (pEditor.isEditable())
      setDragger(new NodeDragger());

  } /* ProcessNodeViewMouseAdapter() */


  // Builds the tooltip from the node's validation exceptions, one per
  // line, or else from the node's PDL when PDL tool tips are enabled.

  protected String
  getToolTipText()
  {
    Collection               lExceptions;
    Exception                lException;
    Iterator                 lIterator;
    SequenceableNode         lNode;
    SequenceableView         lView;
    StringBuffer             lBuffer;
    boolean                  lFirst;

    lView = getSequenceableView();
    // No tool tip is given while a detailed view is editing its details; both validation messages
    // and PDL are suppressed then.
    if (lView instanceof DetailedView && ((DetailedView)lView).isEditingDetails())
      return(null);

    lNode = ((SequenceableNodeView)getSequenceableView()).getSequenceableNode();
    lExceptions = lNode.getValidationExceptions();
    // Validation messages take priority: when any exist, the PDL is never shown. A null or empty
    // collection falls through.
    if (lExceptions != null && !lExceptions.isEmpty())
    {
      lBuffer = new StringBuffer();
      lIterator = lExceptions.iterator();
      lFirst = true;
      while (lIterator.hasNext())
      {
        // The newline goes before every message but the first, so messages "a" and "b" give "a\nb"
        // with no trailing newline.
        if (lFirst)
          lFirst = false;
        else
          lBuffer.append('\n');
        lException = (Exception)lIterator.next();
        lBuffer.append(lException.getMessage());
      }
      return(lBuffer.toString());
    }
    // sPDLToolTips starts true only if the system property was "true" when the class loaded. Being
    // public and non-final, it can be changed later.
    if (ProcessNodeViewMouseAdapter.sPDLToolTips && lNode instanceof ProcessExpressionNode)
    {
      // Show the node's PDL as the tool tip

      String text = new String(((ProcessExpressionNode)lNode).getTask().getPDLForNode(lNode, false));
      // The PDL is HTML-escaped so characters such as < and & are shown as text, not read as
      // markup.
      return(ServletUtil.escapeHtmlString(text));
    }
    return(null);

  } /* getToolTipText() */


} /* ProcessNodeViewMouseAdapter */
