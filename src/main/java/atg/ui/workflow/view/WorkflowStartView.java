/*
 * Represents the workflow start node in the process editor: it shows a fixed label when closed and
 * opens a detail editor built from an XCL template. Selection and highlight changes are passed to
 * the parent view when the parent is a SequenceableView, so the enclosing panel shows the same
 * state.
 */
package atg.ui.workflow.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.seqeditor.view.DetailEditor;
import atg.ui.seqeditor.view.LabelPanel;
import atg.ui.seqeditor.view.SequenceableView;
import atg.ui.seqeditor.view.expression.ExpressionDetailEditor;
import atg.ui.seqeditor.view.expression.ExpressionView;
import atg.ui.workflow.common.WorkflowResources;
import atg.ui.workflow.model.WorkflowStartNode;
import atg.xcl.Xcl;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Component;

//--------------------------------------------------------------------------
/**
 * A graphical representation of a WorkflowStartNode in a process editor
 * window.
 *
 **/
public class WorkflowStartView
  extends ExpressionView
{
  //-------------------------------------
  // static members
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/WorkflowStartView.java#2 $$Change: 651448 $";

  /**
   * Template shared by every start view, loaded on first use.
   */
  private static XclTemplate sEditorTemplate;

  //-------------------------------------
  // member functions
  //-------------------------------------

  /**
   * Constructs a WorkflowStartView with the provided workflow start node
   * @param pEditor the process editor containing this view
   * @param pNode the workflow start node that this view presents
   */
  public WorkflowStartView(ProcessEditor pEditor,
                      WorkflowStartNode pNode)
  {
    super(pEditor, pNode);
  }

  /**
   * Select/Deselect this view
   */
  public void setSelected(int pSelected)
  {
    // Any nonzero value means selected, so only a change between zero and nonzero is propagated;
    // going from 1 to 2, for example, does nothing.
    boolean oldState = getSelected() != 0;
    boolean newState = pSelected != 0;

    if (oldState != newState) {
      super.setSelected(pSelected);
      Component parent = getParent();
      if (parent instanceof SequenceableView) {
        ((SequenceableView)parent).setSelected(pSelected);
      }
    }
  }

  /**
   * Highlight/unhighlight this view
   */
  public void setHighlighted(int pHighlighted)
  {
    // Unlike selection, any change of highlight value is passed on.
    if (pHighlighted != getHighlighted()) {
      super.setHighlighted(pHighlighted);
      Component parent = getParent();
      if (parent instanceof SequenceableView) {
        ((SequenceableView)parent).setHighlighted(pHighlighted);
      }
    }
  }

  public DetailEditor createOpenedView()
  {
    // Highlight and selection are cleared, for this view and its parent, before the editor opens.
    setHighlighted(0);
    setSelected(0);
    return super.createOpenedView();
  }

  public SequenceableView createClosedView() 
  {
    return new LabelPanel(WorkflowResources.getString("workflowStartNodeLabel"));
  }

  public ExpressionDetailEditor createDetailEditor()
  {
    if (sEditorTemplate == null) {
      sEditorTemplate = Xcl.getTemplate("atg.ui.workflow.view.WorkflowStartEditorTemplate");
    }
    // A fresh context for each call gives every opened editor its own components; its "Editor"
    // element must be an ExpressionDetailEditor.
    XclContext context = sEditorTemplate.createContext();
    return (ExpressionDetailEditor)context.getElement("Editor");
  }
}
