package atg.ui.reporting.tempeditor;

import atg.reporting.template.SectionNode;
import atg.reporting.template.Template;
import atg.ui.common.UIUtilities;
import atg.ui.common.VerticalBarLayout;
import atg.ui.reporting.ReportingResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The SectionsPanel is the UI that contains the various Section Sections
 * required to integrate various Editors for a Template. This SectionsPanel
 * contains a List of SectionNodes which define the Sections that are currently
 * open on the UI. The SectionsPanel allows access to the Sections within and to
 * merge a new Section into those being displayed.
 * <p>
 * 
 * The SectionsPanel implements a VerticalBarLayout and sets itself to the color
 * white.
 * <p>
 * 
 * @see Section
 */
public class SectionsPanel extends JPanel {

  /**
   * The version string for this class.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/SectionsPanel.java#2 $$Change: 651448 $";

  /**
   * The normal color for the background of this Panel.
   */
  static final Color NORMAL_COLOR = Color.white;

  /**
   * The Editor to use for the NextEditor.
   */
  static final String NEXT_EDITOR = "NextEditor";

  /**
   * The value to use for the "Finish" button.
   */
  static final String FINISH = ReportingResources.getString("finish");

  /**
   * <code>sDebug</code>: true if the SectionsPanel should print debugging
   * statements.
   */
  static final boolean sDebug = false;

  /**
   * <code>mTemplateEditor</code>: the TemplateEditor that contains this
   * Panel
   */
  TemplateEditor mTemplateEditor;

  /**
   * <code>mTemplate</code>: the Template being edited.
   */
  Template mTemplate;

  /**
   * <code>mSectionNodes</code>: a list of the various SectionNodes that
   * represent the Sections displayed on the UI.
   */
  List mSectionNodes = new ArrayList();

  /**
   * <code>mCurrentSectionNode</code>: the "current" SectionNode that
   * represents the last Section which was added to the UI.
   */
  SectionNode mCurrentSectionNode;

  /**
   * <code>mCurrentSection</code>: the "current" Section which was last added
   * to the UI.
   */
  Section mCurrentSection;

  /**
   * <code>mNextSection</code>: the Section which represents the NextEditor
   * Section. This is a pseudo Section that is used to "Just-In-Time" create the
   * next Section to be displayed.
   */
  Section mNextSection;

  /**
   * Constructs an instance of SectionsPanel with no Parent TemplateEditor or
   * Template. Instances constructed in this manner will not be able to actually
   * display any Sections.
   */
  public SectionsPanel() {
    this(null, null);
  }

  /**
   * Constructs a SectionsPanel from the TemplateEditor parent and with no
   * Template.
   * 
   * @param pTemplateEditor
   *          the Parent TemplateEditor.
   */
  public SectionsPanel(TemplateEditor pTemplateEditor) {
    this(pTemplateEditor, null);
  }

  /**
   * Constructs a SectionsPanel from the TemplateEditor parent and Template
   * parameters.
   * 
   * @param pTemplateEditor
   *          the Parent TemplateEditor.
   * @param pTemplate
   *          the Template to be edited.
   */
  public SectionsPanel(TemplateEditor pTemplateEditor, Template pTemplate) {
    setBackground(NORMAL_COLOR);
    setLayout(new VerticalBarLayout());
    mTemplateEditor = pTemplateEditor;
    mTemplate = pTemplate;
    if (pTemplate != null) {
      setSectionNodes(pTemplate.getSectionNodes());
    }
    // WHEN_IN_FOCUSED_WINDOW makes Enter advance the sections from anywhere in the window, not
    // only when this panel has focus.
    registerKeyboardAction(new ActionListener() {
      /**
       * The version string for this class.
       */
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/SectionsPanel.java#2 $$Change: 651448 $";

      public void actionPerformed(ActionEvent e) {
        SectionsPanel.this.next();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  // -----------------------------------------
  /**
   * Sets the value of the SectionNodes, and build the UI from them.
   * 
   * @param pSectionNodes
   *          a List of the SectionNodes to display.
   */
  public void setSectionNodes(List pSectionNodes) {
    // The list is held as given, so next() and reset() add to and remove from the caller's list.
    mSectionNodes = pSectionNodes;
    removeAll();
    if (mSectionNodes != null) {
      mCurrentSectionNode = null;
      mCurrentSection = null;
      SectionNode section = null;
      // The first node and the leading run of viewed nodes after it are built. The loop stops at
      // the first unviewed node after the first, and nodes after it stay hidden even if they are
      // marked viewed.
      for (Iterator ite = mSectionNodes.iterator(); ite.hasNext();) {
        section = (SectionNode) ite.next();
        if (!section.getHasBeenViewed() && mCurrentSectionNode != null) {
          break;
        }
        mCurrentSectionNode = section;
        Section nextSection = createSection(mCurrentSectionNode, mCurrentSection);
        add(nextSection);
        mCurrentSection = nextSection;
      }
      // The NextEditor placeholder is appended only after the rebuilt sections and only when the
      // current editor has a successor, so it is always the last component.
      if (!mTemplateEditor.isLastEditor(mCurrentSection.getEditorName())) {
        mNextSection = new Section(mTemplateEditor, mTemplate, NEXT_EDITOR,
            mCurrentSection);
        add(mNextSection);
      }
    }
  }

  // -----------------------------------------
  /**
   * Adds the next Section editor for the SectionsPanel. This method is called
   * by the Section which is the "current" NextEditor, and this Section will be
   * removed, and a new Section will be added if there is another one to
   * display.
   * 
   * @return a Reference to the just created Section.
   */
  public Section next() {
    // Without a placeholder nothing changes, and the current Section is returned.
    if (mNextSection != null) {
      UIUtilities.startBusyOperation(this);
      try {
        // Every viewed section writes into the Template before the next editor is chosen from the
        // current one.
        save();
        remove(mNextSection);
        String nextEditor = mTemplateEditor.getNextEditor(mCurrentSectionNode
            .getEditorName());
        // At this point the placeholder has already been taken off the panel and is not re-added.
        if (nextEditor == null) {
          return null;
        }
        mCurrentSectionNode = new SectionNode(nextEditor);
        mCurrentSection = createSection(mCurrentSectionNode, mCurrentSection);
        add(mCurrentSection);
        // The node is appended in the same step as its Section, so node i and component i stay
        // paired; save() and reset() rely on that pairing.
        mSectionNodes.add(mCurrentSectionNode);
        mNextSection = null;
        if (!mTemplateEditor.isLastEditor(nextEditor)) {
          mNextSection = new Section(mTemplateEditor, mTemplate, NEXT_EDITOR,
              mCurrentSection);
          // When the new editor is next-to-last, the placeholder leads to the final editor, so its
          // label reads Finish.
          if (mTemplateEditor.isNextToLastEditor(nextEditor)) {
            TemplateNextEditor finishEditor = (TemplateNextEditor) mNextSection
                .getEditor();
            finishEditor.setLabelText(FINISH);
          }
          add(mNextSection);
        }
        mCurrentSection.setNextFocus();
        // Components were added and removed at runtime, so layout must be recomputed before
        // scrolling.
        validate();
        repaint();
        // Scroll the new Section into view
        mTemplateEditor.scroll((mNextSection != null) ? mNextSection
            : mCurrentSection);
      } finally {
        // The busy state ends on every exit, including the early null return.
        UIUtilities.endBusyOperation(this);
      }
    }
    return mCurrentSection;
  }

  // -----------------------------------------
  /**
   * Resets the Sections following the specified Section.
   * This method does the following:
   * <li>Determines the index of the SectionNode following the specified
   * Section.
   * <li>For each viewed section from that index on, the section is
   * cleared, its SectionNode removed from the list of SectionNodes, and the
   * section is removed from the panel.
   * <li>Lastly, if the specified Section is not the last editor, a new
   * NextEditor Section is added.
   * 
   * 
   * @param pSection
   *          the last section that should be kept.
   * @return a Reference to the last Section whose child was just cleared.
   */
  public Section reset(Section pSection) {
    UIUtilities.startBusyOperation(this);
    try {
      String sectionEditor = pSection.getEditorName();
      // Find the SectionNode of pSection; index then points past it.
      SectionNode sectionNode = null;
      // index counts nodes up to and including pSection's own node, so it ends one past it. With
      // nodes [A, B, C] and pSection on B, index is 2 and points at C. With no match, index equals
      // size and nothing is removed.
      int index = 0;
      for (Iterator iterator = mSectionNodes.iterator(); iterator.hasNext();) {
        index++;
        sectionNode = (SectionNode) iterator.next();
        if (sectionEditor.equals(sectionNode.getEditorName())) {
          break;
        }
      }
      mCurrentSectionNode = sectionNode;
      mCurrentSection = pSection;
      if (index < mSectionNodes.size()) {
        if (mNextSection != null) {
          remove(mNextSection);
        }
        // Entries are removed at a fixed index, so later nodes shift down into it. The loop stops
        // at the first unviewed node or when the list runs out.
        while ((sectionNode = (SectionNode) mSectionNodes.get(index)) != null) {
          if (!sectionNode.getHasBeenViewed()) {
            break;
          }
          sectionNode.setHasBeenViewed(false);
          Section section = getSection(index);
          if (section != null) {
            section.clear();
          }
          // The node and the component are removed at the same index, which keeps the two lists
          // aligned.
          mSectionNodes.remove(index);
          remove(index);
          if (index >= mSectionNodes.size()) {
            break;
          }
        }
        // A fresh placeholder is always created and linked to pSection as its previous Section,
        // even if one existed before.
        mNextSection = null;
        if (!mTemplateEditor.isLastEditor(mCurrentSection.getEditorName())) {
          mNextSection = new Section(mTemplateEditor, mTemplate, NEXT_EDITOR,
              mCurrentSection);
          add(mNextSection);
        }
      }
      validate();
      repaint();
    } finally {
      UIUtilities.endBusyOperation(this);
    }
    return mCurrentSection;
  }

  // -----------------------------------------
  /**
   * Saves the values entered into the Template,
   * 
   * @see atg.ui.reporting.tempeditor.Section#save
   * @see atg.ui.reporting.tempeditor.Editor#save
   */
  public void save() {
    // index is the component position paired with each node. It stops at the first unviewed node,
    // so the placeholder and unbuilt nodes are never saved.
    int index = 0;
    for (Iterator iterator = mSectionNodes.iterator(); iterator.hasNext();) {
      SectionNode sectionNode = (SectionNode) iterator.next();
      if (!sectionNode.getHasBeenViewed()) {
        break;
      }
      Section section = getSection(index++);
      if (section != null) {
        section.save();
      }
    }
  }

  /**
   * Sets the next focus to the new section following the apply/return.
   * 
   * @param pSection -
   *          the section previously having focus.
   * 
   */
  public void setNextFocus(Section pSection) {
    int index = indexOfSection(pSection);
    if (-1 != index) {
      Section nextSection = getSection(index + 1);
      if (nextSection != null) {
        Editor editor = nextSection.getEditor();
        if (editor != null)
          editor.setNextFocus();
      } else
        // Check if the apply/return was on the NextEditor
        next();
    }
  }

  /**
   * Sets the previous focus to the new section following the apply/return.
   * 
   * @param pSection -
   *          the section previously having focus.
   */
  public void setPreviousFocus(Section pSection) {

    int index = indexOfSection(pSection);
    if (-1 != index) {
      Section previousSection = getSection(index - 1);
      if (previousSection != null) {
        Editor editor = previousSection.getEditor();
        if (editor != null)
          editor.setPreviousFocus();
      }
    }
  }

  /**
   * Returns the location [index] of the specified section in the SectionPanel.
   * 
   * @param pSection
   *          - the section to find index.
   */
  public int indexOfSection(Section pSection) {
    // Sections are compared by identity. The result is -1 when not found.
    for (int i = 0; i <= getNumSections(); i++) {
      Section section = getSection(i);
      if (pSection == section) {
        return i;
      }
    }
    return -1;
  }

  // -----------------------------------------
  /**
   * Returns the Section specified into the SectionPanel.
   */
  public Section getNodeSection(int pIndex) {
    // No range or type check here, unlike getSection().
    return (Section) getComponent(pIndex);
  }

  // -----------------------------------------
  /**
   * Returns the number of sections within the SectionPanel.
   */
  public int getNumSections() {
    return getComponentCount();
  }

  // -----------------------------------------
  /**
   * Returns the Section at the specified index.
   */
  public Section getSection(int pIndex) {
    Section section = null;
    // Returns null past the last component or for a component that is not a Section.
    if (pIndex < getComponentCount()) {
      Component component = getComponent(pIndex);
      if ((component != null) && (component instanceof Section)) {
        section = (Section) component;
      }
    }
    return section;
  }

  // -----------------------------------------
  /**
   * Creates a new Section for the specified pSectionNode and having the
   * specified Previous Section.
   * 
   * @param pSectionNode
   *          The SectionNode to create from
   * @param pPrevious
   *          The Previous Section to assign.
   * @return a Reference to the newly created Section.
   */
  public Section createSection(SectionNode pSectionNode, Section pPrevious) {
    // With no editor name, null is returned and the node is not marked viewed.
    if (pSectionNode.getEditorName() == null) {
      return null;
    }
    // Marking the node viewed is what lets setSectionNodes() and save() recognise it as built.
    pSectionNode.setHasBeenViewed(true);
    return new Section(mTemplateEditor, mTemplate,
        pSectionNode.getEditorName(), pPrevious);
  }

}
