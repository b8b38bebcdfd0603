package atg.workflow;

/**
 * An Outcome describes a preset selection the user gets when they are
 * performing a task.  Each outcome has a name, outcome element id, and an
 * optional form URI that handles performing the task with this outcome.
 */
public class OutcomeDescriptor
  extends ElementDescriptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/OutcomeDescriptor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  TaskDescriptor mTask;
  /**
   * This id alone drives hashCode, and together with the task it drives equals.
   */
  String mOutcomeElementId;
  /**
   * Stays null unless setFormURI is called, because no constructor takes it.
   */
  String mFormURI;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs an OutcomeDescriptor.  The OutcomeElementId is the id of the
   * transition arc in the process definition.
   *
   * @param pTask the TaskDescriptor containing this outcome
   * @param pOutcomeElementId the element id of this outcome's transition arc
   * @param pName the name of this element
   */
  public OutcomeDescriptor(TaskDescriptor pTask,
                           String pOutcomeElementId,
                           String pName)
  {
    super(pName);
    mTask = pTask;
    mOutcomeElementId = pOutcomeElementId;
  }

  //-------------------------------------
  // property: Task
  //-------------------------------------

  /**
   * Gets the TaskDescriptor for this outcome.
   * @beaninfo description: The TaskDescriptor for this outcome
   */
  public TaskDescriptor getTask() {
    return mTask;
  }

  //-------------------------------------
  // property: OutcomeElementId
  //-------------------------------------

  /**
   * Gets the element id for the outcome transition arc in the process
   * definition.
   * @beaninfo description: The element id the outcome transition arc
   */
  public String getOutcomeElementId() {
    return mOutcomeElementId;
  }

  /**
   * Sets the OutcomeElementId property
   * @see #getOutcomeElementId
   */
  public void setOutcomeElementId(String pOutcomeElementId) {
    // If the id changes after the outcome has been added to a task, the task's by-id map and any
    // hash-based collection still hold it under the old id.
    mOutcomeElementId = pOutcomeElementId;
  }

  //-------------------------------------
  // property: FormURI
  //-------------------------------------

  /**
   * Gets the form URI to use for handling this outcome.
   * @beaninfo description: The form URI to use for handling this outcome
   */
  public String getFormURI() {
    return mFormURI;
  }

  /**
   * Sets the FormURI property.
   * @see #getFormURI
   */
  public void setFormURI(String pFormURI) {
    mFormURI = pFormURI;
  }

  //-------------------------------------
  // overloaded java.lang.Object
  //-------------------------------------

  /**
   * Tests two outcomes for equality.  Two outcomes are equal if their
   * parent tasks are equal and their outcome element ids are equal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof OutcomeDescriptor))
      return false;

    OutcomeDescriptor od = (OutcomeDescriptor)o;

    // This side's element id and task must be non-null, or a NullPointerException is thrown. The
    // task comparison uses TaskDescriptor.equals, which also compares workflows.
    return mOutcomeElementId.equals(od.mOutcomeElementId)
      &&   mTask.equals(od.mTask);
  }

  /**
   * Returns the hash code of the OutcomeElementId field.
   */
  public int hashCode() {
    // Equal outcomes share an element id, so this agrees with equals. Outcomes of different tasks
    // that share an id hash alike but stay unequal.
    return mOutcomeElementId.hashCode();
  }

  /**
   * Returns a debugging view of this outcome descriptor.
   */
  public String toString() {
    return new StringBuffer()
      .append("[OutcomeDescriptor: ")   .append(getOutcomeElementId())
      .append(", name=")                .append(getName())
      .append(", formURI=")             .append(getFormURI())
      .append(']')
      .toString();
  }
}
