package atg.ui.reporting.tempeditor;

import atg.xcl.XclContext;

/**
 * Base class of all section editors.  Template editor sections are
 * composed of one or more sub-editors, each of which provide a particular
 * function within the section.  Each section has an infomation area
 * and the editor part, which does something more interesting.
 */
interface Editor
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/Editor.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     * Set the context object that was used to load the contents of this
     * section.  This provides a parent for any embedded editors.
     **/
    public void setContext (XclContext pContext);

    /**
     * Set the section of the template editor that this object is providing
     *
     * @beaninfo description: The section that is consuming this editor.
     **/
    public void setSection (Section pSection);

    /**
     * Identifies if this editor's panel is expandable. If true,
     * then specified panel appears when the section is expanded.
     **/
    public boolean getExpandable ();

    /**
     * Sets this editor's options expandable
     *
     * @beaninfo description: Identifies if this control panel as expandable or not.
     **/
    public void setExpandable (boolean pExpandable);

    /**
     *
     * @beaninfo description: Identifies this control panel's expand
     *  panel's title.
     **/
    public String getExpandTitle ();

    /**
     * Sets this editor's expand panel's title
     **/
    public void setExpandTitle (String pTitle);

    /**
     * Expand or contract this section.
     **/
    public void expand (boolean pExpand);

    /**
     * Gets the Section Line flag.
     **/
    public boolean getSectionLine ();

    /**
     *
     * @beaninfo description: Determines if the bottom section line is drawn.
     **/
    public void setSectionLine (boolean pSectionLine);


    /**
     * Set the focus to the next section.
     **/
    public void setNextFocus ();

    /**
     * Set the focus to the previous section.
     **/
    public void setPreviousFocus ();

    /**
     * Save changes to the model using convenience methods of the
     * template editor.
     **/
    public void save ();

    /**
     * Clear data from the model.
     **/
    public void clear ();
}
