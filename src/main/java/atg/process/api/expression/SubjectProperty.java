package atg.process.api.expression;

import atg.process.api.APIUtils;
import atg.process.api.Expression;

/**
 * This class represents a reference to a property on the subject of the process, with an
 * optional property type.
 */
public class SubjectProperty implements Expression {
    /**
     * Holds metadata about the class version
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/expression/SubjectProperty.java#2 $$Change: 651448 $";

    private String mPropertyName;
    /**
     * Kept in step with mPropertyName by both setters. The array is stored as passed, not copied.
     */
    private String[] mPropertyNameParts;
    private String mPropertyType;

    /**
     * Sets the subject property to the property name given.  You can use
     * deconstructPropertyName in APIUtils to break up a complex
     * property such as mySubjectItemProperty.recipients to be passed in here
     */
    public void setPropertyName(String[] pPropertyNameParts) {
        mPropertyName = APIUtils.constructPropertyName(pPropertyNameParts);
        mPropertyNameParts = pPropertyNameParts;
    }

    public void setPropertyName(String pPropertyName) {
        mPropertyName = pPropertyName;
        mPropertyNameParts = APIUtils.deconstructPropertyName(pPropertyName);
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public String[] getPropertyNameParts() {
        return mPropertyNameParts;
    }

    public void setPropertyType(String pPropertyType) {
        // The type is independent of the name, and no setter changes both.
        mPropertyType = pPropertyType;
    }

    public String getPropertyType() {
        return mPropertyType;
    }

    public SubjectProperty() { }

    public SubjectProperty(String pPropertyName) {
        setPropertyName(pPropertyName);
    }

    public SubjectProperty(String[] pPropertyNameParts) {
        setPropertyName(pPropertyNameParts);
    }

    public boolean equals(Object pOther) {
        if (pOther == this) return true;
        if (!(pOther instanceof SubjectProperty)) return false;

        SubjectProperty other = (SubjectProperty)pOther;
        // Equality uses the name and the type, not the parts. Instances differing only in type are
        // unequal.
        String otherPropName = other.mPropertyName;
        String otherPropType = other.mPropertyType;
        return ((otherPropName == null) ? mPropertyName == null :
                otherPropName.equals(mPropertyName)) &&
               ((otherPropType == null) ? mPropertyType == null :
                otherPropType.equals(mPropertyType));
    }

    public int hashCode() {
        int hash = 47;
        // Consistent with equals, since it depends only on the name and the type.
        if (mPropertyName != null) hash += mPropertyName.hashCode();
        if (mPropertyType != null) hash += mPropertyType.hashCode();
        return hash;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SubjectProperty");
        sb.append(" [");
        sb.append("propertyName=" + mPropertyName);
        // The type is printed only when set. With a null type the output is "SubjectProperty
        // [propertyName=a]".
        if (mPropertyType != null) {
            sb.append(", propertyType=" + mPropertyType);
        }
        sb.append("]");
        return sb.toString();
    }
}
