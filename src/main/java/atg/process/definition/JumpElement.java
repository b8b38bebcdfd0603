/*
 * A jump element that names its destination in two ways: a target PDL id given at construction,
 * and a separate target id that is set only through setTargetId. copy rebuilds the element from
 * the target PDL id, applies initFrom, and then copies the target id explicitly because no
 * constructor takes it. toString prints the target id, appending the PDL id in brackets when the
 * two differ.
 */
package atg.process.definition;

import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

public class JumpElement
   extends Element {
   // ---------------------------------------
   /** "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/JumpElement.java#2 $$Change: 651448 $" */
   public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/JumpElement.java#2 $$Change: 651448 $";

   static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

   private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
         LangLicense.getLicensedDefault());

   // ---------------------------------------
   String mTargetId;
   String mTargetPDLId;

   // ---------------------------------------
   public JumpElement(String pTargetPDLId) {
      setTargetPDLId(pTargetPDLId);
   }

   // ---------------------------------------
   public JumpElement(String pPDLId, String pTargetPDLId) {
      super(pPDLId);
      setTargetPDLId(pTargetPDLId);
   }

   // ---------------------------------------
   public String getTargetId() {
      return mTargetId;
   }

   // ---------------------------------------
   public void setTargetId(String pTargetId) {
      mTargetId = pTargetId;
   }

   // ---------------------------------------
   public String getTargetPDLId() {
      return mTargetPDLId;
   }

   // ---------------------------------------
   public void setTargetPDLId(String pTargetPDLId) {
      mTargetPDLId = pTargetPDLId;
   }

   // ---------------------------------------
   @Override
   public Element copy() {
      JumpElement copy = new JumpElement(getTargetPDLId());
      copy.initFrom(this);
      // Without this step the copy's target id would stay null, since only the target PDL id goes
      // through the constructor.
      copy.setTargetId(getTargetId());
      return copy;
   }

   // ---------------------------------------
   @Override
   String toString(String pIndent) {
      StringBuffer buf = new StringBuffer();
      buf.append(pIndent);
      buf.append(getDisplayName());
      buf.append(": jump ");
      String targetId = getTargetId();
      String targetPDLId = getTargetPDLId();
      // With a null target id and target PDL id "L1" this prints "[pdlId=L1]". With both set to
      // "L1" it prints just "L1". With both null it prints nothing after "jump ".
      targetId = targetId == null ? "" : targetId;
      if (targetPDLId != null && !targetPDLId.equals(targetId)) {
         targetId = targetId + "[pdlId=" + targetPDLId + "]";
      }
      buf.append(targetId);
      return buf.toString();
   }

   // ---------------------------------------
}
