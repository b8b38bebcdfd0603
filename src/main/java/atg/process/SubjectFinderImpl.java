package atg.process;

import atg.beans.BeanPropertyFinderException;
import atg.beans.BeanPropertyRepositoryItemFinder;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

/**
 * This class is an implementation of the <code>SubjectFinder</code>
 * interface. It is implemented using the BeanPropertyRepositoryItemFinder.
 * As part of this, a number of properties are defined for this component.<p>
 *
 * This object has several properties. These properties tell the 
 * <code>SubjectFinderImpl</code> how to locate and query a Repository, as well 
 * as the names of the properties which contain the subject's identifier.
 * These properties are SubjectRepository, SubjectType, 
 * SubjectIdProperty(s), and SubjectProperty(s).  For each of the
 * "XXXProperties" properties, there is a corresponding "XXXProperty"
 * property (note the singular).  The "XXXProperty" property is just
 * for backward compatibility.
 */

public class SubjectFinderImpl 
  extends    BeanPropertyRepositoryItemFinder 
  implements SubjectFinder 
{

  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/SubjectFinderImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  /** Constant for the default subjectId property name */
  public static final String DEFAULT_SUBJECT_ID_PROPERTY = "subjectId";

  /** Constant for the default subject property name */
  public static final String DEFAULT_SUBJECT_PROPERTY = "subject";


  //-------------------------------------
  // Properties (and protected variables)
  //-------------------------------------

  //---------------------------------------------
  // property: SubjectIdProperty
  String mSubjectIdProperty;
  /**
   * @return the name of the property in the message bean which contains the 
   * the subject id
   * @beaninfo deprecated: true
   **/
  public String getSubjectIdProperty() { return mSubjectIdProperty; }
  /**
   * Set the SubjectIdProperty property.  This property tells the
   * SubjectFinderImpl the name of the property in the message bean
   * which contains the id of the subject who the message is about.
   * This allows for mapping between properties of the
   * incoming message bean, and items in the repository.<p>
   *
   * @param pSubjectIdProperty a <code>String</code> value containing
   * the propety name that will be the id into the repository.
   * @beaninfo expert: true
   * deprecated: true
   **/
  public void setSubjectIdProperty(String pSubjectIdProperty) {
    // resetPropertyNames copies this name only while getSubjectIdProperties() returns null. A
    // plural value already in place takes precedence over this one.
    mSubjectIdProperty = pSubjectIdProperty;
    resetPropertyNames();
  }

  //---------------------------------------------
  /**
   * @return an array of property names for the multiple part subject id
   **/
  public String[] getSubjectIdProperties() { return super.getItemIdPropertyNames();  }
  /**
   * Set an array of property names for the multiple part subject id.
   * 
   * @param pSubjectIdProperties a <code>String[]</code> value containing
   * the names of the propeties that will be the id into the repository.
   * @beaninfo expert: true
   **/
  public void setSubjectIdProperties(String[] pSubjectIdProperties) { 
    // Does not touch the singular field, so getSubjectIdProperty can disagree with the names
    // actually used.
    super.setItemIdPropertyNames(pSubjectIdProperties);
  }

  //---------------------------------------------
  // property: SubjectProperty
  String mSubjectProperty;
  /**
   * Returns the the name of the property in the message bean which contains 
   * the subject.
   * @return the name of the property in the message bean which contains the subject.
   * @beaninfo deprecated: true
   **/
  public String getSubjectProperty() { return mSubjectProperty; }
  /**
   * Set the SubjectProperty property.  This property tells the
   * SubjectFinderImpl the name of the property in the message bean
   * which contains a subject.  
   * This allows for mapping between properties of the
   * incoming message bean, and items in the repository.<p>
   *
   * @param pSubjectProperty a <code>String</code> value containing
   * the name of the propety that will map to the repository's subject.
   *
   * @beaninfo expert: true
   * deprecated: true
   **/
  public void setSubjectProperty(String pSubjectProperty) {
    mSubjectProperty = pSubjectProperty;
    // As with the id property, this takes effect only while getSubjectProperties() returns null.
    resetPropertyNames();
  }

  //---------------------------------------------
  /**
   * @return an array of property names for the multiple part subject.
   **/
  public String[] getSubjectProperties() { return super.getItemPropertyNames();  }
  /**
   * Set an array of property names for the multiple part subject.
   * 
   * @param pSubjectProperties a <code>String[]</code> value containing
   * the names of the propeties that will be the subject
   * @beaninfo expert: true
   **/
  public void setSubjectProperties(String[] pSubjectProperties) { 
    // Does not touch the singular field, so getSubjectProperty can disagree with the names
    // actually used.
    super.setItemPropertyNames(pSubjectProperties);
  }

  //---------------------------------------------
  /** 
   * @return the repository containing the subject
   */
  public Repository getSubjectRepository() {
    return super.getRepository();
  }
  /**
   * Set the Repository that this SubjectFinderImpl will connect to.
   * 
   * @param pSubjectRepository a <code>Repository</code> value which indicates
   * the Repository that this SubjectFinderImpl should connect to.
   * @beaninfo expert: true
   */
  public void setSubjectRepository(Repository pSubjectRepository) {
    super.setRepository(pSubjectRepository);
  }
  
  //---------------------------------------------
  /**
   * Returns the type level of the user object in the repository.
   * @return a <code>String</code> value which indicates the string 
   * representation of the type of the account object being processed.
   */
  public String getSubjectType() {
    return super.getItemType();
  }

  /**
   * Set the type level of the user object in the repository.
   * @param pType a <code>String</code> value which indicates the string 
   * representation of the type of the account object being processed.
   * @beaninfo expert: true
   */
  public void setSubjectType(String pType) {
    super.setItemType(pType);
  }

   
  //-------------------------------------
  // Constructor
  //-------------------------------------

  /**
   * Creates a new <code>SubjectFinderImpl</code> instance.
   **/
  public SubjectFinderImpl() {
    // The defaults are held in the singular fields, so a new instance looks up "subjectId" and
    // "subject" unless configured otherwise.
    mSubjectIdProperty = DEFAULT_SUBJECT_ID_PROPERTY;
    mSubjectProperty = DEFAULT_SUBJECT_PROPERTY;
  }  

  //-------------------------------------
  // Service Methods
  //-------------------------------------
  /**
   * Starts the service and then resets the property names from the
   * singular properties where needed.
   * @exception ServiceException if the service could not be started.
   */
  @Override
  public void doStartService() throws ServiceException {

    // The reset runs before the superclass starts so the defaults are in place. It is repeated afterwards
    // so that a singular value still applies if the plural property was cleared after the singular one was set.
    resetPropertyNames();
    super.doStartService();

    resetPropertyNames();
  }

  // Sets the item[Id]Properties to the singular property values if the plural ivars haven't been set.
  private void resetPropertyNames() {
    // A null singular value leaves the plural property as it is.
    if (getSubjectIdProperties() == null && getSubjectIdProperty() != null) 
      setSubjectIdProperties(new String[] { getSubjectIdProperty() });

    if (getSubjectProperties() == null && getSubjectProperty() != null) 
      setSubjectProperties(new String[] { getSubjectProperty() });
  }

  /**
   * This method is part of the SubjectFinder interface.  It looks up
   * the subject item for the given message bean.
   *
   * @param pMessageType a <code>String</code> which identifies the message type
   * @param pMessageBean an Object which contains the bean payload
   *
   * @return the repository item for the subject of the message
   */
  public RepositoryItem getSubject(String pMessageType, Object pMessageBean) throws ProcessException {
    try {
      // The message type is not used; the lookup depends only on the bean. The cast requires
      // getItem to return a RepositoryItem.
      return (RepositoryItem) getItem(pMessageBean);
    } catch (BeanPropertyFinderException exc) {
      // Keeps the finder exception as the cause of the ProcessException.
      throw new ProcessException(exc);
    }
  }

} // end class
