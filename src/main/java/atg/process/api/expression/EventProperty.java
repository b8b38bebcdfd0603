/*
 * Names a property on the event being processed. The name is kept both as a single string and as
 * an array of parts, and each setter derives the other form through APIUtils so the two stay in
 * step. The construct string set on the object takes part in equality and hash code alongside the
 * name.
 */
package atg.process.api.expression;

import atg.process.api.APIUtils;
import atg.process.api.ConstructContainer;
import atg.process.api.Expression;

/**
 * This class represents a reference to a property on the event being processed by the process where this expression is used.
 */
public class EventProperty implements Expression, ConstructContainer {
    /**
     * Holds metadata about the class version
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/expression/EventProperty.java#2 $$Change: 651448 $";

    private String mConstruct;
    /**
     * This method sets the construct property.
     */
    public void setConstruct(String pConstruct) {
        mConstruct = pConstruct;
    }
    /**
     * This method gets the construct property.
     */
    public String getConstruct() {
        return mConstruct;
    }

    /**
     * The two fields always change together, and only through the setPropertyName overloads.
     */
    private String mPropertyName;
    private String[] mPropertyNameParts;

    /**
     * The array passed in is stored as the same reference, so later edits to it are not reflected
     * in mPropertyName.
     */
    public void setPropertyName(String[] pPropertyNameParts) {
        mPropertyName = APIUtils.constructPropertyName(pPropertyNameParts);
        mPropertyNameParts = pPropertyNameParts;
    }

    public void setPropertyName(String pPropertyName) {
        mPropertyName = pPropertyName;
        mPropertyNameParts = APIUtils.deconstructPropertyName(pPropertyName);
    }

    public String[] getPropertyNameParts() {
        return mPropertyNameParts;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    /**
     * Leaves the name, its parts and the construct all null until a setter is called.
     */
    public EventProperty() {
    }

    public EventProperty(String pPropertyName) {
        setPropertyName(pPropertyName);
    }

    public EventProperty(String[] pPropertyNameParts) {
        setPropertyName(pPropertyNameParts);
    }

    /**
     * Compares the name and the construct, with null matching only null. The parts are not
     * compared, because they come from the name.
     */
    public boolean equals(Object pOther) {
        if (pOther == this) return true;
        if (!(pOther instanceof EventProperty)) return false;

        EventProperty other = (EventProperty)pOther;

        String otherPropName = other.mPropertyName;
        String otherConstruct = other.mConstruct;

        return ( (otherPropName == null) ? mPropertyName == null :
                otherPropName.equals(mPropertyName)) &&
              ( (otherConstruct == null) ? mConstruct == null :
                otherConstruct.equals(mConstruct));
    }

    /**
     * Starts at 29 and adds the hash of each non-null field that equals compares.
     */
    public int hashCode() {
        int hash = 29;
        if (mPropertyName != null) hash += mPropertyName.hashCode();
        if (mConstruct != null) hash += mConstruct.hashCode();
        return hash;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("EventProperty");
        sb.append(" [");
        sb.append("propertyName=" + mPropertyName);
        sb.append(", construct=" + mConstruct);
        sb.append("]");
        return sb.toString();
    }
}
