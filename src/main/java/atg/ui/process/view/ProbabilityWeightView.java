package atg.ui.process.view;

import atg.ui.process.model.ProbabilityWeightNode;
import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.view.DetailEditor;
import atg.ui.seqeditor.view.ElementPanel;
import atg.ui.seqeditor.view.OpenablePanel;
import atg.ui.seqeditor.view.SequenceableView;
import atg.xcl.Xcl;
import atg.xcl.XclTemplate;

/**
 * The ProbabilityWeightView presents the view for a ProbabilityWeightNode,
 * including the openable form within the ProbabilityWeightEditor.
 */
public class ProbabilityWeightView extends OpenablePanel {
  //-------------------------------------
  // static members
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProbabilityWeightView.java#2 $$Change: 651448 $";

  /** Editor template */
  private static XclTemplate sEditorTemplate;

  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * Constructor specifying a sequence editor and a model.
   */
  public ProbabilityWeightView(SequenceEditor pEditor, ProbabilityWeightNode pNode) {

    super(pEditor, pNode);
  }

  /** Create closed form of weight */
  public SequenceableView createClosedView() {
    // The closed form is a plain element panel with no editing.
    return new ElementPanel(getSequenceableNode());
  }

  /** Create opened form of weight */
  public DetailEditor createOpenedView() {
    // Get editor
    if(sEditorTemplate == null)
      sEditorTemplate = Xcl.getTemplate("atg.ui.process.view.ProbabilityWeightEditorTemplate");

    // Set up editor with us as underlying view
    ProbabilityWeightEditor editor = (ProbabilityWeightEditor)
        sEditorTemplate.createContext().getElement("Editor");

    // Set view
    editor.setProbabilityWeightView(this);

    // Set sequence editor
    editor.setSequenceEditor(getSequenceEditor());

    // The template is loaded on first open and then shared, while each open creates a new context
    // and its own components. The sequence editor is set after the view; ok depends on it, but
    // setProbabilityWeightView does not.
    return editor;
  }
} // end of ProbabilityWeightView class
