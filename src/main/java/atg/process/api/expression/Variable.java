/*
 * Holds a variable's name and Java type without checking either value. Both fields may be null,
 * and equals, hashCode and toString each handle that case.
 */
package atg.process.api.expression;

import atg.process.api.Expression;

/**
 * This class is a placeholder for a variable whose name and type are specified.
 */
public class Variable implements Expression {
    /**
     * Holds metadata about the class version
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/expression/Variable.java#2 $$Change: 651448 $";

    /**
     * Package-private, so other classes in this package can read and set it without using the
     * accessors.
     */
    String mVariableName;
    public String getVariableName() {
        return mVariableName;
    }
    public void setVariableName(String pVariableName) {
        mVariableName = pVariableName;
    }

    Class mVariableType;
    public Class getVariableType() {
        return mVariableType;
    }
    public void setVariableType(Class pVariableType) {
        mVariableType = pVariableType;
    }

    /**
     * Leaves both name and type null until the setters are called.
     */
    public Variable()
    {
    }

    /**
     * This constructor sets the variable name, and the variable type
     * for this variable
     */
    public Variable(String pVariableName, Class pVariableType) {
        mVariableName = pVariableName;
        mVariableType = pVariableType;
    }

    /**
     * Name and type must both match, where a null field equals only another null field. Types are
     * compared with Class.equals.
     */
    public boolean equals(Object pOther) {
        if (pOther == this) return true;
        if (!(pOther instanceof Variable)) return false;
        Variable other = (Variable)pOther;

        String otherName = other.mVariableName;
        Class otherType = other.mVariableType;
        return ((otherName == null) ? mVariableName == null :
                otherName.equals(mVariableName)) &&
               ((otherType == null) ? mVariableType == null :
                otherType.equals(mVariableType));
    }

    /**
     * Starts at 83 and adds the hash of each non-null field, so two variables with both fields
     * unset both hash to 83.
     */
    public int hashCode() {
        int hash = 83;
        if (mVariableName != null) hash += mVariableName.hashCode();
        if (mVariableType != null) hash += mVariableType.hashCode();
        return hash;
    }

    /**
     * Prints the type through getName, or the text null when no type is set. This avoids calling a
     * method on a null type.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Variable");
        sb.append(" [");
        sb.append("variableName=" + mVariableName);
        sb.append(", variableType=");
        if (mVariableType == null) {
            sb.append("null");
        } else {
            sb.append(mVariableType.getName());
        }
        sb.append("]");
        return sb.toString();
    }
}
