/*
 * Node view for a task's attribute node, building its detail editor from the task editor XCL
 * template. The template is loaded on first use and kept in a static field. Each
 * createDetailEditor call makes a new context, so the returned "Editor" element belongs to this
 * view alone.
 */
package atg.ui.workflow.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.seqeditor.view.expression.ExpressionDetailEditor;
import atg.ui.seqeditor.view.expression.ExpressionView;
import atg.ui.workflow.model.TaskAttributesNode;
import atg.xcl.Xcl;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

public
class TaskAttributesView
extends ExpressionView
{
    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/TaskAttributesView.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * Editor template.
     */
    private static XclTemplate sEditorTemplate;

    //-------------------------------------
    // From ExpressionView
    //-------------------------------------
    public
    TaskAttributesView (ProcessEditor  pEditor,
                        TaskAttributesNode pNode)
    {
        super (pEditor, pNode);
    }

    public ExpressionDetailEditor createDetailEditor ()
    {
        if (sEditorTemplate == null) {
            sEditorTemplate =
                Xcl.getTemplate
                ("atg.ui.workflow.view.TaskEditorTemplate");
        }

        // A new context per call means editors are not shared between views, even though the
        // template is.
        XclContext context = sEditorTemplate.createContext();

        return (ExpressionDetailEditor)context.getElement("Editor");
    }


}
