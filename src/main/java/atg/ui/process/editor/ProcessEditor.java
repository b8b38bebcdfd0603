/*
 * Declares a sequence editor that also exposes the process editor task context it serves.
 */
package atg.ui.process.editor;

import atg.ui.seqeditor.editor.SequenceEditor;

public interface ProcessEditor extends SequenceEditor
{

  public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditor.java#2 $$Change: 651448 $";   

  public ProcessEditorTaskContext getTask ();

}
