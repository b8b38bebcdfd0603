package atg.process.definition;

/**
 *
 * Static utility routines for working with well known Element attributes.
 *
 *
 */
public class ElementAttributeUtils implements ElementAttributeConstants {

  /** "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/ElementAttributeUtils.java#2 $$Change: 651448 $" */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/ElementAttributeUtils.java#2 $$Change: 651448 $";


  /**
   * Annotate an element that was created without a backing PDL element,
   * by setting its attributes to mark it as "synthetic"
   * and to identify the family and type associated with the synthetic element
   * within the family of synthetic elements.
   *
   * the element type may be null, if the family has only one type.
   */
  public static void annotateSyntheticElement(Element pElement,
                                              String pElementFamily,
                                              String pElementType) {
    // Delegates with a null originating id, so the element never gets a
    // SYNTHETIC_ORIGINATING_PDL_ID attribute through this overload.
    annotateSyntheticElement(pElement,
                             (String) null,
                             pElementFamily,
                             pElementType);
  }








  /**
   * Annotate an element that was created without a backing PDL element
   * using a "donor" element already existing in the definition.
   *
   * NOTE: if the donor element is synthetic, then when annotating the new
   * synthetic element we will use the donor
   * element's <code>SYNTHETIC_ORIGINATING_PDL_ID</code> attribute.
   *
   */
  public static void annotateSyntheticElement(Element pElement,
                                              Element pOriginator,
                                              String pElementFamily,
                                              String pElementType) {
    // Note: if the donor element is synthetic, its PDL id may be null;
    // in that case getOriginalId falls back on the donor element's SYNTHETIC_ORIGINATING_PDL_ID.
    String originalId = getOriginalId(pOriginator);
    // pOriginator must not be null, because getOriginalId calls getPDLId on it. The id passed on
    // may itself be null when the donor has neither a PDL id nor an originating-id attribute.
    annotateSyntheticElement(pElement,
                             originalId,
                             pElementFamily,
                             pElementType
                             );
  }



  /**
   * Annotate an element that was created without a backing PDL element,
   * by setting its attributes to mark it as "synthetic"
   * and to identify the family and type associated with the synthetic element
   * within the family of synthetic elements.
   *
   * the element type may be null, if the family has only one type.
   */
  public static void annotateSyntheticElement(Element pElement,
                                              String pOriginatingPDLID,
                                              String pElementFamily,
                                              String pElementType) {


    // flag the new element as synthetic and remember the element family
    // and element type associated with that family.
    pElement.addAttribute(SYNTHETIC_ELEMENT_FAMILY, pElementFamily);
    // The type is passed through as given, including null when the family has only one type.
    pElement.addAttribute(SYNTHETIC_ELEMENT_TYPE, pElementType);

    // If we have a pdl id associated with the original element,
    // then associate the new element with the given originating PDL Id
    if (pOriginatingPDLID != null) {
      // Only set when an origin is known. A null origin leaves this attribute untouched.
      pElement.addAttribute(SYNTHETIC_ORIGINATING_PDL_ID, pOriginatingPDLID);
    }
  }



  /**
   * Get the original element id either from the element itself (for non-synthetic element)
   * or from a synthetic attribute recording the original element id.
   */
  public static String getOriginalId(Element pElement) {
    // A PDL id on the element always wins. The attribute is read only when that id is null, and
    // the result is null when both are absent.
    String originalId = pElement.getPDLId();
    if (originalId == null) {
       // The cast throws ClassCastException if the attribute holds something other than a String.
       originalId = (String) pElement.getAttribute(SYNTHETIC_ORIGINATING_PDL_ID);
    }
    return originalId;
  }



}
