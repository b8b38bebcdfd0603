/*
 * Shows and edits a workflow expression's "attribute-list" element: a name attribute, plus a
 * display name and a description that can be stored per locale. getContentPanel must run before
 * setContentPanelExpression, because it wires the fields from the XCL context.
 * setContentPanelExpression builds the shared locale list once, resets pending edits and shows the
 * default (unsuffixed) values. Choosing another locale in the combo stores the outgoing locale's
 * edits in mLocaleEdits and then redisplays. commitContentPanel writes the name and every pending
 * edit back to the expression, and abortContentPanel discards the pending edits.
 */
package atg.ui.workflow.view;

import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationException;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationRefProperty;
import atg.nucleus.ConfigurationState;
import atg.ui.common.DevComboBox;
import atg.ui.common.DevLabel;
import atg.ui.common.DevTextField;
import atg.ui.component.model.ComponentClient;
import atg.ui.component.model.ComponentConfigInfo;
import atg.ui.expreditor.Expression;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.seqeditor.view.expression.ExpressionDetailEditor;
import atg.ui.workflow.common.WorkflowResources;
import atg.ui.workflow.expression.AttributesExpression;
import atg.xcl.XclContext;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * An editor for attribute name and value information displayed in a detail
 * window. This is a base class for a number of different Workflow specific 
 * editor expressions.
 **/
public class WorkflowExpressionDetailEditor 
  extends ExpressionDetailEditor
{
  //-------------------------------------
  // static members
  //-------------------------------------

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/WorkflowExpressionDetailEditor.java#2 $$Change: 651448 $"; 

  // represents the 'unspecified' locale
  public static final String UNSPECIFIED_LOCALE = WorkflowResources.getString("unspecifiedLocale");

  // locations of information about valid locales
  public static final String REQUEST_LOCALE_PATH = "/atg/dynamo/servlet/RequestLocale";
  /**
   * Property read from the component at REQUEST_LOCALE_PATH; its value is cast to a String array
   * of locale names when the locale list is built.
   */
  public static final String VALID_LOCALE_NAMES_PROP = "validLocaleNames";

  //-------------------------------------
  // member variables
  //-------------------------------------

  // The Name field
  private DevTextField mNameField;

  // The DisplayName text field and its label
  private DevLabel mDisplayNameLabel;
  /**
   * Display name, edited separately for each locale selected in the combo.
   */
  private DevTextField mDisplayNameField;

  // The description text field and its label
  private DevLabel mDescriptionLabel;
  private DevTextField mDescriptionField;

  // The locale selection combo
  DevComboBox mLocaleCombo;

  // The current locale
  private Locale mLocale;
  /**
   * Edits not yet written to the expression, keyed by the full attribute name (prefix plus locale
   * suffix); a null value means the attribute is to be cleared on commit.
   */
  private HashMap mLocaleEdits = new HashMap();

  private Expression mExpression;
  private AttributesExpression mAttributesExpression;

  /**
   * Locale choices shared by every editor instance; the first entry wraps a null locale that
   * stands for the unspecified locale.
   */
  private static DisplayLocale[] sLocales;

  //-------------------------------------
  // member functions
  //-------------------------------------

  /**
   * Returns the main UI component for this heading editor
   * @param pContext the context containing the XCL join
   */
  public Component getContentPanel(XclContext pContext)
  {
    mNameField = (DevTextField) pContext.getElement("NameField");
    mDisplayNameLabel = (DevLabel) pContext.getElement("DisplayNameLabel");
    mDisplayNameField = (DevTextField) pContext.getElement("DisplayNameField");
    mDescriptionLabel = (DevLabel) pContext.getElement("DescriptionLabel");
    mDescriptionField = (DevTextField) pContext.getElement("DescriptionField");
    mLocaleCombo = (DevComboBox) pContext.getElement("LocaleCombo");
    // Each selection change reaches localeSelected, which ignores events for the locale already
    // shown, so the paired deselect and select events do no double work.
    mLocaleCombo.addItemListener(new ItemListener(){
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/WorkflowExpressionDetailEditor.java#2 $$Change: 651448 $";
      public void itemStateChanged(ItemEvent pEvent){localeSelected(((DisplayLocale) mLocaleCombo.getSelectedItem()).getLocale());}});
    return (Component) pContext.getElement("ContentPanel");
  }

  public Expression getContentPanelExpression()
  {
    return mExpression;
  }

  public void setContentPanelExpression(Expression pExpression)
  {
    mExpression = pExpression;
    // Every later attribute read and write goes through this element, so the expression must
    // contain "attribute-list".
    mAttributesExpression = (AttributesExpression) pExpression.getElement("attribute-list");
    // The list is built only on the first load, from that expression's project, and later
    // expressions reuse it unchanged.
    if (sLocales == null){
      ProcessExpressionContext context = (ProcessExpressionContext) mExpression.getContext();
      ComponentClient client = context.getProjectModel().getComponentClient();
      // Yields null when the locale component or property can't be read, in which case the combo
      // holds only the unspecified entry.
      String[] localeNames = (String[]) getPropertyValue(client, REQUEST_LOCALE_PATH, VALID_LOCALE_NAMES_PROP);
      int numLocaleNames = localeNames != null ? localeNames.length : 0;
      Vector v = new Vector();
      v.add(new DisplayLocale(null));
      for (int i = 0; i < numLocaleNames; i++){
        Locale locale = getLocaleForString(localeNames[i]);
        if (locale != null){
          v.add(new DisplayLocale(locale));
        }
      }
      sLocales = new DisplayLocale[v.size()];
      v.copyInto(sLocales);
    }
    // Per-expression state is reset, and the null locale matches the first combo entry, so the
    // default attributes are shown first.
    mLocaleEdits.clear();
    mLocale = null;
    mLocaleCombo.setModel(new DefaultComboBoxModel(sLocales));
    if (mNameField != null) {
      // A missing name attribute leaves whatever text the field already holds.
      String text = (String) mAttributesExpression.getAttribute("atg.workflow.name");
      if (text != null) {
        mNameField.setText(text);
      }
    }
    refreshForCurrentLocale();
  }

  /**
   * Reads a component property through the client. A constant is returned as its value, and a
   * linked property is followed recursively to the referenced component. A security failure,
   * missing config info, a configuration error or any other property kind gives null.
   */
  private static Object getPropertyValue(ComponentClient pClient,
                                  String pComponentPath,
                                  String pPropertyName){
    ComponentConfigInfo info = null;
    try{
      info = pClient.getConfigInfo(pComponentPath, null);
    }catch (atg.security.SecurityException e){
      return null;
    }
    if (info == null){
      return null;
    }
    ConfigurationState state = info.getState();
    ConfigurationProperty prop = state.getProperty(pPropertyName);
    if (prop instanceof ConfigurationConstant){
      try{
        return prop.getValue(null);
      }catch(ConfigurationException e){
        return null;
      }
    }else if (prop instanceof ConfigurationRefProperty){
      String refName = ((ConfigurationRefProperty) prop).getRefName();
      // Only the first property name of the reference is followed.
      String refProp = ((ConfigurationRefProperty) prop).getPropertyNames()[0];
      return getPropertyValue(pClient, refName, refProp);
    }
    return null;
  }

  public void abortContentPanel()
  {
    mLocaleEdits.clear();
  }

  public boolean commitContentPanel()
  {
    if (mNameField != null) {
      // A blank name clears the attribute, but only when it is currently set, so an untouched
      // expression gets no needless write.
      String text = mNameField.getText().trim();
      if (text.length() > 0) {
        mAttributesExpression.setAttribute("atg.workflow.name", text);
      } else if (mAttributesExpression.getAttribute("atg.workflow.name") != null) {
        mAttributesExpression.setAttribute("atg.workflow.name", null);
      }
    }
    // Must come before the loop so the text still visible for the current locale is included.
    saveCurrentLocaleEdits();
    for (Iterator iter = mLocaleEdits.keySet().iterator();iter.hasNext();){
      String key = (String) iter.next();
      String val = (String) mLocaleEdits.get(key);
      mAttributesExpression.setAttribute(key, val);
    }
    return true;
  }

  public void activateDefaultEditor()
  {
    mNameField.requestFocus();
    mNameField.selectAll();
  }
  
  /**
   * Allows subclasses access to the attributes expression element.
   */
  protected final AttributesExpression getAttributesExpression()
  {
    return mAttributesExpression;
  }

  protected final DevTextField getNameField()
  {
    return mNameField;
  }

  protected final DevTextField getDisplayNameField()
  {
    return mDisplayNameField;
  }

  void localeSelected(Locale pLocale){
    // A reference comparison is enough here, since every Locale comes from the shared sLocales
    // entries.
    if (pLocale != mLocale){
      saveCurrentLocaleEdits();
      mLocale = pLocale;
      refreshForCurrentLocale();
    }
  }

  private void saveCurrentLocaleEdits(){
    saveLocaleEdit(mDisplayNameField, "atg.workflow.displayName");
    saveLocaleEdit(mDescriptionField, "atg.workflow.description");
  }

  /**
   * Records an edit only when the trimmed text differs from the stored attribute, with blank text
   * treated as null. For example, if "Review" is stored and the field holds "Review ", nothing is
   * recorded, and any earlier pending entry for that key is dropped.
   */
  private void saveLocaleEdit(DevTextField pField, String pAttPrefix){
    // get the information for this element
    String attName = pAttPrefix + getLocaleSuffix();
    String oldVal = (String) mAttributesExpression.getAttribute(attName);
    String newVal = pField.getText().trim();
    if (newVal.length() < 1){
      newVal = null;
    }
    // check to see if it's changed
    boolean changed = false;
    if (oldVal != null){
      // A stored value compared with a blank field (null) counts as a change, which clears the
      // attribute.
      changed = !oldVal.equals(newVal);
    }else{
      if (newVal != null){
        changed = !newVal.equals(oldVal);
      }
    }
    // if the value has changed, save it off
    if (changed){
      mLocaleEdits.put(attName, newVal);
    }else{
      // Removing the entry makes a value that was edited back to the stored text write nothing on
      // commit.
      mLocaleEdits.remove(attName);
    }
  }

  private void refreshForCurrentLocale(){
    if (mLocale != null){
     // The locale's display name is substituted into the resource pattern, so the label names the
     // locale being edited.
     mDisplayNameLabel.setText(MessageFormat.format(WorkflowResources.getString("displayNameLabelString"), mLocale.getDisplayName()));
     mDescriptionLabel.setText(MessageFormat.format(WorkflowResources.getString("descriptionLabelString"), mLocale.getDisplayName()));
    }else{
     mDisplayNameLabel.setText(WorkflowResources.getString("defaultDisplayNameLabelString"));
     mDescriptionLabel.setText(WorkflowResources.getString("defaultDescriptionLabelString"));
    }
    setLocaleText(mDisplayNameField, "atg.workflow.displayName");
    setLocaleText(mDescriptionField, "atg.workflow.description");
  }

  private void setLocaleText(DevTextField pField, String pAttPrefix){
    String val;
    String key = pAttPrefix + getLocaleSuffix();
    // The code uses containsKey because a pending null means "cleared" and must show as empty text
    // instead of falling back to the stored value.
    if (mLocaleEdits.containsKey(key)){
      val = (String) mLocaleEdits.get(key);
    }else{
      val = (String) mAttributesExpression.getAttribute(key);
    }
    pField.setText(val != null ? val : "");
  }

  private String getLocaleSuffix(){
    // Example: locale fr_FR maps "atg.workflow.displayName" to "atg.workflow.displayName_fr_FR",
    // while the unspecified locale uses the bare name.
    return mLocale != null ? "_" + mLocale.toString() : "";
  }

  /**
   * Parses names by fixed positions, without checking the separator characters: "de" gives
   * Locale("de",""), "en_US" gives Locale("en","US"), and "es_ES_Trad" gives the variant "Trad".
   * Lengths 3, 4 and 6 give null, and a locale whose display name is empty is also rejected.
   */
  private static Locale getLocaleForString(String pName){
    if (pName == null){
      return null;
    }
    Locale locale = null;
    if (pName.length() == 5){
      locale = new Locale(pName.substring(0,2), pName.substring(3,5));
    }else if (pName.length() == 2){
      locale = new Locale(pName, "");
    }else if (pName.length() > 6){
      locale = new Locale(pName.substring(0,2), pName.substring(3,5), pName.substring(6));
    }else{
      return null;
    }
    String name = locale.getDisplayName();
    if (name != null && name.length() > 0){
      return locale;
    }else{
      return null;
    }
  }

  /**
   * Combo item that wraps a Locale (null for the unspecified entry) so the combo lists display
   * names.
   */
  private class DisplayLocale{
    public static final String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/WorkflowExpressionDetailEditor.java#2 $$Change: 651448 $";
    Locale mLocale;
    public DisplayLocale(Locale pLocale){
      mLocale = pLocale;
    }
    public Locale getLocale(){
      return mLocale;
    }
    public String toString(){
      return mLocale != null ? mLocale.getDisplayName() : UNSPECIFIED_LOCALE;
    }
  }
}
