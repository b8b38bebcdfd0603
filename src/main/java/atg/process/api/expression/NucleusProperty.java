package atg.process.api.expression;

import atg.process.api.APIUtils;
import atg.process.api.Expression;

/**
 * This class is a wrapper around a reference to a Nucleus component, given by its
 * Nucleus path, or to a property on that component.
 */
public class NucleusProperty implements Expression {
    /**
     * Holds metadata about the class version
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/expression/NucleusProperty.java#2 $$Change: 651448 $";

    /**
     * These two fields are package-visible, so code in this package can assign mPropertyName
     * directly without updating mPropertyNameParts. Only the setters keep both in step.
     */
    String mNucleusPath;
    String mPropertyName;
    private String[] mPropertyNameParts;

    public String getNucleusPath() {
        return mNucleusPath;
    }
    public void setNucleusPath(String pNucleusPath) {
        mNucleusPath = pNucleusPath;
    }

    /**
     * Sets the Nucleus property to the property name given.  You can use
     * deconstructPropertyName in APIUtils to break up a complex
     * property such as mySubComponent.recipients to be passed in here
     */
    public void setPropertyName(String[] pPropertyNameParts) {
        // The parts array is stored as passed, so later changes to it are not reflected in the
        // joined name.
        mPropertyName = APIUtils.constructPropertyName(pPropertyNameParts);
        mPropertyNameParts = pPropertyNameParts;
    }
    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String pPropertyName) {
        mPropertyName = pPropertyName;
        mPropertyNameParts = APIUtils.deconstructPropertyName(pPropertyName);
    }
    public String[] getPropertyNameParts() {
        return mPropertyNameParts;
    }


    public NucleusProperty() { }

    public NucleusProperty(String pNucleusPath) {
        // Leaves the property name and its parts null.
        mNucleusPath = pNucleusPath;
    }

    public NucleusProperty(String pNucleusPath, String pPropertyName) {
        mNucleusPath = pNucleusPath;
        setPropertyName(pPropertyName);
    }

    public NucleusProperty(String pNucleusPath, String[] pPropertyNameParts) {
        mNucleusPath = pNucleusPath;
        setPropertyName(pPropertyNameParts);
    }

    public boolean equals(Object pOther) {
        if (pOther == this) return true;
        if (!(pOther instanceof NucleusProperty)) return false;

        NucleusProperty other = (NucleusProperty)pOther;

        // Equality uses the path and the property name, not the parts. The same path with a null
        // name and with a set name gives unequal objects.
        String otherPath = other.mNucleusPath;
        String otherProperty = other.mPropertyName;
        return ((otherPath == null) ? mNucleusPath == null :
              otherPath.equals(mNucleusPath)) &&
              ((otherProperty == null) ? mPropertyName == null :
               otherProperty.equals(mPropertyName));
    }

    public int hashCode() {
        int hash = 53;
        // Consistent with equals, since it depends only on the path and the property name.
        if (mNucleusPath != null) hash += mNucleusPath.hashCode();
        if (mPropertyName != null) hash += mPropertyName.hashCode();
        return hash;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("NucleusProperty");
        sb.append(" [");
        sb.append("nucleusPath=" + mNucleusPath);
        sb.append(", propertyName=" + mPropertyName);
        sb.append("]");
        return sb.toString();
    }
}
