package atg.ui.process.expression;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.ui.common.model.PropertyFilter;
import atg.ui.expreditor.PropertyChoiceExpression;
import atg.ui.repository.model.QueryablePropertyFilter;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

//------------------------------------------------------------------------------
// Class SubjectPropertyChoiceExpression
//------------------------------------------------------------------------------

/**
 *  A balloon expression that chooses from a menu of the properties of the 
 *  subject of the paragraph. This just uses the information about the subject
 *  of the paragraph to build the menu of choices.
 *  <p>
 **/
	
public class SubjectPropertyChoiceExpression extends PropertyChoiceExpression
{
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/SubjectPropertyChoiceExpression.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  // Member variables
  //-------------------------------------
  
  private boolean mExcludeReadOnly;
  private boolean mExcludeTransient;

  
  //-------------------------------------
  // class constants
  //-------------------------------------
  
  private static PropertyFilter sQueryablePropertyFilter;


  //-----------------------------------
  // overridden public methods
  //-----------------------------------

  /**
   *  Resets our flags describing the nature of the filtering we are to
   *  perform.
   **/
  
  public void initialize()
  {
    // Only the presence of each attribute counts, not its value. Both flags are reset on every
    // initialize, so a changed construct takes effect when the expression is reinitialized.
    mExcludeReadOnly = getConstruct().getAttribute("excludeReadOnly") != null;
    mExcludeTransient = getConstruct().getAttribute("excludeTransient") != null;
    
    super.initialize();
  }
  
   /**
   *  Returns the bean info for the subject. We just obtain the subject bean info
   *  from the context.
   *  
   **/
	
  public DynamicBeanInfo getChoiceBeanInfo() throws IntrospectionException, atg.security.SecurityException
  {
    // Returned unfiltered. Read-only and transient filtering is applied only through
    // getPropertyFilter.
    ProcessExpressionContext ctx = (ProcessExpressionContext)getContext();
    return ctx.getSubjectBeanInfo();
  }


  /**
   *  overridden to filter out properties that are not-writable, if filtering them out
   *  is turned on. If exclude transient is set and the pre-traversal status is 3,
   *  then only allow properties that pass the queryable property filter.
   **/

  public PropertyFilter getPropertyFilter()
  {
    PropertyFilter filter;
    // pre-traversal status 3 marks the node as transient
    if ((mExcludeTransient == true) && 
        (((ProcessExpressionContext)getContext()).getProcessExpressionNode().getPreTraversalStatus() ==
         3)) {
      // Created on first use and then shared by every instance of this class.
      if (sQueryablePropertyFilter == null)
        sQueryablePropertyFilter = new QueryablePropertyFilter(true);
      filter = sQueryablePropertyFilter;
    }
    else
      filter = super.getPropertyFilter();

    // The writable check wraps whichever filter was chosen above, so a property must pass both.
    if (mExcludeReadOnly)
      return new WritableOnlyPropertyFilter(filter);
    else
      return filter;      
  }

  //-------------------------------------
  // Inner classes
  //-------------------------------------

  /**
   *  A filter used for filtering out read-only properties.
   **/
  
  private static class WritableOnlyPropertyFilter implements PropertyFilter {
    public static final String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/SubjectPropertyChoiceExpression.java#2 $$Change: 651448 $";

    private PropertyFilter mFilter;

    /**
     * pFilter must be non-null, because both acceptProperty methods call it.
     */
    public WritableOnlyPropertyFilter(PropertyFilter pFilter) {
      mFilter = pFilter;
    }
    
    public boolean acceptProperty(PropertyDescriptor pProp)
    {
      // A plain property counts as writable only if it has a write method. The wrapped filter is
      // asked first, and the write check runs only if it accepts.
      return mFilter.acceptProperty(pProp) && (pProp.getWriteMethod() != null);
    }

    public boolean acceptProperty(DynamicPropertyDescriptor pProp)
    {
      return mFilter.acceptProperty(pProp) && (pProp.isWritable());
    }
  }
  
  //-------------------------------------
}

// EOF
