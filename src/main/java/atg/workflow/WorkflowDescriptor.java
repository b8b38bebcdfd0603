package atg.workflow;

import atg.security.AccessControlList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  Application defined descriptor for a workflow segment.
 *  It is the application's responsibility to fill in the
 *  task descriptors.
 */
public class WorkflowDescriptor
  extends ElementDescriptor
{

  /**
   *  Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowDescriptor.java#2 $$Change: 651448 $";

  String mProcessName;
  String mSegmentName;
  String mFormURI;
  AccessControlList mAcl;
  List mTasks = new ArrayList();
  Map mTasksById = new HashMap();
  Map mTasksByName = new HashMap();
  List mAssets = null;
  Map mAssetsByName = null;

  /**
   *  Construct an application defined process descriptor.
   */
  public WorkflowDescriptor(String pProcessName, String pSegmentName)
  {
    // The element name joins the process and segment names with a slash. For example, process
    // "approve" and segment "main" give "approve/main". The setters below change the fields but
    // not this name.
    super(pProcessName + '/' + pSegmentName);
    mProcessName = pProcessName;
    mSegmentName = pSegmentName;
  }

  /**
   *  Returns the name of the process that this descriptor describes.
   */
  public String getProcessName()
  {
    return mProcessName;
  }


  /**
   *  Set the name of the process for this descriptor.
   *
   *  @param pProcessName The name of the process this descriptor describes
   */
  public void setProcessName(String pProcessName)
  {
    mProcessName = pProcessName;
  } // setProcessName()


  /**
   *  Returns the name of the segment (from the process definition)
   *  for this process descriptor.
   */
  public String getSegmentName()
  {
    return mSegmentName;
  }


  /**
   *  Set the name of the workflow segment (from the process definition).
   *
   *  @param pSegmentName The name of the workflow segment in the process
   */
  public void setSegmentName(String pSegmentName)
  {
    mSegmentName = pSegmentName;
  } // setSegmentName()


  /**
   *  Return the form URI
   *
   *  @return The form URI
   */
  public String getFormURI ()
  {
    return mFormURI;
  } // getFormURI()


  /**
   *  Set the form URI
   *
   *  @param pFormURI The form URI
   */
  public void setFormURI (String pFormURI)
  {
    mFormURI = pFormURI;
  } // setFormURI()


  /**
   *  Returns the access control list for this descriptor.
   */
  public AccessControlList getAccessControlList()
  {
    return mAcl;
  }


  /**
   *  Set the access control list for this process descriptor.
   *
   *  @param pAcl The access control list
   */
  public void setAccessControlList(AccessControlList pAcl)
  {
    mAcl = pAcl;
  } // setAccessControlList()


  /**
   *  Add a task descriptor to this process descriptor.  Note that
   *  this adds both a task to the workflow presentation as well as
   *  the task's outcomes (which each represent a possible transition
   *  between tasks in the process).
   *
   *  @param pTask The task descriptor to add
   */
  public void addTask(TaskDescriptor pTask)
  {
    // The ordinal is the list size before the add, so tasks are numbered 0, 1, 2 in the order they
    // were added.
    pTask.setPresentationOrdinal(mTasks.size());

    mTasks.add(pTask);

    // Task ids and outcome ids share one map. An outcome id that equals an earlier task or outcome
    // id replaces that entry.
    mTasksById.put(pTask.getTaskElementId(), pTask);

    Collection outcomes = pTask.getOutcomes();
    Iterator o = outcomes.iterator();
    while (o.hasNext())
    {
      OutcomeDescriptor od = (OutcomeDescriptor)o.next();
      // Every outcome id resolves to its owning task, so getTaskByElementId finds the task from
      // either kind of id.
      mTasksById.put(od.getOutcomeElementId(), pTask);
    } // for (each outcome of this task)

    // A second task with the same name replaces the first here, but both stay in mTasks.
    mTasksByName.put(pTask.getName(), pTask);
  } // addTask()


  /**
   *  Add a task element id to this process descriptor that maps to the
   *  given task descriptor.  This extra id isn't in the task descriptor,
   *  so it needs to be registered explicitly, rather than by addTask().
   *
   *  @param pTask The task descriptor to map the id for
   *  @param pId The task element id for the task in the workflow
   */
  protected void addTaskElementId(TaskDescriptor pTask, String pId)
  {
    mTasksById.put(pId, pTask);
  } // addTaskElementId()


  /**
   *  Return the tasks defined for this workflow.
   */
  public List getTasks()
  {
    // This is a read-only view, not a copy. Tasks added later show up in it.
    return Collections.unmodifiableList(mTasks);
  } // getTasks()


  /**
   *  Return the task identified by a given element ID.  Note that the element id
   *  may be for the task itself or for any one of the task's outcomes.
   *
   *  @param pTaskElementId The task element ID in the workflow definition
   */
  public TaskDescriptor getTaskByElementId(String pTaskElementId)
  {
    return (TaskDescriptor)mTasksById.get(pTaskElementId);
  }


  /**
   *  Return the task identified by a given name.
   *
   *  @param pName The task name
   */
  public TaskDescriptor getTaskByName(String pName)
  {
    return (TaskDescriptor)mTasksByName.get(pName);
  }


  /**
   *  Adds an asset definition for this workflow.  An asset
   *  represents an item for which there is an expectation that
   *  changes should be visible to other tasks on a publish.
   *
   *  @param pAsset The asset to add, must have unique logical
   *    asset name for this workflow definition.
   */
  public void addAsset(AssetDescriptor pAsset)
  {
    // Both asset collections are created together and only here. This keeps mAssetsByName non-null
    // whenever mAssets is non-null.
    if (mAssets == null)
    {
      mAssets = new ArrayList();
      mAssetsByName = new HashMap();
    }
    mAssets.add(pAsset);
    // A repeated logical name replaces the earlier entry in the map, while both descriptors remain
    // in the list.
    mAssetsByName.put(pAsset.getName(), pAsset);
  } // addAsset()


  /**
   *  Returns a list of all assets defined for this
   *  workflow.
   */
  public List getAssets()
  {
    // The shared empty list is immutable, like the view returned below.
    if (mAssets == null)
      return Collections.EMPTY_LIST;

    return Collections.unmodifiableList(mAssets);
  } // getAssets()


  /**
   *  Look up the asset descriptor for a given logical
   *  asset name.
   *
   *  @param pName The asset logical name
   */
  public AssetDescriptor getAssetByName(String pName)
  {
    if (mAssetsByName == null)
      return null;

    return (AssetDescriptor)mAssetsByName.get(pName);
  } // getAssetByName()


  /**
   *  Test two workflow descriptors for equality.  Two
   *  descriptors are equal if and only if their process and
   *  segment names are equal.
   *
   *  @param pOther The workflow descriptor to compare with this
   */
  public boolean equals(Object pOther)
  {
    if (!(pOther instanceof WorkflowDescriptor))
      return false;
    WorkflowDescriptor wd = (WorkflowDescriptor)pOther;
    // Both names on this descriptor must be non-null, or this throws NullPointerException.
    // Changing either name while the descriptor sits in a hashed collection strands it there.
    return mProcessName.equals(wd.mProcessName) &&
      mSegmentName.equals(wd.mSegmentName);
  } // equals()


  /**
   *  Returns a hash code for this descriptor.  This is
   *  consistent with equals().
   */
  public int hashCode()
  {
    // Swapping the process and segment names gives the same hash without equality. That is
    // allowed, because only equal objects need equal hashes.
    return mProcessName.hashCode() ^ mSegmentName.hashCode();
  }


  /**
   *  String representation of this object (for debugging purposes).
   */
  public String toString()
  {
    return "[WorkflowDescriptor: " +
      getProcessName() + '/' + getSegmentName() +
      ", formURI=" + getFormURI() +
      ", acl=" + (getAccessControlList() == null ? "null" : getAccessControlList().toString()) +
      ", tasks=" + getTasks() +
      ", assets=" + getAssets() +
      ']';
  } // toString()

} // WorkflowDescriptor
