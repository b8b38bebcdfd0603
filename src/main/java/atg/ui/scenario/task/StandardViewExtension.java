/*
 * Supplies the built-in scenario views as four parallel static arrays: icons, icon descriptions,
 * drop-down labels and the xref reference types each view groups by. Position i in every array
 * describes the same view, so all four must keep the same eleven entries in the same order. Icons
 * and strings are looked up by resource key once, when the class is initialized, and every
 * instance shares them. The constructor copies each description onto its icon, and the three
 * getters return the shared arrays themselves.
 */
package atg.ui.scenario.task;

import atg.scenario.xref.XrefConstants;
import atg.ui.common.UIUtilities;
import atg.ui.scenario.common.ScenarioResources;

import javax.swing.ImageIcon;

/**
 * This class provides the icons and strings necessary to display the standard
 * views associated with this built-in Scenario task
 **/

public class StandardViewExtension implements ScenarioViewExtension,
                                              XrefConstants {
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/StandardViewExtension.java#2 $$Change: 651448 $";

  static final ImageIcon GROUP_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewGroupIcon"));
  static final ImageIcon ATTRIBUTE_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewPropertyIcon"));
  static final ImageIcon SLOT_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewSlotIcon"));
  static final ImageIcon ACTION_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewActionIcon"));
  static final ImageIcon EVENT_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewEventIcon"));
  static final ImageIcon DATE_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewDateIcon"));
  static final ImageIcon AUTHOR_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewAuthorIcon"));
  static final ImageIcon CREATION_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewCreationIcon"));
  static final ImageIcon LASTMOD_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewLastModIcon"));
  static final ImageIcon EMAIL_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewEmailIcon"));
  static final ImageIcon PAGE_ICON =
      UIUtilities.loadImageIcon(ScenarioResources.
                                getString("scenarioViewPageIcon"));

  /**
   * This array must come after the icon fields it lists, because Java rejects a simple-name
   * forward reference to a static field in an initializer. Its index order sets the view numbering
   * that VIEW_DESCRIPTIONS, VIEW_LABELS and VIEW_XREF_TYPES follow.
   */
  static final ImageIcon []
      VIEW_ICONS = {
                           GROUP_ICON,
                           ATTRIBUTE_ICON,
                           SLOT_ICON,
                           ACTION_ICON,
                           EVENT_ICON,
                           DATE_ICON,
                           AUTHOR_ICON,
                           CREATION_ICON,
                           LASTMOD_ICON,
                           EMAIL_ICON,
                           PAGE_ICON
  };

  static final String GROUP_TEXT =
      ScenarioResources.getString("scenarioViewByGroup");
  static final String ATTRIBUTE_TEXT =
      ScenarioResources.getString("scenarioViewByProperty");
  static final String SLOT_TEXT =
      ScenarioResources.getString("scenarioViewBySlot");
  static final String ACTION_TEXT =
      ScenarioResources.getString("scenarioViewByAction");
  static final String EVENT_TEXT =
      ScenarioResources.getString("scenarioViewByEvent");
  static final String DATE_TEXT =
      ScenarioResources.getString("scenarioViewByDate");
  static final String AUTHOR_TEXT =
      ScenarioResources.getString("scenarioViewByAuthor");
  static final String CREATION_TEXT =
      ScenarioResources.getString("scenarioViewByCreation");
  static final String LASTMOD_TEXT =
      ScenarioResources.getString("scenarioViewByLastMod");
  static final String EMAIL_TEXT =
      ScenarioResources.getString("scenarioViewByEmail");
  static final String PAGE_TEXT =
      ScenarioResources.getString("scenarioViewByPage");

  /**
   * The constructor makes entry i the description of VIEW_ICONS[i], so this array needs at least
   * as many entries as VIEW_ICONS. For example, DATE_TEXT at index 5 describes DATE_ICON.
   */
  static final String []
      VIEW_DESCRIPTIONS = {
                                 GROUP_TEXT,
                                 ATTRIBUTE_TEXT,
                                 SLOT_TEXT,
                                 ACTION_TEXT,
                                 EVENT_TEXT,
                                 DATE_TEXT,
                                 AUTHOR_TEXT,
                                 CREATION_TEXT,
                                 LASTMOD_TEXT,
                                 EMAIL_TEXT,
                                 PAGE_TEXT
  };

  static final String GROUP_LABEL =
      ScenarioResources.getString("viewByGroupLabel");
  static final String DEFAULT_LABEL =
      ScenarioResources.getString("viewDefaultLabel");
  static final String DATE_LABEL =
      ScenarioResources.getString("viewByDateLabel");
  static final String AUTHOR_LABEL =
      ScenarioResources.getString("viewByAuthorLabel");
  static final String CREATION_LABEL =
      ScenarioResources.getString("viewByCreationLabel");
  static final String LASTMOD_LABEL =
      ScenarioResources.getString("viewByLastModLabel");

  /**
   * Only the group, date, author, creation and last-modified views have their own label. The other
   * six views share DEFAULT_LABEL: attribute, slot, action and event at indices 1 to 4, and email
   * and page at 9 and 10.
   */
  static final String []
      VIEW_LABELS = {
                           GROUP_LABEL,
                           DEFAULT_LABEL,
                           DEFAULT_LABEL,
                           DEFAULT_LABEL,
                           DEFAULT_LABEL,
                           DATE_LABEL,
                           AUTHOR_LABEL,
                           CREATION_LABEL,
                           LASTMOD_LABEL,
                           DEFAULT_LABEL,
                           DEFAULT_LABEL
  };

  /**
   * Each row lists the xref reference types for the view at the same index. Most rows hold one
   * type, but row 5, the date view, holds both "timeAbsolute" and "timeRange".
   */
  static final String [][]
      VIEW_XREF_TYPES = {
                               {
                                                       "profileGroup"
      },
      {
                               "profileAttribute"
      },
      {
                               "slot"
      },
      {
                               "action"
      },
      {
                               "event"
      },
      {
                               "timeAbsolute",
          "timeRange"
      },
      {
                               "author"
      },
      {
                               "creationDate"
      },
      {
                               "lastModifiedDate"
      },
      {
                               "emailTemplate"
      },
      {
                               "page"
      }
  };

  /**
   * The icons are static, so each construction writes the same descriptions again onto the shared
   * ImageIcon objects. The loop bound comes from VIEW_ICONS, so a shorter VIEW_DESCRIPTIONS would
   * throw ArrayIndexOutOfBoundsException here.
   */
  public StandardViewExtension() {
    /**
     * Set the descriptions for every view
     **/
    for (int i = 0; i < VIEW_ICONS.length; i++)
      VIEW_ICONS[i].setDescription(VIEW_DESCRIPTIONS[i]);
  }

  /**
   * Return the icons to display next to the views
   **/

  public ImageIcon[] getViewIcons() {
    // Returns the shared static array itself, not a copy, so a caller that writes into it changes
    // the icons that every instance sees.
    return VIEW_ICONS;
  }

  /**
   * Return the labels to display in the drop-down view list
   **/

  public String[] getViewLabels() {
    // This is also the shared array, and its length and order must match getViewIcons so that
    // label i goes with icon i.
    return VIEW_LABELS;
  }

  /**
   * Return the types of Xrefs associated with each view
   **/

  public String[][] getViewTypes() {
    // A row can hold more than one type, as the date row does, so each row has to be read whole.
    return VIEW_XREF_TYPES;
  }
}
