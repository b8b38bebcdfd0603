package atg.process.action;

import atg.repository.MutableRepository;

/**
 * A configuration object used by {@link DeleteSubject}
 */
public class DeleteSubjectConfiguration
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/DeleteSubjectConfiguration.java#2 $$Change: 651448 $";

  /**
   * The repository to use when removing the subject
   */
  MutableRepository mSubjectRepository;

  /**
   * The repository item descriptor to use when removing the subject
   */
  String mSubjectType;

  /**
   * Retrieves the subject repository
   * @return the subject repository
   */
  public MutableRepository getSubjectRepository () {
    return mSubjectRepository;
  }

  /**
   * Sets the subject repository
   * @param pSubjectRepository the subject repository
   */
  public void setSubjectRepository (MutableRepository pSubjectRepository) {
    // No checks are made here; DeleteSubject.configure rejects a null repository with a
    // ProcessException.
    mSubjectRepository = pSubjectRepository;
  }

  /**
   * Retrieves the subject type
   * @return the subject type
   */
  public String getSubjectType () {
    return mSubjectType;
  }

  /**
   * Sets the subject type
   * @param pSubjectType the subject type
   */
  public void setSubjectType (String pSubjectType) {
    // DeleteSubject passes this to removeItem as the item descriptor name, and rejects null.
    mSubjectType = pSubjectType;
  }
}
