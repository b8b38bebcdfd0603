/*
 * A label element with no state of its own beyond what Element holds, and it can be built with or
 * without a PDL id. copy creates a fresh instance through the no-argument constructor and calls
 * initFrom(this). toString renders the indent and display name followed by ": label".
 */
package atg.process.definition;

import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

public class LabelElement
   extends Element {
   // ---------------------------------------
   /** "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/LabelElement.java#2 $$Change: 651448 $" */
   public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/LabelElement.java#2 $$Change: 651448 $";

   static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

   private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
         LangLicense.getLicensedDefault());

   // ---------------------------------------
   public LabelElement() {
   }

   // ---------------------------------------
   public LabelElement(String pPDLId) {
      super(pPDLId);
   }

   // ---------------------------------------
   @Override
   public Element copy() {
      // The PDL id is not passed here, so anything the copy keeps from the original comes through
      // initFrom(this).
      Element copy = new LabelElement();
      copy.initFrom(this);
      return copy;
   }

   // ---------------------------------------
   @Override
   String toString(String pIndent) {
      StringBuffer buf = new StringBuffer();
      buf.append(pIndent);
      buf.append(getDisplayName());
      buf.append(": label");
      return buf.toString();
   }

   // ---------------------------------------
}
