/*
 * Wraps one value together with its text form and its class. The Object constructor sends the
 * value through valueChanged. That method rejects arrays, turns repository items into text through
 * APIUtils, and turns any other value into text through a PropertyEditor found for its runtime
 * class. The primitive constructors box the value and record the primitive class instead. Equality
 * and hash code depend only on the held value.
 */
package atg.process.api.expression;

import atg.core.util.ClassAlias;
import atg.process.api.APIUtils;
import atg.process.api.ConstructContainer;
import atg.process.api.Expression;
import atg.process.api.ProcessAPIException;
import atg.repository.RepositoryItem;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

/**
 * This class acts as a container for an object instance. A Constant stores both the object
 * value and the String representation of that value. Repository items are converted to a String
 * through APIUtils; any other object needs a matching java.beans.PropertyEditor to be
 * represented as a String. Arrays are not accepted.
 */
public class Constant implements Expression, ConstructContainer {
    /**
     * Holds metadata about the class version
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/expression/Constant.java#2 $$Change: 651448 $";

    /**
     * Resource keys passed to APIUtils.getResource to build the ProcessAPIException messages
     * thrown by valueChanged.
     */
    private static final String ILLEGAL_ARRAY = "constantIllegalArray";
    private static final String NO_EDITOR = "constantNoEditor";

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

    private Object mValue;
    /**
     * Text form of mValue, built from a property editor, from APIUtils for repository items, or
     * from toString in the primitive constructors.
     */
    private String mStringValue;
    /**
     * For the primitive constructors this is the primitive class, so Constant(5) reports int.class
     * rather than Integer.class.
     */
    private Class mValueClass;

    /**
     * Lets a subclass change the reported class without touching the held value.
     */
    protected void setValueClass(Class pClass) {
        mValueClass = pClass;
    }

    protected void setStringValue(String pValue) {
        mStringValue = pValue;
    }

    public Object getValue() {
        return mValue;
    }

    public String getValueString() {
        return mStringValue;
    }

    public Class getValueClass() {
        return mValueClass;
    }

    /**
     * A null value leaves value, text and class all null. An array, or a class with no property
     * editor, throws ProcessAPIException.
     */
    public Constant(Object pValue) throws ProcessAPIException {
        valueChanged(pValue);
    }

    public Constant(boolean pValue) {
        mValue = (pValue) ? Boolean.TRUE : Boolean.FALSE;
        mStringValue = mValue.toString();
        mValueClass = boolean.class;
    }

    /**
     * Array.addConstant checks getValueClass against its component type, so new Constant(5) fits
     * an Array of int.class but not one of Integer.class.
     */
    public Constant(int pValue) {
        mValue = new Integer(pValue);
        mStringValue = mValue.toString();
        mValueClass = int.class;
    }

    public Constant(double pValue) {
        mValue = new Double(pValue);
        mStringValue = mValue.toString();
        mValueClass = double.class;
    }

    public Constant(float pValue) {
        mValue = new Float(pValue);
        mStringValue = mValue.toString();
        mValueClass = float.class;
    }

    public Constant(long pValue) {
        mValue = new Long(pValue);
        mStringValue = mValue.toString();
        mValueClass = long.class;
    }

    public Constant(char pValue) {
        mValue = new Character(pValue);
        mStringValue = mValue.toString();
        mValueClass = char.class;
    }

    /**
     * The class and value are assigned last, only after the text conversion has succeeded.
     */
    private void valueChanged(Object pValue) throws ProcessAPIException {
        if (pValue == null) {
            mStringValue = null;
            mValueClass = null;
            mValue = null;
            return;
        }
        Class valueClass = pValue.getClass();

        // Arrays are rejected before any editor lookup, even if an editor exists for the array
        // class.
        if (valueClass.isArray())
            throw new ProcessAPIException(APIUtils.getResource(ILLEGAL_ARRAY,
                                           ClassAlias.encodeClassName(valueClass)));

        if (pValue instanceof RepositoryItem) {
            mStringValue = APIUtils.getRepositoryItemString((RepositoryItem)pValue);
        }
        else {
            // The editor is looked up for the exact runtime class. The value is set on it, then
            // read back with getAsText to get the text form.
            PropertyEditor editor = PropertyEditorManager.findEditor(valueClass);
            if (editor == null)
                throw new ProcessAPIException(APIUtils.getResource(NO_EDITOR, ClassAlias.encodeClassName(valueClass)));

            editor.setValue(pValue);
            mStringValue = editor.getAsText();
        }
        mValueClass = valueClass;
        mValue = pValue;
    }

    /**
     * Only the held values are compared, so constants built with new Constant(5) and with new
     * Constant((Object) Integer.valueOf(5)) are equal even though their classes differ.
     */
    public boolean equals(Object pOther) {
        if (pOther == this) return true;
        if (!(pOther instanceof Constant)) return false;
        Constant other = (Constant)pOther;

        Object otherValue = other.mValue;
        return (otherValue == null) ? mValue == null : otherValue.equals(mValue);
    }

    /**
     * Starts at 31 and adds the value's hash, so every null-valued constant hashes to 31. This
     * matches equals.
     */
    public int hashCode() {
        int hash = 31;
        if (mValue != null) hash += mValue.hashCode();
        return hash;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Constant");
        sb.append(" [");
        sb.append("value=" + mStringValue);
        sb.append(", type=" + ClassAlias.encodeClassName(mValueClass));
        sb.append("]");
        return sb.toString();
    }
}
