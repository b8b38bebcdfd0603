package atg.scenario;

import atg.process.ProcessException;
import atg.process.ProcessService;
import atg.scenario.xref.XrefItem;

/**
 * This interface defines the API used to trigger process activities.  It
 * also defines the public API of the ScenarioManager.
 **/

public interface ScenarioManager
  extends ProcessService
{
  //---------------------------------------------------------------------------
  // Class version string

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ScenarioManager.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------

  /**
   * Lookup all XrefItem's and their task definitions for a specific pair
   * of scenarios for the given scenario.  If pScenarioIds is a two-element 
   * String array, then get the cross references between those scenarios.
   * Otherwise, if pScenarioIds is null or has more or less than two elements,
   * then return all cross references for that scenario.
   * @param pScenarioIds the IDs -- i.e., as RepositoryItem.getRepositoryId() --
   * of the source and target scenarios
   **/
  
  public XrefItem[] getXrefItems( String[] pScenarioIds )
    throws ProcessException;

  /**
   * Lookup all XrefItem's and their task definitions for the given scenario.
   * @param pScenarioId the destination scenario id
  **/
  
  public XrefItem[] getXrefItems( String pScenarioId )
    throws ProcessException;

  /**
   * @return False if events are ignored by the manager.  This is true
   * if events are taken directly from the EventRegistry.
  **/

  public boolean isUseEventRegistry();

};
