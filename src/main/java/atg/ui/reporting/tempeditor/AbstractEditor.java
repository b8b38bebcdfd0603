package atg.ui.reporting.tempeditor;

import atg.reporting.template.Template;
import atg.xcl.XclContext;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Base class of all section editors.  Template editor sections are
 * composed of one or more sub-editors, each of which provide a particular
 * function within the section.  Each section has an infomation area
 * and the editor part, which does something more interesting.
 */
public abstract class AbstractEditor extends JPanel
    implements Editor
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/AbstractEditor.java#2 $$Change: 651448 $";

    /**
     * The color of section information panels.
     **/
    public static final Color INFO_COLOR = new Color(139, 157, 170);

    /**
     * The color of the line between sections.
     **/
    static final Color SECTION_COLOR = new Color(207, 214, 220);

    //-------------------------------------
    // Member variables

    /**
     * The context used for loading the contents of this section.
     **/
    XclContext mContext;

    /**
     * The template editor section that is using this editor.
     **/
    Section mSection;

    /**
     * The editor index intended for use by a ControlArrayEditor.
     **/
    int mIndex;

    /**
     * The parent template editor.
     */
    TemplateEditor mTemplateEditor;

    /**
     * The current template.  A cache of the model queried from the
     * template editor.
     **/
    Template mTemplate;

    /**
     * Option attribute.  If true, then this editor's section can be
     * expanded in the template editor.
     **/
    boolean mExpandable = false;

    /**
     * Optional expandable panel title.
     **/
    String mExpandTitle;

    /**
     * The top level panel of the editor.
     **/
    JPanel mPanel = null;

    /**
     * True if this Section object is the next to last section.
     **/
    boolean mNextToLastSection = false;

    /**
     * True if this Section object is the last section, which
     * requires that an additional line is drawn.
     **/
    boolean mLastSection = false;

    /**
     * Flag controlling whether the bottom line of the section is drawn
     **/
    boolean mSectionLine = true;

    /**
     * The focus for the next section.
     **/
    String mNextSiblingEditor;

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     * Set the context object that was used to load the contents of this
     * section.  This provides a parent for any embedded editors.
     *
     * @beaninfo description: The context used to load this section.
     **/
    public void setContext (XclContext pContext) {
        // Gives embedded editors a parent context; nothing in this class reads it.
        mContext = pContext;
    }

    /**
     * Set the section of the template editor that this object is providing
     *
     * @beaninfo description: The section that is consuming this editor.
     **/
    public void setSection (Section pSection) {
        mSection = pSection;

        // pSection must not be null. Both values are copied here, so subclasses that override this
        // must call super first, before using mTemplateEditor or mTemplate.
        mTemplateEditor = pSection.getTemplateEditor();
        mTemplate = pSection.getTemplate();
    }

    /**
     * Set the index of this editor
     *
     * @beaninfo description: The index identifying this section
     **/
    public void setIndex (int pIndex) {
        // Subclasses use this as the position in the template's item lists, for example the axis
        // item or dataset value at that index.
        mIndex = pIndex;
    }

    /**
     * Get the index of this editor
     *
     * @beaninfo description: The index identifying this section
     **/
    public int getIndex () {
        return mIndex;
    }

    /**
     *
     * @beaninfo description: Identifies this control panel as expandable
     *  or not.
     **/
    public boolean getExpandable() {
        // Section.getExpandable reads this, and the next section's constructor checks it to decide
        // whether to add an expand strip.
        return mExpandable;
    }

    /**
     *
     * @beaninfo description: Sets this flag, identifying this control
     *  panel as expandable or not.
     **/
    public void setExpandable (boolean pExpandable) {
        mExpandable = pExpandable;
    }

    /**
     *
     * @beaninfo description: The expandable panel's title.
     **/
    public String getExpandTitle() {
        return mExpandTitle;
    }

    /**
     * Sets this editor's expand panel's title
     *
     * @beaninfo description: Identifies this control panel's title if
     *  it is expandable.
     **/
    public void setExpandTitle (String pTitle) {
        // Shown as the label on the expand strip of the following section.
        mExpandTitle = pTitle;
    }


    /**
     * Expand or contract this section.
     **/
    public void expand (boolean pExpand) {
    }

    /**
     *
     * @beaninfo description: Determines if the bottom section line is drawn.
     **/
    public boolean getSectionLine() {
        // Section.paintComponent reads this on every paint, so a change shows on the next repaint.
        return mSectionLine;
    }

    /**
     * Controls the drawing of the bottom section line.
     *
     * @beaninfo description: Determines if the bottom section line is drawn.
     **/
    public void setSectionLine(boolean pSectionLine) {
        mSectionLine = pSectionLine;
    }

    /**
     * Set the focus to the next section.
     **/
    public abstract void setNextFocus ();

    /**
     * Set the focus to the previous section.
     **/
    public abstract void setPreviousFocus ();

    /**
     * Save changes to the model using the convenience methods of the
     * template editor.
     **/
    public abstract void save ();

    /**
     * Clear data from the model.
     **/
    public abstract void clear ();

    //-------------------------------------
    // Key adapters
    //-------------------------------------

    public class NextKeyAdapter extends KeyAdapter {
        public static final String CLASS_VERSION =
            "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/AbstractEditor.java#2 $$Change: 651448 $";

        /**
         * Acts on key release. It uses mTemplateEditor and mSection, so setSection must have run
         * before the first key event.
         */
        public void keyReleased (KeyEvent pEvent) {
            // Shift is not checked, so this fires on any Tab release.
            if (pEvent.getKeyCode() == KeyEvent.VK_TAB)
                mTemplateEditor.setNextFocus(mSection);
        }
    }

    /**
     * This overload takes a Section and passes it to the template editor. It is separate from the
     * abstract no-argument setPreviousFocus.
     */
    public void setPreviousFocus (Section pSection) {
        mTemplateEditor.setPreviousFocus(pSection);
    }

    public class PreviousKeyAdapter extends KeyAdapter {
        public static final String CLASS_VERSION =
            "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/AbstractEditor.java#2 $$Change: 651448 $";

        /**
         * Like NextKeyAdapter, this needs setSection to have run first.
         */
        public void keyReleased (KeyEvent pEvent) {
            if (pEvent.getKeyCode() == KeyEvent.VK_TAB &&
                (pEvent.getModifiers()&InputEvent.SHIFT_MASK) != 0)
                mTemplateEditor.setPreviousFocus(mSection);
        }
    }
}
