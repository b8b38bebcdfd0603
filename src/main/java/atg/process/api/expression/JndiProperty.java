/*
 * References a JNDI resource by its URL, optionally together with a property name on it. As in the
 * other property expressions, the name is kept both whole and split into parts, with APIUtils
 * converting between the two forms. Equality and hash code use the URL and the whole name.
 */
package atg.process.api.expression;

import atg.process.api.APIUtils;
import atg.process.api.Expression;

/**
 * This class represents a reference to a JNDI resource, or a property on it, given by
 * its JNDI URL and an optional property name.
 */
public class JndiProperty implements Expression {
    /**
     * Holds metadata about the class version
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/expression/JndiProperty.java#2 $$Change: 651448 $";

    private String mJndiUrl;
    private String mPropertyName;
    private String[] mPropertyNameParts;

    /**
     * Changing the URL leaves the property name and its parts untouched.
     */
    public void setJndiUrl(String pJndiUrl) {
        mJndiUrl = pJndiUrl;
    }
    public String getJndiUrl() {
        return mJndiUrl;
    }

    /**
     * Builds the whole name from the parts and keeps the array passed in as the same reference.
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


    public JndiProperty() { }

    /**
     * Leaves the property name and its parts null, which stands for the resource itself.
     */
    public JndiProperty(String pJndiUrl) {
        mJndiUrl = pJndiUrl;
    }

    public JndiProperty(String pJndiUrl, String pPropertyName) {
        mJndiUrl = pJndiUrl;
        setPropertyName(pPropertyName);
    }

    public JndiProperty(String pJndiUrl, String[] pPropertyNameParts) {
        mJndiUrl = pJndiUrl;
        setPropertyName(pPropertyNameParts);
    }

    /**
     * Two instances are equal when their URLs and their whole names match, with null matching only
     * null. The parts array is not compared.
     */
    public boolean equals(Object pOther) {
        if (pOther == this) return true;
        if (!(pOther instanceof JndiProperty)) return false;

        JndiProperty other = (JndiProperty)pOther;

        String otherUrl = other.mJndiUrl;
        String otherPropName = other.mPropertyName;

        return ((otherUrl == null) ? mJndiUrl == null :
              otherUrl.equals(mJndiUrl)) &&
              ((otherPropName == null) ? mPropertyName == null :
               otherPropName.equals(mPropertyName));
    }

    /**
     * Starts at 71 and adds the hashes of the URL and the name when they are non-null. This keeps
     * it consistent with equals.
     */
    public int hashCode() {
        int hash = 71;
        if (mJndiUrl != null) hash += mJndiUrl.hashCode();
        if (mPropertyName != null) hash += mPropertyName.hashCode();
        return hash;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("JndiProperty");
        sb.append(" [");
        sb.append("jndiUrl=" + mJndiUrl);
        sb.append(", propertyName=" + mPropertyName);
        sb.append("]");
        return sb.toString();
    }
}
