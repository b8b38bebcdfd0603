package atg.process.filter;

import atg.process.ProcessConstants;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.ProcessUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *  A SubjectTypeFilter matches its subject.  It tests whether the subject
 *  is or inherits from a given String that names an item type. 
 **/
public class SubjectTypeFilter extends Filter
  implements ProcessConstants
{

  //---------------------------------------------------------------------------
  // static members

  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/SubjectTypeFilter.java#2 $$Change: 651448 $";

  /** The name of the resources used for this Filter object. */
  final static String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  static private ResourceBundle sResourceBundle =
      ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------------------------------------------
  // member variables

  String mSubjectType;

  //-----------------------------------
  // Constructors
  //-----------------------------------
  public SubjectTypeFilter(String pSubjectType)
  {
    // The type name is used as-is. equals and toString dereference it, so it must be non-null.
    mSubjectType = pSubjectType;
  }

  //---------------------------------------------------------------------------
  // Methods

  /** 
   *  Returns TRUE if the subject's type name matches the given type name
   *  from this filter.  This filter matches subjects whose types inherit
   *  from the given type, so this method performs the inheritance type
   *  check as well.  If there is no subject in the process execution
   *  context, then returns this filter unchanged.
   **/
  @Override
  protected Filter evaluate(ProcessExecutionContext pContext) 
    throws ProcessException
  {
    RepositoryItem subject = pContext.getSubject();
    if (subject == null)
    {
      // Without a subject the type cannot be decided, so the filter is returned unchanged rather
      // than TRUE or FALSE.
      return this;
    }
    try
    {
      String filterType = getSubjectType();
      String subjectType = subject.getItemDescriptor().getItemDescriptorName();
      // An exact name match is checked first, which avoids a repository descriptor lookup.
      if (subjectType.equals(filterType))
      {
        return Filter.TRUE;
      }
      else
      {
        Repository rep = subject.getRepository();
        // The filter type's descriptor is looked up in the subject's own repository. The
        // inheritance test needs ItemDescriptorImpl, so a missing descriptor or any other
        // descriptor class yields FALSE.
        RepositoryItemDescriptor desc = rep.getItemDescriptor(filterType);
        if ((desc != null) && 
            (desc instanceof ItemDescriptorImpl) &&
            (((ItemDescriptorImpl) desc).isInstance(subject)))
        {
          return Filter.TRUE;
        }
        else
        {
          return Filter.FALSE;
        }
      }
    }
    catch (RepositoryException e)
    {
      // Repository failures are wrapped, so callers only have to handle ProcessException.
      throw new ProcessException(e);
    }
  }


  /** Return the name of the item descriptor for this filter's subject. **/
  @Override
  public String getSubjectType()
  { 
    return mSubjectType; 
  }

  //-----------------------------------
  // atg.repository.RepositoryItemFilter API
  //-----------------------------------

  /** 
   *  Return a Query matching subjects of this filter's type.
   **/
  @Override
  public Query createSubjectQuery(QueryBuilder pSubjectQueryBuilder) 
    throws RepositoryException, ProcessException
  {
    // No property name is passed here; the process-instance query below passes "subject".
    return ProcessUtils.createTypeQuery(getSubjectType(), 
                                        null, 
                                        pSubjectQueryBuilder);
  }


  /** 
   *  Return a Query matching the process instances whose subject property
   *  is of this filter's type.
   **/
  @Override
  public Query createProcessInstanceQuery(QueryBuilder pSubjectQueryBuilder,
                                  QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException
  {
    return ProcessUtils.createTypeQuery(getSubjectType(), 
                                        "subject",
                                        pProcessInstanceQueryBuilder);
  }


  //---------------------------------------------------------------------------
  // other Object methods

  /** Return true if this object is equal to pObject, false otherwise. **/
  @Override
  public boolean equals(Object pObject)
  {
    if (pObject == this)
    {
      return true;
    }

    if (! (pObject instanceof SubjectTypeFilter))
    {
      return false;
    }
    SubjectTypeFilter other = (SubjectTypeFilter) pObject;
    return getSubjectType().equals(other.getSubjectType());
  }

  /** Return a String representation of this object. **/
  @Override
  public String toString()
  {
    return "(subjectType " + getSubjectType() + ")";
  }

}
