package atg.service.collections.filter.scenario;

import atg.service.collections.filter.CachedCollectionFilter;
import atg.ui.component.model.ComponentClient;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.expreditor.targeting.ComponentChoiceExpression;
import atg.ui.process.expression.ProcessExpressionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FilterComponentChoiceExpression class is the component choice expression class
 * used by the Filter Actions. The choice expression limits the selectable components
 * to those that are derived from atg.service.collections.filter.CachedCollectionFilter
 **/
public class FilterComponentChoiceExpression extends ComponentChoiceExpression {

    public static String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/service/collections/filter/scenario/FilterComponentChoiceExpression.java#2 $ $Change: 651448 $";

  /**
   * the context folder to load the components from
   **/
  private static String FILTER_CONTEXT_PATH = "/atg/registry/CollectionFilters";

  /*************************************************************************
   * Override this method to perform additional checks.
   * The filter actions requires that the filter component used be a subclass of CachedCollectionFilter
   *
   * @param pComponent a candidate component selected.
   *
   * @return True if the component and context can be selectable.
   **/
  protected boolean validateComponent(ComponentTreeObject pComponent) {
    // The component's class is tested, not an instance, so CachedCollectionFilter itself and any
    // subclass pass, and every other class is rejected.
    return CachedCollectionFilter.class.isAssignableFrom (pComponent.getComponentClass());
  }
  
  /*************************************************************************
   * Rather than listing the entire component tree, this method only lists the
   * components found in the collection filters registry folder.
   *
   * @return list of components in the collection filters folder.
   **/
  protected List getComponentList() {
    // This cast requires the context to be a ProcessExpressionContext; any other context fails
    // here with ClassCastException.
    ComponentClient client = ((ProcessExpressionContext)getContext()).getProjectModel().getComponentClient();
    ComponentTreeObject []components = client.listComponents(FILTER_CONTEXT_PATH);

    // If component array is null then there are no components available.
    if (components == null) {
      // The shared empty list is immutable, unlike the list built below, so callers must not add
      // to the result.
      return Collections.EMPTY_LIST;
    }
    
    // The components are copied in array order, so the list order follows what listComponents
    // returned.
    List componentList = new ArrayList();
    for (int i = 0; i < components.length; i++) {
      components[i].getPathname();
      componentList.add(components[i]);
    }
    
    return componentList;
  } // end getComponentList()

} // end class FilterComponentChoiceExpression
