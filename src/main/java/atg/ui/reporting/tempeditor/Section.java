package atg.ui.reporting.tempeditor;

import atg.reporting.template.Template;
import atg.ui.common.DevLabel;
import atg.ui.common.UIUtilities;
import atg.ui.reporting.ReportingResources;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 *  Encapsulates the property value editing operations required to
 *  change a specific set of template control properties.  The
 *  template editor presents a number of these panels, one for each
 *  set of properties.
 **/
public class Section
    extends JPanel
{
    //-------------------------------------
    // Constants

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/Section.java#2 $$Change: 651448 $";

    /**
     * TEXT_COLOR is used for the expand title drawn on the INFO_COLOR strip.
     */
    static final Color NORMAL_COLOR = Color.white;
    static final Color SELECTED_COLOR = Color.yellow;
    static final Color TEXT_COLOR = Color.white;
    
    /**
     * The color of section information panels.
     **/
    static final Color INFO_COLOR =
	UIUtilities.parseEncodedColor(ReportingResources.getString("infoColor"));

    /**
     * The color of section borders.
     **/
    static final Color SECTION_COLOR = UIUtilities.parseEncodedColor(
	ReportingResources.getString("sectionColor"));

    /**
     * One pixel on every side; used when the section has an info area.
     */
    static final Border DEFAULT_BORDER = BorderFactory.createEmptyBorder(
	1, 1, 1, 1);

    /**
     * Used when there is no info area: two pixels at the bottom and none on the right.
     */
    static final Border TITLE_BORDER = BorderFactory.createEmptyBorder(
	1, 1, 2, 0);

    /**
     * Editor section icons.
     **/
    final static Icon LEFT_ICON =
	UIUtilities.loadImageIcon(
	    ReportingResources.getString("sectionLeftIcon"));
    /**
     * EXPAND_ICON is shown while collapsed and CONTRACT_ICON while expanded.
     */
    final static Icon EXPAND_ICON =
        UIUtilities.loadImageIcon(
            ReportingResources.getString("sectionExpandRightIcon"));
    final static Icon CONTRACT_ICON =
        UIUtilities.loadImageIcon(
            ReportingResources.getString("sectionContractRightIcon"));

    //-------------------------------------
    // Class variables

    /**
     * Template for the section panel.
     **/
    static XclTemplate sTemplate = Xuill.getTemplate("atg.ui.reporting.tempeditor.SectionTemplate");

    /**
     * The context used for loading the contents of this section.
     **/
    XclContext mContext = sTemplate.createContext();

    /**
     * The parent template editor.
     **/
    TemplateEditor mTemplateEditor;

    /**
     * The template being edited by the parent template editor.
     **/
    Template mTemplate;

    /**
     * The name of the editor element loaded into this section.
     **/
    String mEditorName;

    /**
     * The editor selected for this section.
     **/
    Editor mEditor;

    /**
     * The optional informative part of this panel.
     **/
    JTextArea mInfo;

    /**
     * Flag indicating whether the expandable section is expanded.
     **/
    boolean mExpanded = false;

    /**
     * The label showing the expand or contract icon, if present.
     **/
    JLabel mRightLabel;

    //-------------------------------------
    // Constructor

    /**
     * The supplied editor name is used to initialize the section's
     * gui elements.
     **/
    public Section (TemplateEditor pTemplateEditor, Template pTemplate, String pEditor, Section pPrevious) {
	// These must be set before the editor lookup below, because the editor's setSection reads them
	// back through getTemplateEditor and getTemplate.
	mTemplateEditor = pTemplateEditor;
	mTemplate = pTemplate;
	mEditorName = pEditor;
        // The info element is looked up by editor name plus "Info"; for example, editor "chart"
        // uses "chartInfo". When there is no such element, mInfo is null and the layout below
        // changes.
        mInfo = (JTextArea)mContext.getElement(pEditor + "Info");
        // The element must be both an Editor and a JPanel, because it is cast to JPanel when
        // added.
        mEditor = (Editor)mContext.getElement(mEditorName);
	if (mEditor != null) {
	    mEditor.setContext(mContext);
	    mEditor.setSection(this);
	}
        //
        // Add elements depending on the layout.  If mInfo is
        // null, then add only the editor panel.
        //
        if (mInfo == null) {
            // Without an info area, the editor fills the section and gets the title border.
            setLayout(new BorderLayout());
            setBorder(TITLE_BORDER);
            add((JPanel)mEditor);
        }
        else {
	    setLayout(new BorderLayout());
	    setBorder(DEFAULT_BORDER);

	    // Setting info bar
	    mInfo.setEditable(false);
	    // Wraps at word boundaries so long info text is not cut mid-word.
	    mInfo.setLineWrap(true);
	    mInfo.setWrapStyleWord(true);
	    add(mInfo, BorderLayout.NORTH);
	    add((JPanel)mEditor, BorderLayout.CENTER);
        }
        //
        // If the previous section is expandable, add a panel that
        // expands or contracts it.
        //
	if (pPrevious != null && pPrevious.getExpandable()) {
            // The strip belongs to this section but toggles the previous one. The first section
            // has no previous section and gets no strip.
            JPanel expandPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            expandPanel.setBackground(INFO_COLOR);
            //
            // Add mouse adapter to expand components.
            //
            expandPanel.addMouseListener(new MouseAdapter() {
                public static final String CLASS_VERSION =
                    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/Section.java#2 $$Change: 651448 $";

                public void mousePressed (MouseEvent e) {
                    // expandContract flips the previous section's flag, and updateIcon flips this
                    // section's flag. This section's mExpanded therefore mirrors the previous
                    // section's state. Starting from both false, one click sets both true and
                    // shows CONTRACT_ICON.
                    pPrevious.expandContract();
                    updateIcon();
                    // Validate before repaint so the expanded or contracted editor is laid out
                    // before it is drawn.
                    mTemplateEditor.validate();
                    mTemplateEditor.repaint();
                }
            });
            JLabel label = new JLabel(LEFT_ICON);
            label.setVerticalAlignment(SwingConstants.BOTTOM);
            expandPanel.add(label);
            label = new DevLabel(pPrevious.getExpandTitle());
            label.setForeground(TEXT_COLOR);
            expandPanel.add(label);
            // Created only when this strip is built. updateIcon needs it and throws a
            // NullPointerException on sections without a strip.
            mRightLabel = new JLabel(EXPAND_ICON);
            expandPanel.add(mRightLabel);
            JPanel panel = new JPanel(new BorderLayout(0, 0));
            panel.setBackground(NORMAL_COLOR);
            panel.add(expandPanel, BorderLayout.NORTH);
	    // Placed EAST, and the strip sits at NORTH of this panel, so it stays at the top right
	    // however tall the section is.
	    add(panel, BorderLayout.EAST);
	}
    }

    //-------------------------------------
    // Methods

    /**
     * Get the parent dialog of this section (template editor)
     **/
    public TemplateEditor getTemplateEditor () {
	return mTemplateEditor;
    }

    /**
     * Get the template being edited.
     **/
    public Template getTemplate () {
        return mTemplate;
    }

    /**
     * Get the name of the editor for this section
     **/
    public String getEditorName () {
	return mEditorName;
    }

    /**
     * Get the editor for this section
     **/
    public Editor getEditor () {
	return mEditor;
    }

    /**
     * Set the information string at the top of the section
     **/
    public void setInfoText (String pText) {
	// Sections without an info area drop the text silently.
	if (mInfo != null)
	    mInfo.setText(pText);
    }

    /**
     * Identifies whether this section's editor is expandable.
     **/
    public boolean getExpandable() {
        // Needs a non-null editor, as do the other delegating methods below.
        return mEditor.getExpandable();
    }

    /**
     * Identifies whether this section is expanded or contracted.
     **/
    public boolean getExpanded() {
	return mExpanded;
    }

    /**
     * Identifies this control panel's expand panel's title if
     * it is expandable.
     **/
    public String getExpandTitle() {
        return mEditor.getExpandTitle();
    }

    /**
     * Expands or contracts this panel's expandable options.
     **/
    public void expandContract () {
        // Flips the flag and then tells the editor the new state; calling it twice restores the
        // original state.
        mExpanded = !mExpanded;
        mEditor.expand(mExpanded);
    }

    /**
     * Updates the expand icon image.
     **/
    public void updateIcon() {
        // Flips this section's own flag before choosing the icon. Do not also call expandContract
        // on the same section, or the flag flips twice.
        mExpanded = !mExpanded;
        mRightLabel.setIcon(mExpanded
            ? CONTRACT_ICON
            : EXPAND_ICON);
    }

    /**
     * Save all modified changes in this section to the model
     * stored in the parent template editor.
     **/
    public void save () {
	mEditor.save();
    }

    /**
     * Clear this section's data from the model.
     **/
    public void clear () {
        mEditor.clear();
    }

    /**
     * Set the focus to the next section.
     **/
    public void setNextFocus () {
	mEditor.setNextFocus();
    }

    /**
     * Set the focus to the previous section.
     **/
    public void setPreviousFocus () {
        mEditor.setPreviousFocus();
    }

    /**
     * Draw the line at the bottom of the section, if enabled.
     **/
    protected void paintComponent (Graphics pGraphics) {
	if (mEditor.getSectionLine()) {
	    pGraphics.setColor(SECTION_COLOR);
            // Draws on the last pixel row, so a height of 40 gives y = 39, across the full width.
            pGraphics.drawLine(0, this.getHeight()-1, this.getWidth(), this.getHeight()-1);
	}
    }
}
