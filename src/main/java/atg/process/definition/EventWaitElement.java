/*
 * A wait element for an event: it keeps an event type, an event filter and a global flag on top of
 * the recurring flag and optional PDL id handed to WaitElement. Both constructors pass those to
 * the superclass first and then store the three event settings through their setters. copy
 * rebuilds a new instance from the current settings and then calls initFrom with this element.
 * toString(String) renders one indented line for tree dumps.
 */
package atg.process.definition;

import atg.process.filter.Filter;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

public class EventWaitElement
   extends WaitElement {
   // ---------------------------------------
   /** "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/EventWaitElement.java#2 $$Change: 651448 $" */
   public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/EventWaitElement.java#2 $$Change: 651448 $";

   static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

   private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
         LangLicense.getLicensedDefault());

   // ---------------------------------------
   String mEventType;
   /**
    * Defaults to Filter.TRUE, but both constructors overwrite it with whatever filter they are
    * given.
    */
   Filter mEventFilter = Filter.TRUE;
   boolean mGlobal = false;

   // ---------------------------------------
   public EventWaitElement(boolean pRecurring, String pEventType, Filter pEventFilter,
         boolean pGlobal) {
      super(pRecurring);
      setEventType(pEventType);
      setEventFilter(pEventFilter);
      setGlobal(pGlobal);
   }

   // ---------------------------------------
   public EventWaitElement(String pPDLId, boolean pRecurring, String pEventType,
         Filter pEventFilter, boolean pGlobal) {
      super(pPDLId, pRecurring);
      setEventType(pEventType);
      setEventFilter(pEventFilter);
      setGlobal(pGlobal);
   }

   // ---------------------------------------
   public String getEventType() {
      return mEventType;
   }

   // ---------------------------------------
   public void setEventType(String pEventType) {
      mEventType = pEventType;
   }

   // ---------------------------------------
   public Filter getEventFilter() {
      return mEventFilter;
   }

   // ---------------------------------------
   public void setEventFilter(Filter pEventFilter) {
      mEventFilter = pEventFilter;
   }

   // ---------------------------------------
   public boolean isGlobal() {
      return mGlobal;
   }

   // ---------------------------------------
   public void setGlobal(boolean pGlobal) {
      mGlobal = pGlobal;
   }

   // ---------------------------------------
   @Override
   public Element copy() {
      // The PDL id is not passed to this constructor; initFrom(this) on the next line is the only
      // other step applied to the copy.
      Element copy = new EventWaitElement(isRecurring(), getEventType(), getEventFilter(),
            isGlobal());
      copy.initFrom(this);
      return copy;
   }

   // ---------------------------------------
   @Override
   String toString(String pIndent) {
      StringBuffer buf = new StringBuffer();
      buf.append(pIndent);
      buf.append(getDisplayName());
      buf.append(": event ");
      // For a recurring, global wait on event type "X" with the default filter, the result is the
      // indent, the display name, then ": event recurring global X".
      if (isRecurring())
         buf.append("recurring ");
      if (isGlobal())
         buf.append("global ");
      buf.append(getEventType());
      Filter filter = getEventFilter();
      // This is a reference comparison against the Filter.TRUE constant, so a distinct filter
      // object is printed even if it behaves like TRUE.
      if (filter != Filter.TRUE) {
         buf.append(" ");
         buf.append(filter.toString());
      }
      return buf.toString();
   }

   // ---------------------------------------
}
