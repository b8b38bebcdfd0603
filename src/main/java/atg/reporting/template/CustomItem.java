package atg.reporting.template;

import java.io.Serializable;

/**
 * Pairs a display label with a filter expression. Both are stored as given and may be null.
 */
public class CustomItem implements Serializable {

  /**
   * The serialVersionUID is the version of the class used when
   * serializing and deserializing object instances.
   */
  static final long serialVersionUID = -8661493987321651270L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/CustomItem.java#2 $$Change: 651448 $";

  String mLabel;
  String mFilterExpression;

  public CustomItem(String pLabel, String pFilterExpression){
    mLabel = pLabel;
    mFilterExpression = pFilterExpression;
  }

  public String getLabel(){
    return mLabel;
  }

  public void setLabel(String pLabel){
    mLabel = pLabel;
  }

  public String getFilterExpression(){
    return mFilterExpression;
  }

  public void setFilterExpression(String pFilterExpression){
    mFilterExpression = pFilterExpression;
  }
}
