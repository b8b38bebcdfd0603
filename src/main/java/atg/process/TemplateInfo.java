package atg.process;

import atg.repository.RepositoryItem;

/**
 * In-memory copy of data and definition for a template
 **/
public class TemplateInfo {

  ///////////////////////////////////////////////////////////////////////////
  //---------------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
  "$Id: //product/DSS/version/10.0.3/Java/atg/process/TemplateInfo.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // Properties
  //----------------------------------------------------------------------------
  
  //----------------------------------------
  // templateName property
  String mTemplateName;

  /**
   * Set the TemplateName property.
   * @param pTemplateName the name of the template
   **/
  public void setTemplateName(String pTemplateName) { mTemplateName = pTemplateName; }
  /**
   * Returns the TemplateName property.
   * @return the name of the template
   **/
  public String getTemplateName()                   { return mTemplateName;        }

  //----------------------------------------
  // modificationTime property
  long mModificationTime;

  /**
   * Set the ModificationTime property.
   * @param pModificationTime modification time of definition
   **/
  public void setModificationTime(long pModificationTime) { mModificationTime = pModificationTime; }
  /**
   * Returns the ModificationTime property.
   * @return the modification time of definition
   **/
  public long getModificationTime()                   { return mModificationTime;        }
  //----------------------------------------
  // creationTime property
  long mCreationTime;

  /**
   * Set the CreationTime property.
   * @param pCreationTime creation time of definition
   **/
  public void setCreationTime(long pCreationTime) { mCreationTime = pCreationTime; }
  /**
   * Returns the CreationTime property.
   * @return the creation time of definition
   **/
  public long getCreationTime()                   { return mCreationTime;        }

  //----------------------------------------
  // author property
  String mAuthor;

  /**
   * Set the author property.
   * @param pAuthor author who created the definition
   **/
  public void setAuthor(String pAuthor) { mAuthor = pAuthor; }
  /**
   * Returns the author property.
   * @return the author who created the definition
   **/
  public String getAuthor()                   { return mAuthor;        }

  //----------------------------------------
  // lastModifiedBy property
  String mLastModifiedBy;

  /**
   * Set the lastModifiedBy property.
   * @param pLastModifiedBy the user who last modified the definition
   **/
  public void setLastModifiedBy(String pLastModifiedBy) { mLastModifiedBy = pLastModifiedBy; }
  /**
   * Returns the lastModifiedBy property.
   * @return the user who last modified the definition
   **/
  public String getLastModifiedBy()                   { return mLastModifiedBy;        }

  //----------------------------------------
  // template property
  atg.process.definition.Process mTemplate;

  /**
   * Set the template property.
   * @param pTemplate process definition
   **/
  public void setTemplate(atg.process.definition.Process pTemplate) { mTemplate = pTemplate; }
  /**
   * Returns the template property.
   * @return the process definition
   **/
  public atg.process.definition.Process getTemplate()                   { return mTemplate;        }

  //----------------------------------------
  // templateInfoItem property
  RepositoryItem mTemplateInfoItem = null;

  /**
   * Set the TemplateInfoItem property.
   * @param pTemplateInfoItem repository item containing the template's information
   **/
  public void setTemplateInfoItem(RepositoryItem pTemplateInfoItem) { mTemplateInfoItem = pTemplateInfoItem; }
  /**
   * Returns the TemplateInfoItem property.
   * @return the repository item containing the template's information.
   **/
  public RepositoryItem getTemplateInfoItem()                   { return mTemplateInfoItem;        }

  //----------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------

  /**
   * Creates a new <code>TemplateInfo</code> instance.
   **/
  public TemplateInfo() {
  }

  /**
   * Creates a new <code>TemplateInfo</code> instance.
   **/
  public TemplateInfo(String pTemplateName,
                      long pModificationTime,
                      long pCreationTime,
                      String pAuthor,
                      String pLastModifiedBy,
                      atg.process.definition.Process pTemplate,
                      RepositoryItem pTemplateInfoItem) {
    // Every value is stored as given, with no checks, so null names, items and templates are
    // accepted. The no-arg constructor instead leaves both times at 0 and every reference null.
    setTemplateName(pTemplateName);
    setModificationTime(pModificationTime);
    setCreationTime(pCreationTime);
    setAuthor(pAuthor);
    setLastModifiedBy(pLastModifiedBy);
    setTemplate(pTemplate);
    setTemplateInfoItem(pTemplateInfoItem);
  }
  
} // end of class
