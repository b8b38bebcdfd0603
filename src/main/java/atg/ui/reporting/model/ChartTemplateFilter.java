package atg.ui.reporting.model;

import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeNode;
import atg.service.registry.RegistryTreeObject;

import java.io.Serializable;

/**
 * This filter checks to see if a node is being filtered based on the
 *  reportingType or if if it a directory
 */
public class ChartTemplateFilter 
  implements RegistryFilter, Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/ChartTemplateFilter.java#2 $$Change: 651448 $";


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

    // A node without a tree object is rejected before its type is read, so getType() is never
    // called on a null object.
    if(pObject == null) {
      return(false);
    }

    // Check if it is a directory or ChartTemplate
    if((pObject.isDirectory())
       || (pObject.getType().equals("chartTemplate")))
      return(true);

    // Anything that is neither a directory nor of type "chartTemplate" is hidden from the tree.
    return(false);
  }

}
