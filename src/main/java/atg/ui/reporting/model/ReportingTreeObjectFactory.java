package atg.ui.reporting.model;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.RegistryTreeObjectFactory;

import java.io.Serializable;

/**
 * This is a ReportingTreeObject Factory.  The Reporting Tree contains
 * a Registry tree.  We need this factory to be able to create the 
 * Reporting Tree Object from the Registry Descriptor.
 */
public class ReportingTreeObjectFactory
  implements RegistryTreeObjectFactory, Serializable
{
  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/ReportingTreeObjectFactory.java#2 $$Change: 651448 $";

  //-----------------------------------------------
  /** 
   * Constructor */
  public ReportingTreeObjectFactory(){
  }

  //---------------------------------------------
  /**
   * This is the factory method that will allow us to create a 
   * ReportingTreeObject from a Descriptor.  The Reporting Tree
   * is basically a subtree of a regular Registry tree so we only need
   * to create ReportingTreeObjects.
   *
   * @param pDescriptor the Descriptor that we will use to create the
   *        new RegistryTreeObject
   */
    public
      RegistryTreeObject createObject(Descriptor pDescriptor)
    {
      // Every descriptor in the reporting tree becomes a ReportingTreeObject, so code that casts
      // tree objects to ReportingTreeObject holds for nodes built here. The title and enabled flag
      // are read at this point.
      return new ReportingTreeObject(pDescriptor);
    }
}
