/*
 * Specializes the process editor panel so that its views come from a ScenarioViewFactory tied to
 * this panel. Everything else is inherited from ProcessEditorPanel.
 */
package atg.ui.scenario.editor;

import atg.ui.process.editor.ProcessEditorPanel;
import atg.ui.process.editor.ProcessEditorTaskContext;
import atg.ui.scenario.view.ScenarioViewFactory;
import atg.ui.seqeditor.view.ViewFactory;

//------------------------------------------------------------------------------

/**
 * The Scenario Editor.
 */
public class ScenarioEditorPanel extends ProcessEditorPanel
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/editor/ScenarioEditorPanel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constructors

  public ScenarioEditorPanel(ProcessEditorTaskContext pTask)
  {
    super(pTask);
  }

  /**
   * Each call returns a new factory and passes this panel to it.
   */
  protected ViewFactory createViewFactory()
  {
    return new ScenarioViewFactory(this);
  }
}
