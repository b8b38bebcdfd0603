package atg.ui.reporting.model;

import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeNode;
import atg.service.registry.RegistryTreeObject;

import java.io.Serializable;

/**
 * This filter checks to see if a node is being filtered based on the
 *  reportingType or if if it a directory
 */
public class ReportTemplateFilter
  implements RegistryFilter, Serializable
{
  /**
   * A fixed serialVersionUID keeps serialized filters readable after recompiling.
   */
  static final long	serialVersionUID = -4324054005309077187L;
  
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/ReportTemplateFilter.java#2 $$Change: 651448 $";

  //-------------------------------------
  //
  // Public methods
  //
  //-------------------------------------
 
  /**
   * the Acceptance routine
   *
   * @param pNode the RegistryTreeNode that implements this filter
   */
  public boolean acceptNode(RegistryTreeNode pNode)
  {
    RegistryTreeObject pObject = pNode.getRegistryTreeObject();

    // A node without a tree object is rejected before its type is read.
    if(pObject == null) {
      return(false);
    }

    // Check if it is a directory or ReportTemplate
    if((pObject.isDirectory())
       || (pObject.getType().equals("reportTemplate")))
      return(true);

    // Anything that is neither a directory nor of type "reportTemplate" is hidden from the tree.
    return(false);
  }

}
