/*
 * Registry browser for processes. It sends create and copy requests to a ProcessTask, and after a
 * removal or rename it asks the task to update the process at each affected path. Update failures
 * are printed and never change the value returned. The delete confirmation text is swapped for a
 * different resource key when the selected process is read-only.
 */
package atg.ui.process.task;

import atg.process.ProcessException;
import atg.process.registry.ProcessTreeObject;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.registry.explorer.RegistryExplorerBrowser;

//---------------------------------------------------------------------

public class ProcessBrowser
     extends RegistryExplorerBrowser
{  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/task/ProcessBrowser.java#2 $$Change: 651448 $";
  
  private ProcessTask mTask;
    
  public ProcessBrowser( String pRegistryName, ProcessTask pTask ) {
    super( pRegistryName );

    mTask = pTask;

    // Adds a process-specific resource bundle to the inherited resources, so later
    // getResourceString lookups can see its keys.
    getResources().insertBundle( "atg.ui.process.task.ProcessBrowserResources" );
  }

  
  // RegistryExplorerBrowser methods

  protected RegistryTreeObject createItem( String pName ) {
    return(mTask.createProcess(pName));
  }
  
  public boolean copyItem( String pSrcPathname, String pDestPathname ) {
    return( mTask.duplicateProcess( pSrcPathname, pDestPathname ) );
  }
  
  /**
   * Returns true even when the update throws, because the exception is printed and not passed on.
   */
  protected boolean itemRemoved( String pPath ) {
    try {
      mTask.updateProcess(pPath);
    } catch (ProcessException e) {
      e.printStackTrace();
    }
    return( true );
  }
  
  /**
   * Both paths are updated. A failed update of one path does not skip the other.
   */
  protected boolean itemRenamed( String pOldPath, String pNewPath ) {
    try {
      mTask.updateProcess(pOldPath);
    } catch (ProcessException e) {
      e.printStackTrace();
    }
    try {
      mTask.updateProcess(pNewPath);
    } catch (ProcessException e) {
      e.printStackTrace();
    }
    return( true );
  }

  @Override
  public boolean removeItem(String pPathname) {
    // The task update runs only if the base class reports the removal succeeded; the returned
    // value is the base result.
    boolean removed = super.removeItem(pPathname);
    if(removed) {
      try {
        mTask.updateProcess(pPathname);
      } catch (ProcessException e) {
        e.printStackTrace();
      }
    }
    return removed;
  }

  @Override
  public boolean renameItem(String pSrcPathname, String pDestPathname) {
    // As in itemRenamed, a failed update of the old path does not skip the new one. The result reflects
    // only the rename itself.
    boolean renamed = super.renameItem(pSrcPathname, pDestPathname);
    if(renamed) {
      try {
        mTask.updateProcess(pSrcPathname);
      } catch (ProcessException e) {
        e.printStackTrace();
      }
      try {
        mTask.updateProcess(pDestPathname);
      } catch (ProcessException e) {
        e.printStackTrace();
      }
    }
    return renamed;
  }

  @Override
  public String getResourceString(String pResourceKey) {
    // For example, with the key itemConfirmDelete and a read-only row selected, the lookup uses
    // processDeleteReadOnly instead; with no selection, or a writable row, the key is unchanged.
    if (pResourceKey.equals( "itemConfirmDelete" )) {
      // The cast assumes every selected row in this explorer is a ProcessTreeObject.
      ProcessTreeObject item = (ProcessTreeObject)
        getExplorer().getTable().getSelectedRegistryTreeObject();
      if ((item != null) && item.isReadonly()) {
        pResourceKey = "processDeleteReadOnly";
      }
    }
    return super.getResourceString(pResourceKey);
  }
  
  public final ProcessTask getProcessTask() {
    return mTask;
  }
}
