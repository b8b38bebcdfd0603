package atg.ui.reporting.tempeditor;

import atg.reporting.template.ChartTemplate;
import atg.ui.common.UIUtilities;
import atg.ui.reporting.ReportingResources;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Class implementing the content in the AdvancedSettingsBox of the template editors.
**/
public class TemplateValuesEditor extends AbstractEditor
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateValuesEditor.java#2 $$Change: 651448 $";

  // Define the names themxreg xuill names
  static final String VALUE_EDITOR = "ValueEditor";
  static final String FILTER_EDITOR = "FilterEditor";

  static final String FOR = ReportingResources.getString("templateValuesFor");
  static final String FOR_NOLABEL = ReportingResources.getString("templateValuesForNoLabel");

  // static members
  static XclTemplate sValueTemplate = Xuill.getTemplate("atg.ui.reporting.tempeditor.ValueEditorTemplate");
  static XclTemplate sFilterTemplate = Xuill.getTemplate("atg.ui.reporting.tempeditor.FilterEditorTemplate");

  // local fields
  JPanel mValuePanel;
  List   mValuePanels = new ArrayList();

  JPanel mExpandPanel;               // the panel that is holding the second value and filter.
  Container mExpandContainer;        // The Container that holds the mExpandPanel when visible.

  JPanel mFilterPanel;               // the panel holding the filters mFilterPanels
  List mFilterPanels = new ArrayList();

  /**
  * Define the pieces of this unit.
  **/
  public void setValueSlot(JPanel pPanel)
  {
    mValuePanel = pPanel;
  }

  /**
  * Define the pieces of the expand panel.
  **/
  public void setExpandSlot(JPanel pPanel)
  {
    mExpandPanel = pPanel;
    // The panel starts collapsed: it is taken out of its parent here, and the parent is kept so
    // expand() can put it back. The panel must already have a parent when this is called.
    mExpandContainer = mExpandPanel.getParent();
    mExpandContainer.remove(mExpandPanel);
  }

  public void setFilterSlot(JPanel pPanel)
  {
    mFilterPanel = pPanel;
  }

  /**
  * Initialize the contents of the panel with a section.
  * @see AbstractEditor#setSection
  **/
  @Override
  public void setSection(Section pSection)
  {
    super.setSection(pSection);
    ValueEditor valueEditor = (ValueEditor) mContext.getElement(VALUE_EDITOR);
    valueEditor.setSection(mSection);
    valueEditor.setIndex(0);  // needs to be 0 based.
    mValuePanels.add(new PanelNode(mContext, valueEditor));
    mValuePanel.add(valueEditor);

    FilterEditor filterEditor = (FilterEditor) mContext.getElement(FILTER_EDITOR);
    filterEditor.setSection(mSection);
    filterEditor.setIndex(0);  // needs to be 0 based
    mFilterPanels.add(new PanelNode(mContext, filterEditor));
    mFilterPanel.add(filterEditor);

    // Add the value slots that are necessary for the section
    List list = ((ChartTemplate)mTemplate).getValues();
    // Adds one slot for each value past the first, so a template with 3 values gets 2 calls. With
    // 0 or 1 values no slot is added. Nothing is saved first because the editors do not hold data
    // yet.
    for(int i=list.size(); i>1; i--)
    {
      add(false, false);
    }
  }


  /**
  * Expands the advanced settings box of the template editor ui.
  * @param pExpand if true, expand the advanced settings box.
  **/
  public void expand(boolean pExpand)
  {
    if( pExpand )
    {
      mExpandContainer.add(mExpandPanel);
    }
    else
    {
      mExpandContainer.remove(mExpandPanel);
    }
    mTemplateEditor.update();
  }

  /**
  * @see #add(boolean, boolean)
  **/
  public void add()
  {
    // Edits in the existing editors are saved before the layout changes. The template editor is
    // not reset.
    add(true, false);
  }

  /**
  * Add an additional value.  This requires the removal of the old
  * add button and the addition of this new element in the place of it.
  * @param pSaveFirst if true, call save() to ensure that all current values
  * have current data.  Should be false iff this is the first add
  * @param pReset if true call reset on the TemplateEditor.
  **/
  public void add(boolean pSaveFirst, boolean pReset)
  {
    UIUtilities.startBusyOperation(mTemplateEditor);
    try
    {

      if( pSaveFirst )
      {
        save();
      }

      if( pReset )
      {
        // Reset so we pick up the latest.
        mTemplateEditor.reset(mSection);
      }

      JPanel scrollPanel = null;

      int count = mValuePanels.size();
      // Going from one value to two swaps out the single editor built from mContext. It is
      // replaced by two editors from fresh template contexts. The first keeps no add button, and
      // the second becomes the new last.
      if( count==1 )
      {
        mValuePanels.clear();
        mValuePanel.removeAll();
        mFilterPanels.clear();
        mFilterPanel.removeAll();

        //Add in the first fields.
        XclContext context = sValueTemplate.createContext();
        context.putElement("ValuesEditor", this);
        ValueEditor valueEditor = (ValueEditor) context.getElement(VALUE_EDITOR);
        // The index is taken from the list size before adding, which keeps indices 0-based and
        // contiguous: here 0, then 1.
        valueEditor.setIndex(mValuePanels.size());
        valueEditor.setSection(mSection);
        valueEditor.hideAddButton();
        mValuePanels.add(new PanelNode(context, valueEditor));
        mValuePanel.add(valueEditor);

        context = sFilterTemplate.createContext();
        FilterEditor filterEditor = (FilterEditor) context.getElement(FILTER_EDITOR);
        filterEditor.setIndex(mFilterPanels.size());
        filterEditor.setSection(mSection);
        mFilterPanels.add(new PanelNode(context, filterEditor));
        // Each value field drives the label of the filter at the same index, so value and filter
        // lists must stay the same length and order.
        valueEditor.getField().addKeyListener(new LabelKeyListener(filterEditor.getLabel()));
        mFilterPanel.add(filterEditor);

        // Now Add in what we are really adding
        context = sValueTemplate.createContext();
        context.putElement("ValuesEditor", this);
        valueEditor = (ValueEditor) context.getElement(VALUE_EDITOR);
        valueEditor.setIndex(mValuePanels.size());
        valueEditor.setSection(mSection);
        valueEditor.hideColorPanel();   // The new last value hides its color panel.
        mValuePanels.add(new PanelNode(context, valueEditor));
        mValuePanel.add(valueEditor);
        scrollPanel = valueEditor;

        context = sFilterTemplate.createContext();
        FilterEditor filterEditor2 = (FilterEditor) context.getElement(FILTER_EDITOR);
        filterEditor2.setIndex(mFilterPanels.size());
        filterEditor2.setSection(mSection);
        mFilterPanels.add(new PanelNode(context, filterEditor2));
        valueEditor.getField().addKeyListener(new LabelKeyListener(filterEditor2.getLabel()));
        mFilterPanel.add(filterEditor2);
      }
      else
      {
        // Hide the add button on the last value editor
        PanelNode panelNode = (PanelNode) mValuePanels.get(count-1);
        ValueEditor valueEditor = (ValueEditor) panelNode.getPanel();
        valueEditor.hideAddButton();
        valueEditor.showColorPanel();  // The previous last value is no longer last, so it shows its color panel.

        XclContext context = sValueTemplate.createContext();
        context.putElement("ValuesEditor", this);
        valueEditor = (ValueEditor) context.getElement(VALUE_EDITOR);
        valueEditor.setIndex(mValuePanels.size());
        valueEditor.setSection(mSection);
        valueEditor.hideColorPanel();   // The new last value hides its color panel.
        mValuePanels.add(new PanelNode(context, valueEditor));
        mValuePanel.add(valueEditor);
        scrollPanel = valueEditor;

        context = sFilterTemplate.createContext();
        FilterEditor filterEditor = (FilterEditor) context.getElement(FILTER_EDITOR);
        filterEditor.setIndex(mFilterPanels.size());
        filterEditor.setSection(mSection);
        mFilterPanels.add(new PanelNode(context, filterEditor));
        valueEditor.getField().addKeyListener(new LabelKeyListener(filterEditor.getLabel()));
        mFilterPanel.add(filterEditor);
      }

      mTemplateEditor.update();
      // Scrolling follows update() so the new editor has laid-out bounds.
      mTemplateEditor.scroll(scrollPanel.getBounds());
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The busy state always ends here, even when an exception is printed and swallowed above.
      UIUtilities.endBusyOperation(mTemplateEditor);
    }
  }

  /**
  * Remove a value at a given index.
  * @param pIndex the index of the value to remove.
  **/
  public void remove(int pIndex)
  {
    UIUtilities.startBusyOperation(mTemplateEditor);
    try
    {

      // Reset so we pick up the latest
      mTemplateEditor.reset(mSection);

      int count = mValuePanels.size();
      // Dropping to one value restores the single-value layout from mContext. The entry is removed
      // from the list before save(), so the removed value editor is not saved, then every panel is
      // rebuilt.
      if( count==2 )
      {
        // Since we are going down to a single element, we leverage
        // the init code in section.  To change templates, we:
        // Remove the requested element.
        // Save
        // Remove all
        // add new
        mValuePanels.remove(pIndex);
        save();
        mValuePanels.clear();
        mValuePanel.removeAll();
        mFilterPanels.clear();
        mFilterPanel.removeAll();

        ValueEditor valueEditor = (ValueEditor)  mContext.getElement(VALUE_EDITOR);
        valueEditor.setIndex(0);
        valueEditor.setSection(mSection);
        mValuePanels.add(new PanelNode(mContext, valueEditor));
        mValuePanel.add(valueEditor);

        FilterEditor filterEditor = (FilterEditor)  mContext.getElement(FILTER_EDITOR);
        filterEditor.setIndex(0);
        filterEditor.setSection(mSection);
        mFilterPanels.add(new PanelNode(mContext, filterEditor));
        mFilterPanel.add(filterEditor);
      }
      else
      {

        // unhide the add button for the previous value.
        if( pIndex==count - 1)
        {
          PanelNode panelNode = (PanelNode) mValuePanels.get(pIndex-1);
          ValueEditor valueEditor = (ValueEditor) panelNode.getPanel();
          valueEditor.showAddButton();
          valueEditor.hideColorPanel();   // The new last value hides its color panel.
        }

        PanelNode panelNode = (PanelNode) mValuePanels.remove(pIndex);   // Remove and get it in the same statement
        mValuePanel.remove(panelNode.getPanel());

        panelNode = (PanelNode) mFilterPanels.remove(pIndex);
        mFilterPanel.remove(panelNode.getPanel());
      }
      // Ensure the rest are updated
      for(int i=0; i<mValuePanels.size(); i++)
      {
        PanelNode panelNode = (PanelNode) mValuePanels.get(i);
        ValueEditor valueEditor = (ValueEditor) panelNode.getPanel();
        valueEditor.setIndex(i);

        panelNode = (PanelNode) mFilterPanels.get(i);
        FilterEditor filterEditor = (FilterEditor) panelNode.getPanel();
        filterEditor.setIndex(i);
      }

      // Save again to commit the updates
      save();

      mTemplateEditor.update();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      UIUtilities.endBusyOperation(mTemplateEditor);
    }
  }

  public void setNextFocus()
  {
    int count = mValuePanels.size();
    // Focus is forwarded only when there is a single value. With more values this does nothing.
    if( count == 1 )
    {
      PanelNode panelNode = (PanelNode) mValuePanels.get(0);
      Editor valueEditor = (Editor) panelNode.getPanel();
      valueEditor.setNextFocus();
    }

  }

  public void setPreviousFocus()
  {
    int count = mFilterPanels.size();
    // Backward focus goes to the last filter. If there are no filters, it falls back to the first
    // value editor.
    if( count==0 )
    {
      PanelNode panelNode = (PanelNode) mValuePanels.get(0);
      Editor valueEditor = (Editor) panelNode.getPanel();
      valueEditor.setPreviousFocus();
    }
    else
    {
      PanelNode panelNode = (PanelNode) mFilterPanels.get(count-1);
      Editor valueEditor = (Editor) panelNode.getPanel();
      valueEditor.setPreviousFocus();
    }

  }

  /**
  * @see AbstractEditor#save
  **/
  public void save()
  {
    for(int i=0; i<mValuePanels.size(); i++)
    {
      PanelNode panelNode = (PanelNode) mValuePanels.get(i);
      ValueEditor editor = (ValueEditor) panelNode.getPanel();
      if (editor != null)
      {
        editor.save();
      }
    }

    for(int i=0; i<mFilterPanels.size(); i++)
    {
      PanelNode panelNode = (PanelNode) mFilterPanels.get(i);
      FilterEditor editor = (FilterEditor) panelNode.getPanel();
      if (editor != null)
      {
        editor.save();
      }
    }

  }

  /**
  * @see AbstractEditor#clear
  **/
  public void clear()
  {
    // Stops at index 1, so the first value and first filter are never cleared.
    for(int i=mValuePanels.size()-1; i>0; i--)
    {
      PanelNode panelNode = (PanelNode) mValuePanels.get(i);
      ValueEditor editor = (ValueEditor) panelNode.getPanel();
      if (editor != null)
      {
        editor.clear();
      }
    }

    // Bounded by the value list size, so it assumes mFilterPanels is at least that long.
    for(int i=mValuePanels.size()-1; i>0; i--)
    {
      PanelNode panelNode = (PanelNode) mFilterPanels.get(i);
      FilterEditor editor = (FilterEditor) panelNode.getPanel();
      if (editor != null)
      {
        editor.clear();
      }
    }
  }


  /**
  * Updates a filter label with the value name as it is typed.
  **/
  public class LabelKeyListener extends KeyAdapter
  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateValuesEditor.java#2 $$Change: 651448 $";

    // Find the label in the mFilterPanel where the label needs to change on a change event.
    JLabel mLabel;

    public LabelKeyListener(JLabel pLabel)
    {
      mLabel = pLabel;
    }

    public void keyReleased(KeyEvent pEvent)
    {
      JTextField field = (JTextField) pEvent.getComponent();
      String text = field.getText();

      // An empty field switches to the no-label text. Otherwise the label becomes FOR, a space,
      // the typed text and a colon.
      if( !text.equals("") )
      {
        mLabel.setText(FOR + " " + text + ":");
      }
      else
      {
        mLabel.setText(FOR_NOLABEL);
      }
    }
  }
}
