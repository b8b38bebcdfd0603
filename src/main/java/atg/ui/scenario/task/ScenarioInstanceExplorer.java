/*
 * Adds a combo box above the left panel that switches between the folder view and cross-reference
 * views contributed by each "scenarioViewExtension" tool, and a card holding the xref list. The
 * combo's selected index is also the index into mViewLabels and mViewXrefTypes, so those lists
 * must stay aligned with the icons. Choosing an xref view fetches XrefItems from the
 * "scenarioClient" tool and sorts them by reference target. Items sharing a displayed target are
 * grouped into one list entry holding their scenarios. Selecting an entry loads those scenarios
 * into the table, and refreshTable rebuilds whichever view is showing.
 */
package atg.ui.scenario.task;

import atg.process.registry.ProcessTreeObject;
import atg.scenario.ScenarioException;
import atg.scenario.xref.ReferenceTargetComparator;
import atg.scenario.xref.XrefConstants;
import atg.scenario.xref.XrefDateRange;
import atg.scenario.xref.XrefItem;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevApp;
import atg.ui.common.DevComboBox;
import atg.ui.common.DevDefaultComboBoxModel;
import atg.ui.common.DevDefaultListModel;
import atg.ui.common.DevList;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevScrollPane;
import atg.ui.common.TextIconListCellRenderer;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RegistryClient;
import atg.ui.common.registry.explorer.RegistryExplorerTable;
import atg.ui.common.registry.explorer.RegistryExplorerTableModel;
import atg.ui.process.task.ProcessExplorer;
import atg.ui.scenario.common.ScenarioConstants;
import atg.ui.scenario.common.ScenarioResources;
import atg.ui.scenario.rmi.ScenarioClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * An explorer customized to support scenario instances
 */
public class ScenarioInstanceExplorer
extends ProcessExplorer
implements ScenarioConstants, XrefConstants
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioInstanceExplorer.java#2 $$Change: 651448 $";

  /**
   * Combo index of the folder view, which initializeScenarioViews always adds first.
   */
  public static final int BY_FOLDER = 0;
  
  public static final ImageIcon FOLDER_ICON =
    UIUtilities.loadImageIcon(ScenarioResources.getString("scenarioViewFolderIcon"));
  public static final String FOLDER_TEXT = 
    ScenarioResources.getString("scenarioViewByFolder");
  public static final String FOLDER_LABEL = 
    ScenarioResources.getString("viewByFolderLabel");
  /**
   * Card name for the xref list's scroll pane; the view listener switches between it and the
   * "Folder" card.
   */
  public static final String XREF_CARD = "ByXref";
  
  public static final Color DIVIDER_LINE_COLOR = DevApp.getResourceColor("taskDivider.lineColor");
  public static final int DIVIDER_LINE_HEIGHT = DevApp.getResourceInt("taskDivider.lineHeight");
  
  /**
   * The combo's items, one per view; FOLDER_ICON's description is set to FOLDER_TEXT so selectView
   * can find it.
   */
  private ArrayList mViewIcons = new ArrayList();
  ArrayList mViewLabels = new ArrayList();
  /**
   * Entry 0 is the FOLDER_TEXT string and every later entry is an ArrayList of xref type strings,
   * so only xref indices may be cast here.
   */
  private ArrayList mViewXrefTypes = new ArrayList();
  DevList mXrefList;
  DevComboBox mCombo;
  /**
   * The long date format is shared by the renderer and by translateXrefTarget, so list text,
   * grouping and table labels agree.
   */
  private DateFormat mDateFormatter;

  /**
   * Constructor
   */
  public ScenarioInstanceExplorer( ProjectModel pProjectModel, String pRegistryName )
  {
    super( pProjectModel, pRegistryName );
    
    RegistryExplorerTable table = getTable();

    table.setDefaultRenderer(RegistryTreeObject.class, 
                             new ScenarioInstanceTreeObjectTableCellRenderer());
    setTableLabelFormat(FOLDER_LABEL);

    mDateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
    mXrefList = new DevList();
    mXrefList.setModel(new DevDefaultListModel());
    XrefListCellRenderer xrefRenderer = new XrefListCellRenderer();
    xrefRenderer.setDateFormatter(mDateFormatter);
    mXrefList.setCellRenderer( xrefRenderer );
    mXrefList.getSelectionModel().addListSelectionListener( new XrefListSelectionListener() );
   
    DevScrollPane xrefScroll = new DevScrollPane();
    xrefScroll.setViewportView(mXrefList);

    // Must run after the xref renderer is installed, because it registers icons on it, and before
    // the combo model is filled from mViewIcons.
    initializeScenarioViews();
    
    mCombo = new DevComboBox();
    DevDefaultComboBoxModel model = new DevDefaultComboBoxModel();
    mCombo.setModel(model);
    model.add(mViewIcons.toArray());
    mCombo.setRenderer(new TextIconListCellRenderer());
    mCombo.addActionListener( new ScenarioViewSelectionListener() );
    mCombo.setBorder( BorderFactory.createMatteBorder( 0, 0, DIVIDER_LINE_HEIGHT, 0, DIVIDER_LINE_COLOR ) );
    
    getCardPanel().add( XREF_CARD, xrefScroll );
    getLeftPanel().add( mCombo, BorderLayout.NORTH );
  }
  
  /**
   * @see ProcessExplorer#refreshTable()
   */
  public void refreshTable()
  {
    // Xref views have no folder for the base class to reload, so they rebuild their own list
    // instead.
    if (mCombo.getSelectedIndex() == BY_FOLDER)
      super.refreshTable();
    else
      refreshCurrentXrefView();
  }
  
  public void ensureFolderViewVisible()
  {
    // Changing the combo's selection fires ScenarioViewSelectionListener, which swaps the card and
    // resets the table.
    if (mCombo.getSelectedIndex() != BY_FOLDER)
      mCombo.setSelectedIndex(BY_FOLDER);
  }

  /**
   * Determines whether or not the folder view is showing
   */    
  public boolean isFolderViewVisible()
  {
    return (mCombo.getSelectedIndex() == BY_FOLDER);
  }
  
  public void selectView(String pDescription)
  {
    // The first icon whose description matches wins; with no match the current view stays
    // selected.
    for (int i = 0; i < mViewIcons.size(); i++)
    { 
      ImageIcon icon = (ImageIcon)mViewIcons.get(i);
      if (icon.getDescription().equals(pDescription))
      {
        mCombo.setSelectedItem(icon);
        break;
      }
    }
  }
  
  public void selectXrefListItem(String pTarget)
  {
    ListModel model = mXrefList.getModel();
    for (int i = 0; i < model.getSize(); i++)
    {
      XrefListItem child = (XrefListItem)model.getElementAt(i);
      // Matches the target's raw toString, not the date-formatted text used for grouping and
      // labels.
      if (pTarget.equals(child.getXrefItem().getReferenceTarget().toString()))
      {
        mXrefList.setSelectedIndex(i);
        break;
      }
    }
  }
    
  private void initializeScenarioViews()
  {
    mViewIcons.add(FOLDER_ICON);
    FOLDER_ICON.setDescription(FOLDER_TEXT);
    mViewLabels.add(FOLDER_LABEL);
    mViewXrefTypes.add(FOLDER_TEXT);

    // For each extension, its icons and labels are appended in order, so they line up with the
    // view types below.
    Enumeration e = getProjectModel().getToolSet("scenarioViewExtension");
    while (e.hasMoreElements())
    {
      ScenarioViewExtension extension = (ScenarioViewExtension)e.nextElement();
      
      ImageIcon[] icons = extension.getViewIcons();
      for (int i = 0; i < icons.length; i++)
        mViewIcons.add(icons[i]);

      String[] labels = extension.getViewLabels();
      for (int i = 0; i < labels.length; i++)
        mViewLabels.add(labels[i]);

      // Row i of the types is one view; every type in that row is shown with the extension's icon
      // i, so the icons array must be at least as long.
      String[][] types = extension.getViewTypes();
      for (int i = 0; i < types.length; i++)
      {
        ArrayList list = new ArrayList();
        mViewXrefTypes.add(list);
        for (int j = 0; j < types[i].length; j++)
        {
          list.add(types[i][j]);
          // register the view's icon for this xref type with the renderer
          ((XrefListCellRenderer)mXrefList.getCellRenderer()).addXrefIcon(types[i][j], icons[i]);
        }
      }
    }
  }
  
  void clearScenarioTable()
  {
    // Empties the table and replaces its label with a single space.
    setTableLabelText( " " );
    ((RegistryExplorerTableModel)getTable().getModel()).setRowCount(0);
  }
  
  void setFolderColumnVisible(boolean pVisible)
  {      
    RegistryExplorerTableModel model = (RegistryExplorerTableModel) getTable().getModel();
    
    // The name column width is recomputed only when visibility actually changes.
    if (pVisible != model.isFolderColumnVisible())
    {
      model.setFolderColumnVisible(pVisible);
      adjustNameColumnWidth();
    }
  }
  
  /**
   * pIndex must be an xref view (1 or more), because entry 0 of mViewXrefTypes is a string and the
   * cast below would fail.
   */
  void refreshXrefView(int pIndex)
  {
    // build the list of xref reference types
    ArrayList list = (ArrayList)mViewXrefTypes.get(pIndex);
    String[] refTypes = new String[list.size()];
    for (int i = 0; i < refTypes.length; i++)
      refTypes[i] = (String)list.get(i);
       
    UIUtilities.startBusyOperation(this);
    try
    {
      // fetch the xref items
      ScenarioClient client = (ScenarioClient)getProjectModel().getTool("scenarioClient");
      XrefItem[] xrefItemArray = client.getXrefItems(refTypes);
      // Sorting by target makes items with the same target adjacent, which the grouping in
      // createXrefModel depends on.
      Arrays.sort(xrefItemArray, new ReferenceTargetComparator());
    
      // create the model for the list
      createXrefModel(xrefItemArray);
    }
    catch (ScenarioException e)
    {
      // the list is emptied so entries from another view are not shown
      createXrefModel(null);
      DevOptionPane.showMessageDialog(this, e.toString(), null, JOptionPane.ERROR_MESSAGE);
    }
    finally
    {
      // The busy state ends even when the fetch fails. On ScenarioException the list is left
      // empty.
      UIUtilities.endBusyOperation(this);
    }
  }
  
  private void refreshCurrentXrefView()
  {
    // The selection is captured before the rebuild, because the rebuild clears the list model.
    XrefListItem sel = (XrefListItem)mXrefList.getSelectedValue();
    String target;
    
    // update the xref list
    refreshXrefView(mCombo.getSelectedIndex());

    // if there was a selection, try to get back to it
    if (sel != null)
    {
      target = sel.getXrefItem().getReferenceTarget().toString();
      ListModel model = mXrefList.getModel();
      // The previous selection is found again by target string; if it is gone, the table is
      // cleared instead of showing stale scenarios.
      for (int i = 0; i < model.getSize(); i++)
      {
        XrefListItem child = (XrefListItem)model.getElementAt(i);
        if (target.equals( child.getXrefItem().getReferenceTarget().toString() ))
        {
          mXrefList.setSelectedIndex(i);
          return;
        }
      }
          
      // if nothing was found, then blank out associated tasks
      clearScenarioTable();
    }
  }
  
  /**
   * Only a change in translated target starts a new entry. For sorted targets A, A, B this gives
   * two entries, the first holding two scenarios.
   */
  private void createXrefModel(XrefItem[] pXrefItems)
  {
    DevDefaultListModel model = (DevDefaultListModel)mXrefList.getModel();
    model.clear();
    
    if ((pXrefItems == null) || (pXrefItems.length == 0))
      return;
    
    String currentTarget = "";
    XrefListItem listItem = null;

    RegistryClient registryClient = getProjectModel().getRegistryClient();

    for (int i = 0; i < pXrefItems.length; i++)
    {
      XrefItem item = pXrefItems[i];
              
      ProcessTreeObject treeObject = null;
      try
      {
        // Items whose scenario lookup returns null or throws RegistryException are dropped and
        // never start a new entry.
        treeObject = (ProcessTreeObject)registryClient.getTreeObject(getRegistryName(), 
          item.getScenarioName());
        if (treeObject != null)
        {
        // build list based on reference target
        String target = translateXrefTarget(item.getReferenceTarget());
        // Comparison is on formatted text, so two adjacent Dates on the same day at different
        // times merge into one entry.
        if (!target.equals(currentTarget))
        {
          listItem = new XrefListItem(item);
          model.addElement(listItem);
          currentTarget = target;
        }
        
        if (listItem != null)
          listItem.addTreeObject(treeObject);
        }
        
      } catch (RegistryException re)
      {
        // ok to skip missing scenarios
      }      
    }
  }
  
  private String translateXrefTarget(Object pXrefReferenceTarget)
  {
    String target = null;
    
    // Date ranges use their own formatter-aware toString, plain Dates the long date format, other
    // objects toString, and null gives null.
    if (pXrefReferenceTarget instanceof XrefDateRange)
      target = ((XrefDateRange)pXrefReferenceTarget).toString(mDateFormatter);
    else if (pXrefReferenceTarget instanceof Date)
      target = mDateFormatter.format(pXrefReferenceTarget);
    else if (pXrefReferenceTarget != null)
      target = pXrefReferenceTarget.toString();

    return target;
  }
  
  /**
   * Inner class to listen for list selection change events in the xref list
   */
  private class XrefListSelectionListener implements ListSelectionListener
  {
    public static final String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioInstanceExplorer.java#2 $$Change: 651448 $";

    /**
     * @see ListSelectionListener#valueChanged(ListSelectionEvent)
     */
    public void valueChanged( ListSelectionEvent e ) {
      XrefListItem item = (XrefListItem)mXrefList.getSelectedValue();
      // Clearing the selection also clears the table and its label.
      if( item == null ) {
        clearScenarioTable();
        return;
      }
      
      RegistryExplorerTable table = getTable();
      RegistryExplorerTableModel model = (RegistryExplorerTableModel)table.getModel();
      // The table shows exactly the scenarios grouped under this entry, sorted on the item-name
      // column.
      model.setRegistryTreeObjects(item.getTreeObjects());
      table.sort(model.getItemNameColumnIndex(), true);
      
      String folderName = translateXrefTarget(item.getXrefItem().getReferenceTarget());
      
      // For xref views we use the view label so that the wording includes the 
      // xref target as the folder label does in folder view.
      String label = " " + (String)mViewLabels.get(mCombo.getSelectedIndex());
      setTableLabelText( MessageFormat.format(label, folderName) );
    }
  }
  
  /**
   * Inner class to handle changes in which view (folder vs xref list)
   * is displayed on the left side
   */
  private class ScenarioViewSelectionListener implements ActionListener
  {
    public static final String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioInstanceExplorer.java#2 $$Change: 651448 $";

    /**
     * @see ActionListener#actionPerformed(ActionEvent)     
     */
    public void actionPerformed(ActionEvent e)
    {
      // The table is cleared first so scenarios from the previous view never remain after a
      // switch.
      clearScenarioTable();
      int selected = mCombo.getSelectedIndex();
      
      if (selected == BY_FOLDER)
      {
        // Folder view hides the folder column; xref views show it.
        setFolderColumnVisible(false);
        getCardPanel().setSelectedCard("Folder");

        JTree tree = getTree();
        tree.requestFocus();
        TreePath selectedPath = tree.getSelectionPath();
        if (selectedPath != null)
        {
          // Clearing and re-setting the same path fires a tree selection event again, which
          // repopulates the table that was just cleared.
          tree.clearSelection();
          tree.setSelectionPath(selectedPath);
        }
      }
      else
      {
        setFolderColumnVisible(true);     
        getCardPanel().setSelectedCard(XREF_CARD);
        // Each switch into an xref view fetches its items fresh from the scenario client.
        refreshXrefView(selected);
      }
    }
  }
}
