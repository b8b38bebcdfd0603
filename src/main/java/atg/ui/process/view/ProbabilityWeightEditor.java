package atg.ui.process.view;

import atg.ui.common.DevUndoableCommand;
import atg.ui.common.FontUtilities;
import atg.ui.process.common.ProcessResources;
import atg.ui.process.model.ProbabilityWeightNode;
import atg.ui.process.model.ProcessForkNode;
import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.DetailEditor;
import atg.ui.seqeditor.view.SequenceableViewImpl;
import atg.xcl.XclContext;
import atg.xcl.XclObject;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The ProbabilityWeightEditor lets the user edit a probability weight used by a probability fork.
 */
public class ProbabilityWeightEditor extends SequenceableViewImpl implements XclObject, DetailEditor {
  //-------------------------------------
  // static members
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProbabilityWeightEditor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // members
  //-------------------------------------
  private XclContext mContext;
  /**
   * The label and the three views below are looked up from the template context in
   * setProbabilityWeightView and are null before that.
   */
  private JLabel mEditorLabel;

  // Model for editor
  ProbabilityWeightNode mProbabilityWeightNode;

  // Views of model
  JToggleButton mFixedButton;
  private JToggleButton mFloatingButton;
  private JTextField mWeightField;

  // Float weight to use when Floating button selected
  private float mFloatingWeight;

  // Underlying weight view
  private ProbabilityWeightView mProbabilityWeightView;

  // Sequence editor
  SequenceEditor mEditor;

  private NumberFormat mWeightFormat;

  //-------------------------------------
  // constructors
  //-------------------------------------
  /** Construct a ProbabilityWeightEditor */
  public ProbabilityWeightEditor() {
    // Set up
    this.setBorder(BorderFactory.createRaisedBevelBorder());
    this.setFont(FontUtilities.getRegisteredFont("sequenceFont"));

    // Weights are shown as percentages in the default locale's number style, for example 0.25 is
    // shown as 25.
    mWeightFormat = NumberFormat.getInstance();
    // With 4 fraction digits, 0.123456 is shown as 12.3456. With 3 integer digits, formatting
    // drops higher-order digits, so 1234.5 would be shown as 234.5.
    mWeightFormat.setMaximumFractionDigits(4);
    mWeightFormat.setMaximumIntegerDigits(3);

    // Set up ok binding
    ActionListener okAction = new ActionListener() {
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProbabilityWeightEditor.java#2 $$Change: 651448 $";
      public void actionPerformed(ActionEvent e) {
        // The Enter binding fires on key release anywhere in the focused window and commits the
        // edit.
        ok();
      }
    };
    this.registerKeyboardAction(okAction,
                                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                                WHEN_IN_FOCUSED_WINDOW);

    // Set up cancel binding
    ActionListener cancelAction = new ActionListener() {
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProbabilityWeightEditor.java#2 $$Change: 651448 $";
      public void actionPerformed(ActionEvent e) {
        // Escape only closes the panel, and nothing is written to the node.
        cancel();
      }
    };
    this.registerKeyboardAction(cancelAction,
                                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                                WHEN_IN_FOCUSED_WINDOW);
  } // end of constructor

  //-------------------------------------
  // Methods
  //-------------------------------------
  /** Commit edits to underlying model */
  public void ok() {
    // Get old values
    final boolean oldFixed = mProbabilityWeightNode.isFixed();
    // The old values are captured before redo first runs, so undo restores the state from before
    // this commit.
    final float oldWeight = mProbabilityWeightNode.getProbabilityWeight();
    final boolean newFixed = mFixedButton.isSelected();
    final float newWeight = getWeight();

    // Create runnable to re-commit new values
    Runnable redo = new Runnable() {
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProbabilityWeightEditor.java#2 $$Change: 651448 $";
      public void run() {
        // Redo applies the button and field values captured at commit time.
        mProbabilityWeightNode.setFixed(newFixed);
        mProbabilityWeightNode.setProbabilityWeight(newWeight);
        // The model is notified so that views of the node repaint.
        mEditor.getModel().nodeChanged(mProbabilityWeightNode);
      }
    };

    // Create runnable for re-committing old values
    Runnable undo = new Runnable() {
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProbabilityWeightEditor.java#2 $$Change: 651448 $";
      public void run() {
        mProbabilityWeightNode.setFixed(oldFixed);
        mProbabilityWeightNode.setProbabilityWeight(oldWeight);
        mEditor.getModel().nodeChanged(mProbabilityWeightNode);
      }
    };

    // Commit new values
    redo.run();

    // Add edit command
    mEditor.doEdit(new DevUndoableCommand(ProcessResources.getString("probabilityWeightChange"),
                                          redo, undo));
  } // end of ok method

  /** Cancel edits to underlying model */
  public void cancel() {
    // Anything typed in the field is discarded and the node is left unchanged.
    mProbabilityWeightView.closePanel();
  }

  /** Pass Xcl context to us */
  public void setContext(XclContext pContext) {
    mContext = pContext;
  }

  /** Return the height of the left port, at the middle of the editor label */
  public int getLeftPortHeight() {
    // just want the height; throw out x coordinate
    validate();
    // The validate call just above brings the layout up to date so the converted point is correct.
    // The result is the label's vertical midpoint in this editor's coordinates.
    // setProbabilityWeightView must have run first.
    return SwingUtilities.convertPoint(mEditorLabel,
                                       new Point(0, mEditorLabel.getPreferredSize().height / 2),
                                       this).y;
  }

  /** Return the owning sequence editor */
  public SequenceEditor getSequenceEditor() {
    return mEditor;
  }

  /** Set the owning sequence editor */
  public void setSequenceEditor(SequenceEditor pEditor) {
    mEditor = pEditor;
  }

  /** Return the underlying view */
  public ProbabilityWeightView getProbabilityWeightView() {
    return mProbabilityWeightView;
  }

  /** Set the underlying view */
  public void setProbabilityWeightView(ProbabilityWeightView pProbabilityWeightView) {
    // setContext must already have been called, because the element lookups below use mContext.
    // reset needs every looked-up element, so it comes last.
    mProbabilityWeightView = pProbabilityWeightView;

    // Initialize model
    mProbabilityWeightNode = (ProbabilityWeightNode)mProbabilityWeightView.getSequenceableNode();

    // Propagate selection
    this.setSelected(mProbabilityWeightView.getSelected());

    // Lookup items in Xml template
    mFixedButton = (JToggleButton)mContext.getElement("FixedButton");
    mFloatingButton = (JToggleButton)mContext.getElement("FloatingButton");
    mWeightField = (JTextField)mContext.getElement("WeightField");
    mEditorLabel = (JLabel)mContext.getElement("EditorLabel");

    // Set Weight action
    mWeightField.addActionListener(new ActionListener() {
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/ProbabilityWeightEditor.java#2 $$Change: 651448 $";
      public void actionPerformed(ActionEvent e) {
        // Pressing Enter inside the weight field commits as well.
        ok();
      }
    });

    reset();
  } // end of setProbabilityWeightView method

  /** Reset user interface to match underlying view */
  public void reset() {
    boolean fixed = mProbabilityWeightNode.isFixed();
    float weight = mProbabilityWeightNode.getProbabilityWeight();

    // Set appropriate initial weight
    mWeightField.setText(mWeightFormat.format(100f * weight));

    // Set appropriate edit state
    mWeightField.setEditable(fixed);
    // Only a fixed weight can be typed; a floating weight is shown read-only.
    mWeightField.setEnabled(fixed);
    mWeightField.setOpaque(fixed);
    // First select fixed or floating button
    if(fixed) {
      mFixedButton.setSelected(true);
      // The floating weight defaults to 0 when it cannot be estimated.
      mFloatingWeight = 0;

      // Calculate initial floating weight, based first on remaining weight
      SequenceableNode parent = (SequenceableNode)mProbabilityWeightNode.getParent();
      // This assumes the node has a parent; a null parent throws here.
      SequenceableNode grandParent = (SequenceableNode)parent.getParent();
      if(grandParent instanceof ProcessForkNode) {
        ProcessForkNode.ProbabilityWeightInfo info = ((ProcessForkNode)grandParent).getProbabilityWeightInfo();
        // Without fork info the floating weight stays 0. Example: total fixed 0.7 with this node's
        // 0.2 leaves 0.5 for the others, and (1 - 0.5) / (2 floating + 1) gives 0.1667, shown as
        // 16.6667.
        if(info != null) {
          // Calculate raw remaining weight
          float totalFixedWeight = info.totalFixedWeight - weight;
          // Only worry about it if there is some weight left
          if(totalFixedWeight < 1.0f) {
            // Add one to num floating to account for this weight
            mFloatingWeight = (1.0f - totalFixedWeight) / (info.numFloating + 1);
          }
          // else floatingWeight remains 0
        }
      }
    } else {
      // For a floating node, its current weight is already the floating value.
      mFloatingButton.setSelected(true);
      // Initial floating weight is already floating weight
      mFloatingWeight = weight;
    }
  } // end of reset method

  /** Update weight type display */
  public void updateWeightType() {
    boolean fixed = mFixedButton.isSelected();

    // Set appropriate edit state
    mWeightField.setEditable(fixed);
    mWeightField.setEnabled(fixed);
    mWeightField.setOpaque(fixed);

    if(fixed) {
      // Switching to fixed shows the node's stored weight, not text typed earlier.
      mWeightField.setText(mWeightFormat.format(100f * mProbabilityWeightNode.getProbabilityWeight()));
      // select and focus for convenience
      mWeightField.selectAll();
      mWeightField.requestFocus();
    } else {
      // Switching to floating shows the value computed in reset.
      mWeightField.setText(mWeightFormat.format(100f * mFloatingWeight));
    }
  } // end of updateWeightType

  /** Return the probability weight value; 0 if the field is empty or unparsable */
  float getWeight() {
    // Empty or unparsable text gives 0. The value is not range-checked, so 150 gives 1.5.
    String weightString = mWeightField.getText().trim();
    if(weightString.length() > 0) {
      try {
        // NumberFormat.parse reads a leading number and ignores trailing text, so "12.5%" gives
        // 0.125.
        return mWeightFormat.parse(weightString).floatValue() / 100f;
      } catch(ParseException exc) {}
    }

    return 0;
  } // end of getWeight method
} // end of ProbabilityWeightEditor class
