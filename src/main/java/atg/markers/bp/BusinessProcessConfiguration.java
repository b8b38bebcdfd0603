package atg.markers.bp;

import atg.core.util.ResourceUtils;
import atg.markers.ConfigurableMarkerValidator;
import atg.markers.MarkerValidatorContainer;
import atg.nucleus.ServiceException;

/**
 *
 * This is the configuration of a business process and its permitted stages.
 *
 *
 *
 */
public abstract class BusinessProcessConfiguration
 extends ConfigurableMarkerValidator
 implements BusinessProcessConstants
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/BusinessProcessConfiguration.java#2 $$Change: 651448 $";

  /**
   * Defines if process must have at least one stage in valid set
   */
  @Override
  public boolean isNullValueValid() {
    // Always false, and no subclass shown overrides it, so a null marker value is never accepted
    // as a stage for any business process.
    return false;
  }

  protected String mBusinessProcessName;

  /**
   * Provides the name of the process
   * @beaninfo
   *   description: The name of this business process
   */
  public void setBusinessProcessName (String pBusinessProcessName)
  {
    mBusinessProcessName = pBusinessProcessName;
  }

  /**
   * @see setBusinessProcessName
   */
  public String getBusinessProcessName ()
  {
    return mBusinessProcessName;
  }
  
  /**
   * The array is stored and returned as the same reference, not a copy. Changing its elements
   * after configuration changes the permitted stages.
   */
  protected String[] mStageNames;

  /**
   * The possible set of marker values for a BusinessProcessMarker to obtain.
   *
   * @beaninfo
   *   description: This is a string list of the possible properties
   * this marked item is permitted to have.
   */
  public String[] getStageNames() {
    return mStageNames;
  }

  public void setStageNames(String[] pStageNames) {
    mStageNames = pStageNames;
  }
  
  /**
   * Provides possible value names.
   *
   * @see ConfigurableMarkerValidator#getPossibleValues
   */
  @Override
  public String[] getPossibleValues() {
    // The permitted values are exactly the configured stage names. This is null until stageNames
    // is set.
    return getStageNames();
  }

  /**
   * The mode is held as a plain string. Nothing in this class checks it against a fixed set of
   * modes.
   */
  protected String mDuplicationMode = "NO_DUPLICATES";

  /**
   * The behavior when trying to handle two business process markers of the
   * same name.
   * @beaninfo
   *   description: duplication mode for marker validators
   */
  public void setDuplicationMode(
    String pDuplicationMode)
  {
    mDuplicationMode = pDuplicationMode;
  }
  /**
   * @see setDuplicationMode
   */
  public String getDuplicationMode()
  {
    return mDuplicationMode;
  }

  protected String mMarkerPropertyName;

  /**
   * The name of the repository property which holds the marker instances for
   * the markable item
   *
   * @beaninfo
   *   description: the marker property name
   */
  public void setMarkerPropertyName(
    String pMarkerPropertyName)
  {
    mMarkerPropertyName = pMarkerPropertyName;
  }
  /**
   * @see setMarkerPropertyName
   */
  public String getMarkerPropertyName()
  {
    return mMarkerPropertyName;
  }
  
  protected String mMarkedItemType;

  /**
   * The name of the repository item type for the marked item to
   * which instances of this marker are attached
   *
   * @beaninfo
   *   description: the name of the markable item repository item type
   */
  public void setMarkedItemType(
    String pMarkedItemType)
  {
    mMarkedItemType = pMarkedItemType;
  }
  /**
   * @see setMarkedItemType
   */
  public String getMarkedItemType()
  {
    return mMarkedItemType;
  }
  
  protected String mMarkerItemType;

  /**
   * The name of the repository item type for the 
   * marker items managed by this marker manager
   *
   * @beaninfo
   *   description: the name of the marker repository item type
   */
  public void setMarkerItemType(
    String pMarkerItemType)
  {
    mMarkerItemType = pMarkerItemType;
  }
  /**
   * @see setMarkerItemType
   */
  public String getMarkerItemType()
  {
    return mMarkerItemType;
  }
  
  protected boolean mEnabled = true;

  /**
   * Whether this component does work
   *
   * @beaninfo
   *   description: the enabled state of this component
   */
  public void setEnabled(
    boolean pEnabled)
  {
    mEnabled = pEnabled;
  }
  /**
   * @see setEnabled
   */
  public boolean isEnabled()
  {
    return mEnabled;
  }

  protected boolean mGenerateEvents = false;

  /**
   * Whether this component generates events when markers are added
   *
   * @beaninfo
   *   description: whether to generate events
   */
  public void setGenerateEvents(
    boolean pGenerateEvents)
  {
    mGenerateEvents = pGenerateEvents;
  }
  /**
   * @see setGenerateEvents
   */
  public boolean isGenerateEvents()
  {
    return mGenerateEvents;
  }
  
  /**
   * The MarkerValidatorContainer of this ConfigurableMarkerValidator.
   *
   * @beaninfo
   *   description: The container of this marker validator
   */
  protected MarkerValidatorContainer mMarkerValidatorContainer;

  public void setMarkerValidatorContainer(
    MarkerValidatorContainer pMarkerValidatorContainer)
  {
    mMarkerValidatorContainer = pMarkerValidatorContainer;
  }
  /**
   * @see setMarkerValidatorContainer
   */
  public MarkerValidatorContainer getMarkerValidatorContainer()
  {
    return mMarkerValidatorContainer;
  }


  /**
   * Add self
   *
   */
  @Override
  public void doStartService ()
    throws atg.nucleus.ServiceException
  {
    // Validation runs before registration, so a misconfigured component fails to start and is
    // never added to the container.
    try {
      //--------------------------------
      // perform a configuration validation
      //--------------------------------
      validateConfiguration();
      //--------------------------------
      // add this validator to the container
      //--------------------------------
      MarkerValidatorContainer mvc = getMarkerValidatorContainer();
      String bpName = getBusinessProcessName();
      // This class's own validation already rejects a null name or container. The guard only
      // matters if an override of validateConfiguration skips those checks.
      if ((mvc != null) && (bpName != null)) {
        // The validator is registered under the business process name, which is its lookup key in
        // the container.
        mvc.addMarkerValidator (bpName, this);
      }
    }
    catch (BusinessProcessException exc) {
      // Any configuration error is rethrown as the ServiceException that the start contract
      // allows.
      throw new ServiceException (exc);
    }
  } // end method doStartService

  /**
   * Validates the configuration of this ConfigurableMarkerValidator.
   *
   * Verifies that the business process name is set.
   * Verifies that the stage names are set to a non-empty array.
   * Verifies that this ConfigurableMarkerValidator's MarkerValidatorContainer is set.
   */
  public void validateConfiguration ()
    throws BusinessProcessException
  {

    // business process name
    if (getBusinessProcessName() == null) {
      // Each message argument is the bean property name, so the error names the property to fix.
      String[] msgArgs =
        {"businessProcessName"};
      String error = ResourceUtils.getMsgResource(
        "BUSINESSPROCESS_PROPERTY_INVALID", BUSINESS_PROCESS_RESOURCE_NAME,
        sBusinessProcessResourceBundle, msgArgs);
      throw (new BusinessProcessException (error));
    }

    // stage names
    String[] stages = getStageNames();
    // An empty array is rejected as well as null; a process needs at least one stage.
    if ((stages == null) || (stages.length == 0)) {
      String[] msgArgs =
        {"stageNames"};
      String error = ResourceUtils.getMsgResource(
        "BUSINESSPROCESS_PROPERTY_INVALID", BUSINESS_PROCESS_RESOURCE_NAME,
        sBusinessProcessResourceBundle, msgArgs);
      throw (new BusinessProcessException (error));
    }

    // marker validator container
    if (getMarkerValidatorContainer() == null) {
      String[] msgArgs =
        {"markerValidatorContainer"};
      String error = ResourceUtils.getMsgResource(
        "BUSINESSPROCESS_PROPERTY_INVALID", BUSINESS_PROCESS_RESOURCE_NAME,
        sBusinessProcessResourceBundle, msgArgs);
      throw (new BusinessProcessException (error));
    } // end have no container

  } // end method validateConfiguration
}
