package atg.reporting.table;

import java.beans.PropertyEditorSupport;

/**

  <p>

  This is the custom property editor for use with properties that take one of 
  the join styles defined in the JoinStyle class: INNER, LEFT_OUTER,
  RIGHT_OUTER and FULL_OUTER.


  </p>

**/

public class JoinStyleEditor extends PropertyEditorSupport {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/JoinStyleEditor.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
    Return the tags for the available join styles
  **/

  public String[] getTags() {
    // The shared sTags array itself is returned, so changing its elements alters the tags every
    // editor offers.
    return JoinStyle.sTags;
  }  

  //-------------------------------------
  /**
    Set the value to the instance that corresponds to the tag (i.e. join style)
  **/

  public void setAsText (String pText) {
    if (pText == null) {
      setValue( null );
    } else {
      // Tags must match exactly, including case; an unknown tag throws rather than leaving the old
      // value.
      if( !JoinStyle.sInstanceByTag.containsKey(pText) ) {
        throw new IllegalArgumentException(
                    "The tag \""+pText+"\" is not a valid join style "
                    +"for use with the JoinStyle class." );
      }
      setValue( JoinStyle.sInstanceByTag.get(pText) );
    }
  }
}	// End of JoinStyleEditor
