package atg.reporting.table;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**

  <p>
  Java equivalent of an enumerator class which defines the valid join 
  styles.

  <p>If a SQL database supports an additional join style, one needs
  to modify the instantiation of these variables in the initialize() method, increase 
  the size of sTags and add the tag to the table so that ActionTool recognizes it.

  @see JoinStyleEditor

**/

public class JoinStyle implements Serializable {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/JoinStyle.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
    The names of the valid join style tags for use by action tool.
  **/

  static String[] sTags = new String[] {
    "INNER", 
    "LEFT_OUTER", 
    "RIGHT_OUTER", 
    "FULL_OUTER",
  };


  //-------------------------------------
  /**
    Table that maps tags to their corresponding instances.
  **/

  static Map sInstanceByTag;

  //-------------------------------------
  /**
    Table that maps values to their corresponding instances.
  **/

  static Map sInstanceByValue;

  static { initialize(); }

  //-------------------------------------
  /**
    The name of the mode.
  **/

  String mTag;

  //-------------------------------------
  /**
    The value of the mode
  **/

  transient Object mValue;

  //-------------------------------------

  public JoinStyle(String pTag, Object pValue) {
    // Instances made here are not in the lookup tables, and JoinTableModel compares styles with
    // ==, so they never match the four shared styles.
    mTag = pTag;
    mValue = pValue;
  }

  //-------------------------------------

  public JoinStyle() {
    // Default constructor
  }

  //-------------------------------------
  /**
     <b><i>ActionTool property documentation:</i></b>
     Property: inner (read-only)
  **/

  static JoinStyle sInner;

  //-------------------------------------
  /**

    The inner join style.

    <P><B><I>ActionTool property documentation:</I></B>
    <UL>
    <LI>
    Property: inner (read-only)
  **/

  public static JoinStyle getInner() {
    return sInner;
  }

  //-------------------------------------
  /**
     <b><i>ActionTool property documentation:</i></b>
     Property: leftOuter (read-only)
  **/

  static JoinStyle sLeftOuter;

  //-------------------------------------
  /**

    The left outer join style.

    <P><B><I>ActionTool property documentation:</I></B>
    <UL>
    <LI>
    Property: leftOuter (read-only)
  **/

  public static JoinStyle getLeftOuter() {
    return sLeftOuter;
  }

  //-------------------------------------
  /**
     <b><i>ActionTool property documentation:</i></b>
     Property: rightOuter (read-only)
  **/

  static JoinStyle sRightOuter;

  //-------------------------------------
  /**

    The right outer join style.

    <P><B><I>ActionTool property documentation:</I></B>
    <UL>
    <LI>
    Property: rightOuter (read-only)
  **/

  public static JoinStyle getRightOuter() {
    return sRightOuter;
  }

  //-------------------------------------
  /**
     <b><i>ActionTool property documentation:</i></b>
     Property: fullOuter (read-only)
  **/

  static JoinStyle sFullOuter;

  //-------------------------------------
  /**

    The full outer join style.

    <P><B><I>ActionTool property documentation:</I></B>
    <UL>
    <LI>
    Property: fullOuter (read-only)
  **/

  public static JoinStyle getFullOuter() {
    return sFullOuter;
  }


  //-------------------------------------
  /**
    Return a tidy string for the join style.  Do NOT use toString()
    to test whether two join style are equal, because <tt>toString()</tt>
    returns only the <tt>mTag</tt> member variable.  It is possible that
    two join style objects have an equal name but different attributes.

  **/

  public String toString() {
    return mTag;
  }

  //-------------------------------------
  /**
    Static initializer.
  **/

  static void initialize() {
    // Runs from the static block, which must stay after the sTags initializer because this method
    // indexes sTags. The instance fields set here are declared later with no initializer; adding
    // "= null" to them would wipe these values once class initialization finishes.
    Map m = new HashMap();
    Map m2 = new HashMap();
    
    // INNER
    sInner = new JoinStyle( sTags[ 0 ], new Integer(6000) );
    // Each instance takes its tag by position in sTags, so reordering sTags relabels the styles.
    // Tags and values must be unique, or a later put overwrites an earlier entry.
    m.put( sInner.mTag, sInner );
    m2.put( sInner.mValue, sInner );

    // LEFT_OUTER
    sLeftOuter = new JoinStyle( sTags[ 1 ], new Integer(6001) );
    m.put( sLeftOuter.mTag, sLeftOuter );
    m2.put( sLeftOuter.mValue, sLeftOuter );

    // RIGHT_OUTER
    sRightOuter = new JoinStyle( sTags[ 2 ], new Integer(6002) );
    m.put( sRightOuter.mTag, sRightOuter );
    m2.put( sRightOuter.mValue, sRightOuter );

    // FULL_OUTER
    sFullOuter = new JoinStyle( sTags[ 3 ], new Integer(6003) );
    m.put( sFullOuter.mTag, sFullOuter );
    m2.put( sFullOuter.mValue, sFullOuter );


    // Point to the lookup tables
    sInstanceByTag = m;
    // Both maps are assigned only after they are fully filled.
    sInstanceByValue = m2;
  }

  //-------------------------------------
  /**
    This method lets us take a deserialized object and replace it with
    a "real" instance.  We need to do this because static instances get
    deserialized as multiple objects.  Replacing these deserialized objects
    reduces our memory overhead and also allows us to use the == operator
  **/

  Object readResolve() throws ObjectStreamException {
    // mValue is transient, so only mTag survives serialization. This swaps the copy for the shared
    // instance with that tag so == comparisons keep working; a tag not in sInstanceByTag resolves
    // to null.
    return sInstanceByTag.get(mTag);
  }

}	// End of JoinStyle
