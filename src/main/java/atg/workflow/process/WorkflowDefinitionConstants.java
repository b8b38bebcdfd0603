package atg.workflow.process;

/**
 * <p>
 * WorkflowDefinitionConstants is an interface that defines attributes and
 * element types within the workflow definition namespace.
 */
public interface WorkflowDefinitionConstants {
  /**
   * Version info.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/WorkflowDefinitionConstants.java#2 $$Change: 651448 $";

  /**
   * An <code>elementType</code> attribute is associated with a workflow extension element.
   * The legal values for the <code>elementType</code> attribute are <code>startWorkflow</code>, <code>task</code>, <code>outcome</code> and
   * <code>declareAsset</code>.
   */
  public static String ELEMENT_TYPE_ATTR = "atg.workflow.elementType";

  /**
   * The <code>name</code> attribute is associated with workflow extensions
   * of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String NAME_ATTR = "atg.workflow.name";

  /**
   * The <code>acl</code> attribute is associated with workflow extensions
   * of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String ACCESS_CONTROL_LIST_ATTR = "atg.workflow.acl";

  /**
   * The <code>formURI</code> attribute is associated with workflow extensions
   * of type <code>task</code>.
   *
   */
  public static String FORM_URI_ATTR = "atg.workflow.formURI";

  /**
   * The <code>priority</code> attribute is associated with workflow extensions
   * of type <code>task</code>.
   *
   */
  public static String PRIORITY_ATTR = "atg.workflow.priority";

  /**
   * The <code>assignable</code> attribute is associated with workflow extensions
   * of type <code>task</code>.
   *
   */
  public static String ASSIGNABLE_ATTR = "atg.workflow.assignable";

  /**
   * The <code>displayName</code> attribute is associated with the
   * <code>outcome</code> elementType.
   *
   */
  public static String DISPLAY_NAME_ATTR = "atg.workflow.displayName";

  /**
   * The <code>description</code> attribute is associated with workflow extensions
   * of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String DESCRIPTION_ATTR = "atg.workflow.description";

  /**
   * The <code>assetRepositoryPath</code> attribute is associated with workflow
   * extensions of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String ASSET_REPOSITORY_PATH_ATTR = "atg.workflow.assetRepositoryPath";

  /**
   * The <code>assetItemType</code> attribute is associated with workflow
   * extensions of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String ASSET_ITEM_TYPE_ATTR = "atg.workflow.assetItemType";

  /**
   * The <code>assetVFSPath</code> attribute is associated with workflow
   * extensions of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String ASSET_VFS_PATH_ATTR = "atg.workflow.assetVFSPath";

  /**
   * The <code>assetFileType</code> attribute is associated with workflow
   * extensions of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String ASSET_FILE_TYPE_ATTR = "atg.workflow.assetFileType";

  /**
   * The <code>assetRequired</code> attribute is associated with workflow
   * extensions of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String ASSET_REQUIRED_ATTR = "atg.workflow.assetRequired";

  /**
   * The <code>taskSubject</code> attribute is associated with workflow
   * extensions of type <code>task</code> or <code>assetParameter</code>.
   *
   */
  public static String TASK_SUBJECT_ATTR = "atg.workflow.taskSubject";

  /**
   * The <code>startWorkflow</code> elementType.
   *
   */
  public static String START_WORKFLOW_TYPE = "startWorkflow";

  /**
   * The <code>task</code> elementType.
   *
   */
  public static String TASK_TYPE = "task";

  /**
   * The <code>outcome</code> elementType.
   *
   */
  public static String OUTCOME_TYPE = "outcome";

  /**
   * The <code>declareAsset</code> elementType.
   *
   */
  public static String DECLARE_ASSET_TYPE = "declareAsset";
}
