package atg.process.definition;

import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A class representing a sequence of elements and a weight for that sequence.
 */

public class Branch extends Element {
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/Branch.java#2 $$Change: 651448 $";

  /**
   * Loaded at class initialization in the licensed default locale. A missing bundle fails class
   * initialization.
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  private static ResourceBundle sResourceBundle = java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  //---------------------------------------------------------------------------

  double mWeight = -1;
  /**
   * Stays null until the first add or insert. Readers treat null as an empty branch.
   */
  List mElements;

  // ---------------------------------------
  /**
   * Construct an empty branch.
   */
  
  public Branch() {
    super();
  }

  // ---------------------------------------
  /**
   * Construct an empty branch with a weight.
   * @param pWeight a <code>double</code> value
   */
  
  public Branch(double pWeight) {
    super();
    setWeight(pWeight);
  }

  // ---------------------------------------
  /**
   * Construct an empty branch with a PDL Id.
   * @param pPDLId a <code>String</code> value
   */
  
  public Branch(String pPDLId) {
    super(pPDLId);
  }

  // ---------------------------------------
  /**
   * Construct an empty branch with a PDL Id and a weight
   * @param pPDLId a <code>String</code> value
   * @param pWeight a <code>double</code> value
   */
  
  public Branch(String pPDLId, double pWeight) {
    super(pPDLId);
    setWeight(pWeight);
  }

  // -------------------------------------
  // accessors
  // -------------------------------------	

  // -------------------------------------
  /**
   * Get the weight of this branch.
   * This value defaults to -1, meaning no weight is set.
   * @return double
   */
  
  public double getWeight() {
    return mWeight;
  }

  // -------------------------------------
  /**
   * Set the weight of this branch.
   * @param pWeight 
   */

  public void setWeight(double pWeight) {
    mWeight = pWeight;
  }

  // -------------------------------------
  // Element accessors
  // -------------------------------------	

  // -------------------------------------
  /**
   * Add an Element to this branch.
   * @param pElement
   */

  public void addElement(Element pElement) {
    // The list is created lazily, so empty branches allocate nothing.
    if (mElements == null) {
      mElements = new ArrayList();
    }
    mElements.add(pElement);
  }

  // -------------------------------------
  /**
   * Remove an Element from this branch.
   * @param pElement 
   */

  public void removeElement(Element pElement) {
    if (mElements != null) {
      // Removes only the first matching occurrence. A branch that never held an element is left
      // untouched.
      mElements.remove(pElement);
    }
  }

  // -------------------------------------
  /**
   * Insert an element into the list, shifting existing elements upwards.
   * @param pElement Element to be inserted.
   * @param pIndex index Place to insert element.
   */

  public void insertElementAt(Element pElement, int pIndex) {
    if (mElements == null) mElements = new ArrayList();
    // pIndex must be between 0 and the current size. On a new branch only 0 is valid, otherwise
    // ArrayList throws IndexOutOfBoundsException.
    mElements.add(pIndex, pElement);
 }

  // -------------------------------------
  /**
   * Remove an element from the list
   * @param pIndex index Element to be removed
   */

  public void removeElementAt(int pIndex) {
    // The int argument picks List.remove(int), which removes by position.
    if (mElements != null) mElements.remove(pIndex);
  }

  // -------------------------------------
  /**
   * Replace an element in the list
   * @param pElement 
   * @param pIndex index Element to be replaced
   */

  public void replaceElementAt(Element pElement, int pIndex) {
    // Unlike insertElementAt, this does nothing on a branch that has never held an element.
    if (mElements != null) {
      mElements.remove(pIndex);
      mElements.add(pIndex, pElement);
    }
  }

  // -------------------------------------
  /**
   * Replace an element in the list with the contents of the given branch.
   * @param pBranch 
   * @param pIndex int index Element to be replaced
   */

  public void replaceElementAt(Branch pBranch, int pIndex) {
    // Splices pBranch in place of one element. For example, [A,B,C] with index 1 and pBranch [X,Y]
    // becomes [A,X,Y,C]. An empty pBranch simply deletes the element. The inserted elements are
    // shared with pBranch, not copied.
    if (mElements != null) {
      mElements.remove(pIndex);
      int numElements = pBranch.getNumElements();
      for (int i=0; i<numElements; i++) {
        Element element = pBranch.getElement(i);
        mElements.add(pIndex + i, element);
      }
    }
  }

  // -------------------------------------
  /**
   * Get the number of elements.
   * @return int
 */
  
  public int getNumElements() {
    if (mElements == null) return 0;
    return mElements.size();
  }

  // -------------------------------------
  /**
   * Get an element.
   * @param pIndex int
   * @return the Element
   */
  
  public Element getElement(int pIndex) {
    // A never-populated branch returns null for any index. Otherwise an out-of-range index throws.
    if (mElements == null) return null;
    return (Element) mElements.get(pIndex);
  }

  // -------------------------------------
  // method to copy this element into a new element of the same type
  // -------------------------------------

  /**
   * Copy this branch.
   * @return Element
   */
  
  public Element copy() {
    // Unlike action and condition copies, children are copied recursively, so the new branch
    // shares no Element objects with this one. It does still share the attribute map through
    // initFrom.
    Branch copy = new Branch(getWeight());
    copy.initFrom(this);
    int numElements = getNumElements();
    if (numElements > 0) {
      for (int i=0; i<numElements; i++) {
        Element element = getElement(i);
        copy.addElement(element.copy());
      }
    }
    return copy;
  } 

  // -------------------------------------
  /**
   * Return a String representation of this element.
   * @return a <code>String</code> value
   */

  String toString(String pIndent) {
    StringBuffer buf = new StringBuffer();
    buf.append (pIndent);
    buf.append (getDisplayName());
    buf.append (": branch");
    // -1 is the "no weight" sentinel and is compared exactly, so a branch with weight -1 prints no
    // weight.
    if (getWeight() != -1) buf.append(" weight=" + getWeight());
    int numElements = getNumElements();
    for (int i=0; i<numElements; i++) {
      buf.append("\n");
      // Each nesting level adds two spaces of indent.
      buf.append(getElement(i).toString (pIndent + "  "));
    }
    return buf.toString();
  }
}
