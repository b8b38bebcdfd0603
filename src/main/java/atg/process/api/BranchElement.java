package atg.process.api;

import java.util.Collection;
import java.util.Iterator;

/**
 * A BranchElement is a single behavior defining element within a Segment Branch.
 * This class is abstract.  See subclasses for lists of available instances.
 * <p>
 * BranchElements have a tag identifying the instance.
 * <p>
 * BranchElement instances have a back pointer to their parent Branch
 * (if associated with one.)
 * <p>
 * Each BranchElement holds the segment context that currently applies to it.
 * @see Branch
 *
 */
public abstract class BranchElement extends AttributeContainer {

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/BranchElement.java#2 $$Change: 651448 $";
  
  private String mTag;
  /**
   * This is replaced rather than changed in place. Refresh stores a copy of the caller's context,
   * subclasses may store a derived one, and it is set to null when the element leaves its branch.
   */
  private SegmentContext mSegmentContext;

  /**
   * Branch sets this when the element is added and resets it to null when the element is removed.
   */
  private Branch mParentBranch;  
  private String mId;

  private String mComment;
  
  public void setComment(String pComment) 
  { mComment = pComment; }

  public String getComment() 
  { return mComment; }

  /**
   * Sets the Id 
   */
  void setId(String pId) 
  { mId = pId; }

  /**
   * Returns the id of this BranchElement, if it was set.
   * @see #setId
   */
  String getId() 
  { return mId; }


  /**
   * Set the tag that identifies this BranchElement instance
   */
  public void setTag(String pTag) 
  { mTag = pTag; }

  /**
   * Returns the tag associated with this BranchElement instance
   */ 
  public String getTag() 
  { return mTag; }
  
  /**
   * Returns the current segment context of this branch element.
   */
  public SegmentContext getSegmentContext() 
  { return mSegmentContext; }

  /** 
   * Sets the segment context that currently applies to this BranchElement.
   * @param pSegmentContext the current context of this BranchElement
   */
  protected void setSegmentContext(SegmentContext pSegmentContext) 
  { mSegmentContext = pSegmentContext; }
    
    
  /** 
   * Sets the parent branch for this BranchElement. Should only be done by
   * the Branch parent (i.e. in Branch.elementAdded and elementRemoved).
   */
  void setParentBranch(Branch pParentBranch) 
  { mParentBranch = pParentBranch; }

  
  /**
   * Returns the parent branch for this BranchElement.
   * @return parent Branch
   */
  public Branch getParentBranch() 
  { return mParentBranch; }
  
  /**
   * Set the segment context from the info passed in.  This is usually
   * called from Branch when elements are added or removed, or when the
   * branch's contexts are refreshed.
   * @param pContext SegmentContext object representing caller's context
   */
  protected void refreshSegmentContext(SegmentContext pContext) 
  { mSegmentContext = pContext.copy(); }    

  /**
   * Null out the segment context of this branch element
   */ 
  void clearSegmentContext() 
  { mSegmentContext = null; }

  /**
   * The shown subclasses include this text inside their own toString output.
   */
  public String toString() 
  { 
    StringBuffer sb = new StringBuffer();
    sb.append("tag = " + mTag);
    // Attributes are printed only when there is at least one, separated by commas in the order
    // getAttributeNames returns.
    if (getAttributeCount() > 0) {
      sb.append(", ");
      sb.append("attributes={");
      for (Iterator iter = getAttributeNames().iterator();
           iter.hasNext();) {
        String name = (String)iter.next();
        Attribute attr = getAttribute(name);
        sb.append(attr.toString());
        if (iter.hasNext()) sb.append(", ");
      }
      sb.append("}");
    }
    return sb.toString();
  }


  /**
   * Check whether the other BranchElement has attribute values equal
   * to this instance.
   * @param pBranchElement Branch Element to compare to 
   * @return True if this branch element has the same attribute values
   */
  public boolean equalAttributes(BranchElement pBranchElement) 
  {
    // Only attribute values are compared, not names. Two elements with no value collection (null
    // on both sides) count as equal.
    Collection otherAttrs = pBranchElement.getAttributeValues();
    return (otherAttrs == null) ? (getAttributeValues() == null):
      otherAttrs.equals(getAttributeValues());
  }


  /**
   * Print out the string rep of this branch Element
   */
  public String printTree() {
    // An empty indent prints the element at the outer level.
    return printTree("");
  }

  /**
   * Print out the string rep of this branch Element using the given indent string as prefix
   */
  public abstract String printTree(String pIndent);   
} 

  
/** ******************************************************************* DOCS **
                          Class BranchElement

    BranchElement is base class for parts of behavior definition.
   <p>
   BranchElements have a tag identifying the instance.
   <p>
   BranchElement instances have a back pointer to their parent branch
   (if associated with one.)
   <p>
   Each BranchElement holds the segment context that currently applies to it.

   **********************************************************************/
