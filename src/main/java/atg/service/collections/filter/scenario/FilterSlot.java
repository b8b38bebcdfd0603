package atg.service.collections.filter.scenario;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionImpl;
import atg.process.expression.Expression;
import atg.scenario.targeting.Slot;
import atg.service.collections.filter.CachedCollectionFilter;
import atg.service.collections.filter.FilterConstants;
import atg.service.collections.filter.FilterException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * The FilterSlot class is an action that takes a Slot and runs a CollectionFilter
 * against the items in it. Supported parameters are:
 *
 * <UL>
 * <li>"key" - String - OPTIONAL</li>
 * <li>"filter" - CollectionFilter - REQUIRED</li>
 * <li>"slot" - Slot - REQUIRED</li>
 * </UL>
 **/
public class FilterSlot 
  extends ActionImpl
{

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/service/collections/filter/scenario/FilterSlot.java#2 $$Change: 651448 $";

  /** the optional key to pass to the collection filter **/
  public static final String PARAM_KEY = "key";

  /** the Slot to filter **/
  public static final String PARAM_SLOT = "slot";

  /** the collection filter that filters the slot **/
  public static final String PARAM_FILTER = "filter";
  
  /** scenario action configuration which contains common props **/
  protected FilterActionConfiguration mFilterActionConfiguration = null;
  
  /***************************************************************************
   * Gets the action configuration for this action 
   * @return filter action configuration.
   **/
  protected FilterActionConfiguration getFilterActionConfiguration() {
    return mFilterActionConfiguration;
  }
  
  /***************************************************************************
   * The configure method receives the filter action configuration which is used
   * to retrieve the common configuration values used by all of the Filter
   * actions.
   **/
  @Override
  public void configure(Object pConfiguration) 
    throws ProcessException, UnsupportedOperationException 
  {
    // The cast comes before the null check, so a configuration of the wrong type fails with
    // ClassCastException instead of the ProcessException below.
    mFilterActionConfiguration = (FilterActionConfiguration) pConfiguration;
    if (mFilterActionConfiguration != null) {
      if (mFilterActionConfiguration.isLoggingDebug()) {
        mFilterActionConfiguration.logDebug("filter action configure started");
      }
    }
    else {
      String msg = FilterConstants.MISSING_SCENARIO_CONFIGURATION;
      // The message is formatted with one null argument, so a {0} placeholder in it prints as
      // "null".
      throw new ProcessException(MessageFormat.format(msg, (Object)null));
    }
  }

  /***************************************************************************
   * Initialize checks the parameter map.
   * @param pParameters the parameter map to check.
   * @throws ProcessException if a parameter is missing or invalid.
   **/
  @Override
  public void initialize(Map pParameters) 
    throws ProcessException 
  {
    // This requires configure to have run, because the configuration is dereferenced here without
    // a null check.
    if (mFilterActionConfiguration.isLoggingDebug()) {
      mFilterActionConfiguration.logDebug("FilterSlot initialize started");
    }
    super.initialize(pParameters);
    
    // Only the key may be omitted; a missing filter or slot makes initialize throw
    // ProcessException.
    storeOptionalParameter(pParameters, PARAM_KEY, String.class);
    storeRequiredParameter(pParameters, PARAM_FILTER, CachedCollectionFilter.class);
    storeRequiredParameter(pParameters, PARAM_SLOT, Slot.class);
  } // end initialize()

  /*************************************************************************
   * Evaluates the <i>key</i> parameter from a process expression.
   * @param pContext The execution context to evaluate in.
   * @return the key, which may be null.
   * @throws ProcessException
   */
  protected String getKey(ProcessExecutionContext pContext) throws ProcessException {
    Expression expression = getParameterExpression(PARAM_KEY);

    // The key is optional, so it doesn't have to be present.
    String key = null;
    if(expression != null){
      // A key that cannot be evaluated in this context stays null, which is the same as giving no
      // key. An empty string is passed on unchanged.
      if (expression.canGetValue(pContext)) {
        key = (String) expression.getValue(pContext);
        if (mFilterActionConfiguration.isLoggingDebug()) {
          if (key == null) {
            mFilterActionConfiguration.logDebug("action key is null");
          }
          else if (key.length() == 0) {
            mFilterActionConfiguration.logDebug("action key length is 0");
          }
          else {
            mFilterActionConfiguration.logDebug("action key is " + key);
          }
        }
      }
    }
    return key;
  }

  /*************************************************************************
   * Evaluates the <i>filter</i> parameter from a process expression.
   * @param pContext The execution context to evaluate in.
   * @return the filter
   * @throws ProcessException
   */
  protected CachedCollectionFilter getFilter(ProcessExecutionContext pContext) throws ProcessException {
    Expression expression = getParameterExpression(PARAM_FILTER);
    CachedCollectionFilter filter = null;
    if (expression != null) {
      // A missing or unevaluable filter gives null here instead of an error, and executeAction
      // then leaves the slot untouched.
      if (expression.canGetValue(pContext)) {
        filter = (CachedCollectionFilter) expression.getValue(pContext);
        if (mFilterActionConfiguration.isLoggingDebug()) {
          if (filter == null) {
            mFilterActionConfiguration.logDebug("action filter is null");
          }
          else {
            mFilterActionConfiguration.logDebug("action filter is " + filter);
          }
        }
      }
    }
    return filter;
  }

  /*************************************************************************
   * Evaluates the <i>slot</i> parameter from a process expression.
   * @param pContext The execution context to evaluate in.
   * @return the slot to filter
   * @throws ProcessException
   */
  protected Slot getSlot(ProcessExecutionContext pContext) throws ProcessException {
    Expression expression = getParameterExpression(PARAM_SLOT);
    Slot slot = null;
    if (expression != null) {
      // A slot that cannot be evaluated gives null, and executeAction treats that like an empty
      // slot.
      if (expression.canGetValue(pContext)) {
        slot = (Slot) expression.getValue(pContext);
        if (mFilterActionConfiguration.isLoggingDebug()) {
          if (slot == null) {
            mFilterActionConfiguration.logDebug("action slot is null");
          }
          else {
            mFilterActionConfiguration.logDebug("action slot is " + slot);
          }
        }
      }
    }
    return slot;
  } // end getSlot()

  /***************************************************************************
   * Filters the items in the slot
   * 
   * @param pContext the current execution context
   * 
   * @throws ProcessException if an unexpected error occurs
   **/
  @Override
  @SuppressWarnings("unchecked")
  protected void executeAction(ProcessExecutionContext pContext)
    throws ProcessException
  {
    if (mFilterActionConfiguration.isLoggingDebug()) {
      mFilterActionConfiguration.logDebug("executeAction started");
    }
    Slot slot = getSlot(pContext);
    if (mFilterActionConfiguration.isLoggingDebug()) {
      mFilterActionConfiguration.logDebug("Slot is " + slot);
    }
        
    String key = getKey(pContext);
    if (mFilterActionConfiguration.isLoggingDebug()) {
      mFilterActionConfiguration.logDebug("Key is " + key);
    }
        
    CachedCollectionFilter filter = getFilter(pContext);
    if (mFilterActionConfiguration.isLoggingDebug()) {
      mFilterActionConfiguration.logDebug("Filter is " + filter);
    }

    // if the slot is empty, don't bother to go on.
    Collection unfilteredCollection = null;
    if (slot != null) {
      // The current items are read only once. Every later size comparison and removal uses this
      // collection, not a fresh read of the slot.
      unfilteredCollection = slot.getCurrentItems();
    }

    // A missing slot, a null item collection and an empty one all end the action before the filter
    // is called.
    if (unfilteredCollection == null || unfilteredCollection.size() <= 0) {
      if (mFilterActionConfiguration.isLoggingDebug()) {
        mFilterActionConfiguration.logDebug("Slot is currently empty - nothing to filter");
      }
      return;
    }

    if (mFilterActionConfiguration.isLoggingDebug()) {
      mFilterActionConfiguration.logDebug ("UnfilteredCollection has " +
                                           unfilteredCollection.size() +
                                           " items.");
    }
    
    // With no filter, the slot is left as it was.
    if(filter != null) {
      Collection filteredCollection;
      try {
        // The key may be null at this point. The subject comes from the execution context.
        filteredCollection = filter.filterCollection
          (unfilteredCollection, key, pContext.getSubject(), false, false);
      } catch (FilterException exc) {
        // The original FilterException is kept as the cause of the ProcessException.
        throw new ProcessException(exc);
      }
  
      // A null result from the filter leaves the slot unchanged.
      if (filteredCollection == null) {
        return;
      }
      else if (filteredCollection.size() == unfilteredCollection.size()) {
        // nothing was filtered out
        if (mFilterActionConfiguration.isLoggingDebug()) {
          mFilterActionConfiguration.logDebug ("filteredCollection is the same " +
                                               "size as the unfiltered collection.");
        }
        // Only the sizes are compared. A result with the same number of items but different
        // members also counts as unchanged.
        return;
      }
      else if (filteredCollection.size() == 0) {
        // everything was filtered out
        // all elements in collection have not passed filter
        // remove them all 
        if (mFilterActionConfiguration.isLoggingDebug()) {
          mFilterActionConfiguration.logDebug ("filteredCollection has 0 items.");
        }
        // All items read earlier are removed in one call instead of one at a time.
        slot.removeAll(unfilteredCollection);
      }
      else {
        // delete only the difference -- there may remain some item
        Iterator unfilterator = unfilteredCollection.iterator();
        // Every unfiltered item missing from the result is removed, with membership tested by
        // contains. Example: 5 items in and 3 kept removes 2.
        while(unfilterator.hasNext()) {
          Object nextItem = unfilterator.next();
          // if the filtered collection doesn't contain an item
          // of the unfiltered set, then remove it from the slot.
          if(!filteredCollection.contains(nextItem)) {
            if (mFilterActionConfiguration.isLoggingDebug()) {
              mFilterActionConfiguration.logDebug ("removing item " +
                                                   nextItem +
                                                   " from the slot");
            }
            slot.remove(nextItem);
          }
        }
      }
    }
        
  } // end executeAction()

} // end class FilterSlot
