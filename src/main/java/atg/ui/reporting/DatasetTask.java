/*
 * Runs the Datasets task of the hub UI: it shows a sorted list of dataset descriptors read from a
 * registry, lets the user create, rename, delete and refresh datasets, and edits the selected one
 * in a separate info display. getComponent builds the UI once from a Xuill template, then refresh
 * loads mappers into the display's combo and datasets into the list. Each action that would move
 * away from the current dataset first goes through doSaveDataset, which offers to save unsaved
 * edits and lets the user cancel. The two inner dialogs collect a name, a description and
 * optionally a new GSA-backed mapper, then call back into createNewDataset, renameDataset and
 * createNewGSAViewMapper. Every caught RegistryException is passed to handleRegistryException and
 * not rethrown.
 */
package atg.ui.reporting;

import atg.core.util.ArraySorter;
import atg.core.util.SortOrder;
import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetConstants;
import atg.reporting.dataset.DatasetDescriptor;
import atg.reporting.dataset.DatasetMapping;
import atg.reporting.dataset.Mapper;
import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.service.registry.SimpleDOMDescriptor;
import atg.service.registry.secure.RegistrySecurityException;
import atg.ui.common.DevApp;
import atg.ui.common.DevDefaultListModel;
import atg.ui.common.DevList;
import atg.ui.common.DevOptionPane;
import atg.ui.common.HelpAction;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.RegistryClient;
import atg.ui.hub.task.AbstractTask;
import atg.ui.hub.task.TaskInitializationException;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryNode;
import atg.ui.security.acl.ACLAlert;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The datasets task GUI object
 */
public class DatasetTask 
  extends AbstractTask
  implements DatasetConstants
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetTask.java#2 $$Change: 651448 $";

  /**
   * Registry roots for dataset and mapper items; both are listed from "/" and written by ID under
   * these roots.
   */
  static final String DATASET_REGISTRY = "/atg/registry/Datasets";
  static final String MAPPER_REGISTRY = "/atg/registry/Mappers";
  /**
   * Appended to every generated ID, including the IDs of new mappers in the mapper registry.
   */
  static final String DATASET_EXT = ".xml";
  /**
   * Limit on the generated ID before the suffix, counting the leading slash but not the number or
   * ".xml".
   */
  static final int MAX_ID_LENGTH = 18;

  XclContext mContext = null;
  DatasetMainInfoDisplay mDatasetInfoDisplay = null;
  /**
   * Set by refreshMappers from populateMapperCombo, and used by createNewDataset when no mapper is
   * given.
   */
  Mapper mDefaultMapper = null;
  DevList mDatasetList = null;
  /**
   * Replaced by a new model on each refreshDatasets; NewDatasetDialog also reads it to check
   * display names.
   */
  DevDefaultListModel mDatasetListModel = null;
  RepositoryClient mRepositoryClient = null;


  /**
   * Creates a new DatasetTask.
   */
  public DatasetTask()
  {
    super(/* name */ "Datasets");
  }

  /** 
   * Sets up the dataset tool
   */
  public void init()
    throws TaskInitializationException
  {
  }

  /** 
   * Tears down the dataset tool
   */
  public void destroy()
  {
  }

  /**
   * Returns a swing component which is the body of this task.
   * The component should fill the available area.
   */
  public JComponent getComponent() 
  {
    // The UI is built only on the first call; later calls return the same root component.
    if (mContext == null)
    {
      mContext = new XclContext();
      // Registered before the template is built so that the built context can refer to this task.
      mContext.putElement("Task", this);
      
      Xuill.getTemplate("atg.ui.reporting.DatasetMainDisplayTemplate").buildContext(mContext);

      mDatasetList = (DevList) mContext.getElement("DatasetList");
      mDatasetList.addListSelectionListener(new DatasetSelectionListener());
      mDatasetInfoDisplay = (DatasetMainInfoDisplay) mContext.getElement("MainInfoDisplay");
      mDatasetInfoDisplay.setProjectModel(getProjectModel());
      // Kept hidden until the selection listener loads a dataset into it.
      mDatasetInfoDisplay.setVisible(false);
      mRepositoryClient =  (RepositoryClient) getProjectModel().getTool("repositoryClient");
      // Runs last because refresh needs both the list and the info display looked up above.
      refresh();
    }
    return (JComponent) mContext.getElement("Root");
  }
  
  /**
   * Notification that the task is shutting down
   * @return true if shutdown can continue, false to abort it
   */
  public boolean shutdown()
  {
    // Before getComponent has run there is no display and so nothing to save.
    if (mDatasetInfoDisplay != null)
    {
      return doSaveDataset();
    }
    else
    {
      return true;
    }
  }

  /**
   * Returns an XclContext representing the menu definition for 
   * this task.  The component of the context should be an instance
   * of JMenuBar.
   */
  public XclContext getMenuDefinition()
  {
    // Null until getComponent has built the context.
    return mContext;
  }


  /**
   * Create a new dataset
   */
  public void doNewDataset()
  {
    // If the user cancels the save prompt, no dialog is opened.
    if (doSaveDataset())
    {
      JDialog dialog = new NewDatasetDialog(UIUtilities.getFrameAncestor(mDatasetInfoDisplay));
      dialog.pack();
      UIUtilities.positionDialog(dialog);
      dialog.show();
    }
  }

  /**
   * Returns false only when the user picks Cancel on the save prompt; callers treat that as
   * "abort", and return true otherwise, whether the edits were saved or dropped. Requires
   * getComponent to have run, since it reads the display.
   */
  public boolean doSaveDataset()
  {
    boolean isOkay = true;

    if (mDatasetInfoDisplay.isDirty()) 
    {
      Dataset dataset = mDatasetInfoDisplay.getSelectedDataset();
      Object[] name = { dataset.toString() };

      int result = 
         DevOptionPane.showConfirmDialog(
            DevApp.getMainFrame(),
            MessageFormat.format(ReportingResources.getString("datasetConfirmSave"), name),
            ReportingResources.getString("datasetSaveTitle"),
            DevOptionPane.YES_NO_CANCEL_OPTION,
            DevOptionPane.WARNING_MESSAGE);

      // Any answer other than Yes or Cancel, such as No or closing the prompt, drops the edits
      // without saving and still returns true.
      if (result == DevOptionPane.YES_OPTION)
      {
        save();
      }
      else if (result == DevOptionPane.CANCEL_OPTION)
      {
        isOkay = false;
      }
    }
    
    return isOkay;
  }


  public void save()
  {
    // The display must push its edits into the dataset before it is written.
    mDatasetInfoDisplay.prepareSelectedDatasetForSave();
    
    Dataset dataset = mDatasetInfoDisplay.getSelectedDataset();
    writeDataset(dataset);
    // Cleared even if the write failed, because writeDataset only reports registry errors.
    mDatasetInfoDisplay.setIsDirty(false);
  }

  public void doDeleteDataset()
  {
    // Paired with the finally block, so the early return on a registry error still ends the busy
    // state.
    UIUtilities.startBusyOperation(UIUtilities.getFrameAncestor(mDatasetList));

    try
    {
      Object object = mDatasetList.getSelectedValue();

      if (object != null && object instanceof DatasetDescriptor) 
      {
        // Get the dataset
        DatasetDescriptor descriptor = (DatasetDescriptor) object;

        Dataset dataset = null;
        try 
        {
          // The full dataset is loaded so the prompt and the error message can show its name.
          dataset = (Dataset) getProjectModel().getRegistryClient().
            getItem(DATASET_REGISTRY, descriptor.getID());
        }
        catch (RegistryException re)
        {
          handleRegistryException(re);
          return;
        }

        Object[] name = { dataset.toString() };

        // Prompt to be sure they want to delete
        int result = 
          DevOptionPane.showConfirmDialog(
            DevApp.getMainFrame(),
            MessageFormat.format(ReportingResources.getString("datasetConfirmDelete"), 
                                 name),
            ReportingResources.getString("datasetDeletionTitle"),
            DevOptionPane.YES_NO_OPTION,
            DevOptionPane.WARNING_MESSAGE);

        // Yes
        if (result == DevOptionPane.YES_OPTION) 
        {
          try
          {
            // When removeItem returns false, an error dialog is shown and the list is left as it
            // was.
            if (getProjectModel().getRegistryClient().removeItem(DATASET_REGISTRY, dataset.getID()))
            {
              int index = mDatasetList.getSelectedIndex();
              mDatasetListModel.removeElement(descriptor);
              // Moves the selection up one row, but never below row 0: deleting row 3 selects row
              // 2, deleting row 1 or row 0 selects row 0.
              mDatasetList.setSelectedIndex(index > 1 ? index - 1 : 0);
            }
            else
            {
              DevOptionPane.showMessageDialog(
                UIUtilities.getFrameAncestor(mDatasetList),
                MessageFormat.format(ReportingResources.getString("datasetDeletionError"),
                                     name),
                ReportingResources.getString("datasetDeletionTitle"),
                DevOptionPane.ERROR_MESSAGE);
            }
          }
          catch (RegistryException re)
          {
            handleRegistryException(re);
          }
        }
        
      } //else no item selected
    }
    finally
    {
      UIUtilities.endBusyOperation(UIUtilities.getFrameAncestor(mDatasetList));
    }
  }

  public void doRenameDataset()
  {
    if (doSaveDataset())
    {
      Object object = mDatasetList.getSelectedValue();

      if (object != null && object instanceof DatasetDescriptor)
      {
        DatasetDescriptor descriptor = (DatasetDescriptor) object;
        Dataset dataset = null;
        
        try 
        {
          dataset = (Dataset) getProjectModel().getRegistryClient().
            getItem(DATASET_REGISTRY, descriptor.getID());
        }
        catch (RegistryException re)
        {
          handleRegistryException(re);
          return;
        }

        JDialog dialog = new NewDatasetDialog(UIUtilities.getFrameAncestor(mDatasetInfoDisplay),
          dataset);
        dialog.pack();
        UIUtilities.positionDialog(dialog);
        dialog.show();
      }
    }
  }


  public void doRefresh()
  {
    if (doSaveDataset())
    {
      UIUtilities.startBusyOperation(UIUtilities.getFrameAncestor(mDatasetList));
      
      try 
      {
        refresh();
      }
      finally
      {
        UIUtilities.endBusyOperation(UIUtilities.getFrameAncestor(mDatasetList));
      }
    }
  }

  /**
   * Mappers load first so the combo is filled before any dataset can be shown.
   */
  private void refresh()
  {
      refreshMappers();
      refreshDatasets();
      // Clearing both sides makes the next click differ from the display's descriptor, so the
      // listener loads it.
      mDatasetList.clearSelection();
      mDatasetInfoDisplay.setSelectedDescriptor(null);
  }

  void createNewDataset(String pName, String pDescription, Mapper pMapper)
  {
    // A null mapper means the user did not build one in NewGSAMapperDialog.
    if (pMapper == null)
      pMapper = mDefaultMapper;
      
    // Update the repository
    Dataset dataset = new Dataset
    (
      getUniqueRegistryID(pName, DATASET_REGISTRY),
      pName,
      pDescription,
      pMapper
    );
    writeDataset(dataset);

    // Update the UI
    DatasetDescriptor descriptor = null;
    // The descriptor is read back from the registry so the list holds the registry's object for
    // the new item.
    try 
    {
      descriptor = (DatasetDescriptor) getProjectModel().getRegistryClient().
        getDescriptor(DATASET_REGISTRY, dataset.getID());
    }
    catch (RegistryException re)
    {
      handleRegistryException(re);
    }
    
    if (descriptor != null)
    {
      mDatasetListModel.addElement(descriptor);
      // Selecting it fires DatasetSelectionListener, which shows the new dataset in the info
      // display.
      mDatasetList.setSelectedValue(descriptor, true); 
    }
  }
  
  
  Mapper createNewGSAViewMapper(RepositoryNode pNode, String pDescName)
  {
    // For a repository named "R" and descriptor "user" the name is "R user" and the ID becomes
    // "/ruser.xml", or "/ruser2.xml" if that is taken.
    String     name = pNode.getName() + " " + pDescName;
    String    path = getUniqueRegistryID(name, MAPPER_REGISTRY);
    SimpleDOMDescriptor desc = new SimpleDOMDescriptor(path, new HashMap());
    desc.setValue("display-name", name);
    Mapper    mapper = new Mapper(path, name);
    // The mapping refers to the repository's component path, which is also passed to writeMapper
    // as the context for putItem.
    String componentPath = mRepositoryClient.getRepositoryAbsolutePath(pNode.getName());
    DatasetMapping mapping = new DatasetMapping();
    mapping.setComponentName(componentPath);
    mapping.setItemDescriptorName(pDescName);
    mapping.setIsReferenced(true);
    
    Map data = new HashMap();
    // The accepting data holds a single "read-only" entry with an empty vector.
    data.put("read-only", new Vector());
    DatasetMapping[] mappings = new DatasetMapping[1];
    mappings[0] = mapping;
    mapper.setMappings(mappings);
    mapper.setAcceptingData(data);
    mapper.setDescriptor(desc);

    writeMapper(mapper, componentPath);
    
    try
    {
      // Reads the stored mapper back so callers get the registry's copy. If that read fails, the
      // error is reported, nothing is added to the list and null is returned.
      mapper = (Mapper)getProjectModel().getRegistryClient().getItem(MAPPER_REGISTRY, mapper.getPathID());
    }
    catch (RegistryException e)
    {
      handleRegistryException(e);
      mapper = null;
    }
    
    if (mapper != null)
      mDatasetInfoDisplay.addMapperToFullMapperList(mapper);
    return mapper;
  }


  /**
   * Registry errors are reported through handleRegistryException and not passed to the caller.
   */
  private void    writeDataset(Dataset pDataset)
  {
    try
    {
      getProjectModel().getRegistryClient().putItem(DATASET_REGISTRY, pDataset.getID(), pDataset);
    }
    catch (RegistryException re)
    {
      handleRegistryException(re);
    }
  }
  
  
  /**
   * Like writeDataset, but passes pContext through to putItem as its extra argument.
   */
  private void    writeMapper(Mapper pMapper, Object pContext)
  {
    try
    {
      getProjectModel().getRegistryClient().putItem(
          MAPPER_REGISTRY, 
          pMapper.getPathID(), 
          pMapper, 
          pContext);
    }
    catch (RegistryException re)
    {
      handleRegistryException(re);
    }
  }
  
  
  void renameDataset(Dataset pDataset, String pName, String pDescription)
  {
    // Rename in the repository

    // The dataset holds its own cached descriptor, which is a different object
    // than the descriptor shown in the UI, so every copy is updated.
    
    DatasetDescriptor desc = pDataset.getDescriptor();
    desc.setDatasetDisplayName(pName);
    desc.setDatasetDescription(pDescription);
    
    // The descriptor held by the info display is updated as well.
    desc = mDatasetInfoDisplay.getSelectedDescriptor();
    desc.setDatasetDisplayName(pName);
    desc.setDatasetDescription(pDescription);
    // After this, desc is the selected dataset's descriptor, which is the one put back into the
    // list below.
    desc = mDatasetInfoDisplay.getSelectedDataset().getDescriptor();
    desc.setDatasetDisplayName(pName);
    desc.setDatasetDescription(pDescription);

    writeDataset(pDataset);

    
    Object selection = mDatasetList.getSelectedValue();
    // Replaces the list entry at the selected row with the renamed descriptor so the list shows
    // the new name.
    mDatasetListModel.set(mDatasetListModel.indexOf(selection), desc);
    mDatasetInfoDisplay.updateInfoMessages();
  }

  private void refreshDatasets()
  {
    // The old model is dropped, so if the registry read fails the list is left empty.
    mDatasetListModel = new DevDefaultListModel();

    try
    {
      // Flushing first makes the listing reflect the registry instead of earlier cached entries.
      getProjectModel().getRegistryClient().flush(DATASET_REGISTRY);
      Descriptor[] array = getProjectModel().getRegistryClient().getDescriptors(DATASET_REGISTRY, "/");
      DatasetDescriptor[] dsDescs = new DatasetDescriptor[array.length];
      System.arraycopy(array, 0, dsDescs, 0, array.length);

      // Sorted by the descriptors' own compareTo order.
      Object[] sorted = ArraySorter.sort(array, new SortOrder()
      {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetTask.java#2 $$Change: 651448 $";
      
        public int order(Object pObject1, Object pObject2)
        {
          return ((Comparable)pObject1).compareTo(pObject2);
        }
      });
      
      mDatasetListModel.add(sorted);
    }
    catch (RegistryException re)
    {
      handleRegistryException(re);
    }

    mDatasetList.setModel(mDatasetListModel);
    // A reload discards any unsaved state in the display.
    mDatasetInfoDisplay.setIsDirty(false);
  }

 
  /**
   * The whole read-and-sort runs under the task's lock.
   */
  private synchronized void refreshMappers()
  {
    try 
    {
      Vector vmappers = new Vector();
      
      getProjectModel().getRegistryClient().flush(MAPPER_REGISTRY);
      Descriptor[] array = getProjectModel().getRegistryClient().getDescriptors(MAPPER_REGISTRY, "/");

      // Each mapper is loaded in full; an exception on any one aborts the loop, leaving the combo
      // and mDefaultMapper as they were.
      for (int i = 0; i < array.length; i++)
      {
      	Mapper mapper = (Mapper)getProjectModel().getRegistryClient().getItem(
                      MAPPER_REGISTRY, array[i].getID());
      	if (mapper != null)
        {
        	// The path ID comes from the registry descriptor; createNewGSAViewMapper and
        	// writeMapper use the same path ID to address a mapper.
        	mapper.setPathID(array[i].getID());
        	vmappers.addElement(mapper);
        }
      }
      
      Mapper[] mappers = new Mapper[vmappers.size()];
      vmappers.copyInto(mappers);
      
      Object[] sorted = ArraySorter.sort(mappers, new SortOrder()
      {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetTask.java#2 $$Change: 651448 $";
      
        public int order(Object pObject1, Object pObject2)
        {
          return ((Comparable)pObject1).compareTo(pObject2);
        }
      });
      
      // populateMapperCombo fills the display's combo and returns the mapper used as the default
      // for new datasets.
      mDefaultMapper = mDatasetInfoDisplay.populateMapperCombo((Mapper[])sorted);
    }
    catch (RegistryException re)
    {
      handleRegistryException(re);
    }
  }

  
  /**
   * Builds "/" plus the lowercased letters and digits of pName, truncates, drops trailing digits,
   * then adds the first free numeric suffix and ".xml". "My Report 7" gives "/myreport7", then
   * "/myreport", then "/myreport.xml" if free. Returns null on a registry error.
   */
  private String getUniqueRegistryID(String pName, String pRegistry)
  {
    String temp = pName.trim();
    String newID = "/";
    for (int i = 0; i < temp.length(); i++)
    {
      if (Character.isLetterOrDigit(temp.charAt(i)))
      {
        newID += (Character.toLowerCase(temp.charAt(i)));
      }
    }

    // "Quarterly Revenue Summary" gives "/quarterlyrevenuesummary" (24 characters), cut to
    // "/quarterlyrevenues" (18).
    if (newID.length() > MAX_ID_LENGTH)
    {
      newID = newID.substring(0, MAX_ID_LENGTH);
    }
    
    // Suffixes start at 2, so the second item with a base name gets "2"; trailing digits are
    // stripped first so a suffix is never appended to digits left over from the name.
    int         suffix = 2;

    // Remove trailing digits
    while (newID.length() > 1 && Character.isDigit(newID.charAt(newID.length() - 1)))
    {
      newID = newID.substring(0, newID.length() - 1);
    }

    // A name with no letters, or only digits, leaves just "/" and falls back to "/item".
    if (newID.length() == 1)
    {
      newID = "/item";
    }
    
    try 
    {
      // Check for uniqueness
      RegistryClient registryClient = getProjectModel().getRegistryClient();
      
      // An ID is free when the registry has no descriptor under it.
      if (registryClient.getDescriptor(pRegistry, newID + DATASET_EXT) == null)
      {
        return newID + DATASET_EXT;
      }
      else
      {
        // Tries 2, 3, 4 and so on: with "/myreport.xml" and "/myreport2.xml" taken, this returns
        // "/myreport3.xml".
        while (registryClient.getDescriptor(pRegistry, newID + suffix + DATASET_EXT) != null)
        {
          suffix++;
        }

        return newID + suffix + DATASET_EXT;
      }
    }
    catch (RegistryException re)
    {
      handleRegistryException(re);
      return null;
    }
  }

  private void handleRegistryException(RegistryException pException)
  {
    // Security failures get the ACL alert; other registry errors are only printed.
    if (pException instanceof RegistrySecurityException)
    {
      ACLAlert.securityViolation(pException);
    }
    else
    {
      pException.printStackTrace();
    }
  }

  /**
   * Invoked when a new dataset is selected from the dataset list
   */
  class DatasetSelectionListener implements ListSelectionListener
  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetTask.java#2 $$Change: 651448 $";

    public void valueChanged(ListSelectionEvent e)
    {
      // Ignores events sent while the selection is still being dragged or changed.
      if (!e.getValueIsAdjusting())
      {
        Object selection = mDatasetList.getSelectedValue();
        if ((selection != null) &&
            (selection instanceof DatasetDescriptor) &&
            // Don't run this every time the list is refreshed, or every time
            // the save button is pressed: only when the selection has changed
            (((DatasetDescriptor) selection) != mDatasetInfoDisplay.getSelectedDescriptor()))
        {
          // Loads the new selection only if unsaved edits were saved or dropped.
          if (doSaveDataset())
          {
            mDatasetInfoDisplay.setVisible(true);
            mDatasetInfoDisplay.setSelectedDescriptor((DatasetDescriptor) selection);
            // Re-selecting fires this listener again, but the descriptor is now the same object as
            // the display's, so the identity test stops a loop.
            mDatasetList.setSelectedValue(mDatasetInfoDisplay.getSelectedDescriptor(), true);
          }
          else
          {
            // On cancel the list goes back to the dataset still in the display.
            mDatasetList.setSelectedValue(mDatasetInfoDisplay.getSelectedDescriptor(), true);
          }
        }
      }
    } 
  }

  //================================================================

  public class NewDatasetDialog 
    extends JDialog
  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetTask.java#2 $$Change: 651448 $";


    /**
     * Null when creating a new dataset; the dataset being renamed otherwise.
     */
    Dataset mDataset = null;
    JTextField mName;
    JTextArea mDescription;
    JCheckBox mReadOnlyCheckBox;

    NewDatasetDialog(Frame pFrame)
    {
      this(pFrame, null);
    }

    NewDatasetDialog(Frame pFrame, Dataset pDataset)
    {
      super(pFrame);

      mDataset = pDataset;

      XclContext context = Xuill.getTemplate(
        "atg.ui.reporting.NewDatasetDialogTemplate").createContext();
      context.putElement("Dialog", this);

      mName = (JTextField)context.getElement("DatasetName");
      mDescription = (JTextArea)context.getElement("DatasetDescription");

      // enable line wrapping in the description
      mDescription.setWrapStyleWord(true);
      mDescription.setLineWrap(true);

      mReadOnlyCheckBox =  (JCheckBox) context.getElement("readOnlyCheckbox");

      JComponent dialogPanel = (JComponent)
        context.getElement("DialogPanel");
      getContentPane().add(dialogPanel);

      HelpAction help = (HelpAction)context.getElement("Help");

      // Create mode prefills a unique default name; rename mode prefills the current name and
      // description.
      if (mDataset == null)
      {
        mName.setText(getUniqueName(context.getResourceString("NewDatasetDefaultName")));
        setTitle(ReportingResources.getString("datasetCreateTitle"));
        help.setHelpID("newDatasetHelpID", dialogPanel);
      }
      else
      {
        // The read-only option only applies when creating, so it is hidden for rename.
        mReadOnlyCheckBox.setVisible(false);
        mName.setText(mDataset.getDisplayName());
        mDescription.setText(mDataset.getDescription());
        setTitle(ReportingResources.getString("datasetRenameTitle"));
        help.setHelpID("renameDatasetHelpID", dialogPanel);
      }
    }

    /**
     * Appends " 1", " 2" and so on until the name is unused: if "D" and "D 1" are taken, returns
     * "D 2".
     */
    private String getUniqueName(String pDefault)
    {
      String uniqueName = pDefault;
      int count = 1;

      while (!isUniqueDisplayName(uniqueName))
      {
        uniqueName = pDefault + " " + count;
        count++;
      }
      return uniqueName;
    }

    /**
     * Compares against the toString of each list entry; when renaming, the dataset's own current
     * name counts as unique.
     */
    public boolean isUniqueDisplayName(String pName)
    {
      // Renaming same as before?  Don't test against itself
      if (mDataset != null && pName.equals(mDataset.toString()))
      {
        return true;
      }

      Enumeration list = mDatasetListModel.elements();
      while (list.hasMoreElements())
      {
        if (pName.equals(list.nextElement().toString()))
        {
          return false;
        }
      }
      return true;
    }

    public void ok()
    {
      // Surrounding spaces are trimmed before the uniqueness check and before the name is stored.
      String displayName = mName.getText().trim();

      if (isUniqueDisplayName(displayName))
      {
        if (mDataset != null)
        {
          // Rename an existing dataset
          dispose();
          // The dialog is closed before the rename updates the list and display.
          renameDataset(mDataset, displayName, mDescription.getText());
        } 
        else 
        {
          // Create a new dataset
          boolean isOk     = true;
          Mapper  mapper   = null;

          // Should we avoid creating the dataset if the repository is not found?
          if (mReadOnlyCheckBox.isSelected())
          {
            // This dialog is hidden while the modal mapper dialog runs; show blocks until that
            // dialog hides itself.
            isOk = false;
            hide();
            NewGSAMapperDialog gsaDialog = new NewGSAMapperDialog(DevApp.getMainFrame());
            gsaDialog.pack();
            UIUtilities.positionDialog(gsaDialog);
            gsaDialog.show();
            // isOk is true only when a mapper was created and read back.
            isOk   = gsaDialog.isOk();
            mapper = gsaDialog.getMapper();
            gsaDialog.dispose();
          }
          
          // When mapper creation was cancelled or failed, no dataset is created and the dialog
          // just closes.
          if (isOk)
            createNewDataset(displayName, mDescription.getText(), mapper);

          dispose();
        }
      }
      else // Duplicate name
      {
        Object[] name = { displayName };
        DevOptionPane.showMessageDialog(DevApp.getMainFrame(),
          MessageFormat.format(ReportingResources.getString("datasetDuplicateNameError"),
            name),
          ReportingResources.getString("datasetDuplicateNameTitle"),
          DevOptionPane.ERROR_MESSAGE);
      }
    }

    public void cancel()
    {
      dispose();
    }
  }

  public class NewGSAMapperDialog
    extends JDialog
  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetTask.java#2 $$Change: 651448 $";

    JComboBox mRepositories;
    JComboBox mItemDescriptors;
    Map       mDescriptorMap = new HashMap();
    boolean   mIsOk = false;
    Mapper    mMapper = null;
    
    NewGSAMapperDialog(Frame pFrame)
    {
      // Modal, so show in NewDatasetDialog.ok waits until ok or cancel hides this dialog.
      super(pFrame, true);
      XclContext context = Xuill.getTemplate(
        "atg.ui.reporting.NewDatasetDialogTemplate").createContext();
      context.putElement("Dialog", this);

      mRepositories = (JComboBox)context.getElement("RepositoryComboBox");
      mItemDescriptors = (JComboBox)context.getElement("ItemDescriptorComboBox");
      mRepositories.addActionListener(new GSAPopupActionListener());

      JComponent dialogPanel = (JComponent)
        context.getElement("MapperDialogPanel");
      getContentPane().add(dialogPanel);

      setTitle(ReportingResources.getString("mapperCreateTitle"));
      
      // These entries are removed when setItemDescriptors fills the combo for a selected
      // repository.
      mItemDescriptors.addItem("foo ");
      mItemDescriptors.addItem("bar ");
      
      RepositoryNode[] repos = mRepositoryClient.listRepositories();
      
      for (int i = 0; i < repos.length; i++)
      {
        // Only GSA repositories are offered.
        if (repos[i].isGSARepository())
          mRepositories.addItem(repos[i]);
      }
    }
    
  
    /**
    * Called when a user selects a new repository (path) from RepositoryComboBox
    */
    
    public void repositorySelect()
    {
      RepositoryNode node = (RepositoryNode)mRepositories.getSelectedItem();
      setItemDescriptors(node);
    }
    
  
  
    /**
    * Fills the item descriptor combo box for the given repository.
    */
  
    private void setItemDescriptors(RepositoryNode pNode)
    {
      String[] desc = null;
      // Descriptor names are cached by repository name so each repository is queried once per
      // dialog.
      desc = (String[])mDescriptorMap.get(pNode.getName());
  
      if (desc == null)
      {
        desc = mRepositoryClient.getRepositoryItemDescriptorNames(pNode.getName());
        mDescriptorMap.put(pNode.getName(), desc);
      }
  
      // The old entries are cleared so only the chosen repository's descriptors remain.
      mItemDescriptors.removeAllItems();
  
      for (int i = 0; i < desc.length; i++)
      {
        mItemDescriptors.addItem(desc[i]);
      }
    }
    

    public boolean isOk()
    {
      return mIsOk;
    }
    
    public Mapper getMapper()
    {
      return mMapper;
    }
    
    public void ok()
    {
      RepositoryNode node = (RepositoryNode)mRepositories.getSelectedItem();
      String descriptor = (String)mItemDescriptors.getSelectedItem();
      // With no repository selected the dialog stays open and no mapper is created.
      if (node == null)
        return;
      
      mMapper = createNewGSAViewMapper(node, descriptor);
      // createNewGSAViewMapper returns null when the stored mapper cannot be read back.
      mIsOk = (mMapper != null);
      hide();  
    }

    public void cancel()
    {
      hide();
      // Hiding returns control to the waiting NewDatasetDialog, which then reads isOk as false.
      mIsOk = false;
    }

    //================================================================

    class GSAPopupActionListener implements ActionListener
      {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetTask.java#2 $$Change: 651448 $";

        public void actionPerformed(ActionEvent e)
        {
          // Each repository combo action reloads the item descriptor list.
          repositorySelect();
        }
      }}

}
