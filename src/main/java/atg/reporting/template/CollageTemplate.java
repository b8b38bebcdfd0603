/*
 * Keeps an ordered list of template pathnames that make up a collage, on top of the common
 * Template settings.
 */
package atg.reporting.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollageTemplate extends Template implements Serializable {

  /**
   * The serialVersionUID is the version of the class used when
   * serializing and deserializing object instances.
   */
  static final long serialVersionUID = -1823747680114368846L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/CollageTemplate.java#2 $$Change: 651448 $";

  List mTemplates = new ArrayList();

  public List getTemplates(){
    return mTemplates;
  }

  /**
   * Indexes at or past the end yield null rather than an exception; the cast needs every entry to
   * be a String, including any added straight into the list from getTemplates.
   */
  public String getTemplate(int pIndex){
    int size = mTemplates.size();
    if (size > pIndex){
      return (String) mTemplates.get(pIndex);
    }
    return null;
  }

  /**
   * Replaces inside the list, appends only at exactly the current size, and otherwise returns
   * false; with two entries, index 2 appends and index 3 is refused.
   */
  public boolean setTemplate(int pIndex, String pPathname){
    boolean success = false;
    int size = mTemplates.size();
    if (size > pIndex){
      mTemplates.set(pIndex, pPathname);
      success = true;
    }
    else if (size == pIndex){
      success = mTemplates.add(pPathname);
    }
    return success;
  }

  /**
   * Only the last entry can be removed, so earlier entries keep their positions: with three
   * entries index 2 succeeds and index 1 returns false.
   */
  public boolean removeTemplate(int pIndex){
    boolean success = false;
    if (mTemplates.size() == (pIndex + 1)){
      mTemplates.remove(pIndex);
      success = true;
    }
    return success;
  }
}
