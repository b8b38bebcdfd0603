package atg.reporting.template;

import java.io.Serializable;

/**
 * Represents a section of a template and tracks whether it has been viewed.
 */
public class SectionNode implements Serializable {

  /**
   * The serialVersionUID is the version of the class used when
   * serializing and deserializing object instances.
   */
  static final long serialVersionUID = -1371112795580344992L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/SectionNode.java#2 $$Change: 651448 $";

  String mName;
  /**
   * A new section starts as not viewed.
   */
  boolean mHasBeenViewed = false;

  public SectionNode(String pName){
    mName = pName;
  }

  public void setHasBeenViewed(boolean pHasBeenViewed){
    mHasBeenViewed = pHasBeenViewed;
  }

  public boolean getHasBeenViewed(){
    return mHasBeenViewed;
  }

  /**
   * The name given at construction doubles as the editor name.
   */
  public String getEditorName(){
    return mName;
  }
}
