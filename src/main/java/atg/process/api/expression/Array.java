package atg.process.api.expression;

import atg.core.util.ClassUtils;
import atg.process.api.APIUtils;
import atg.process.api.ConstructContainer;
import atg.process.api.Expression;
import atg.process.api.ProcessAPIException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents an ordered list of Constant expressions that all share one component type.
 */
public class Array implements Expression, ConstructContainer {
    /**
     * Holds metadata about the class version
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/expression/Array.java#2 $$Change: 651448 $";

    private static final String NULL_CONSTANT = "arrayNullConstant";
    private static final String INVALID_CONSTANT_TYPE = "arrayInvalidConstantType";
    private static final String NULL_COMPONENT_TYPE = "arrayNullComponentType";

    private String mConstruct;
    /**
     * This method sets the construct property.
     */
    public void setConstruct(String pConstruct) {
        mConstruct = pConstruct;
    }
    /**
     * This method retrieves the construct property.
     */
    public String getConstruct() {
        return mConstruct;
    }

    /**
     * Kept in insertion order. Every element has passed the null and isValidType checks in
     * addConstant, so no stored element is null. The initial capacity of 3 is only a sizing hint.
     */
    private List mConstants = new ArrayList(3);
    /**
     * This method adds a constant value to the end of this array.
     * @throws ProcessAPIException if the object to be added is not of the same type as
     *         the component type of this array.
     */
    public void addConstant(Constant pConstant) throws ProcessAPIException {
        // Null is rejected first because the type check below dereferences the argument.
        if (pConstant == null)
            throw new ProcessAPIException(APIUtils.getResource(NULL_CONSTANT));
        // The check uses the recorded value class. A Constant built from a primitive, such as new
        // Constant(5), reports int.class, so it is accepted only when the component type is
        // int.class, not Integer.class.
        if (!isValidType(pConstant.getValueClass()))
            throw new ProcessAPIException(APIUtils.getResource(INVALID_CONSTANT_TYPE,
                                           pConstant.getValueClass().getName(),
                                           mComponentType.getName()));
        mConstants.add(pConstant);
    }
    /**
     * This method adds a constant value to the end of this array.
     * @throws ProcessAPIException if the object to be added is not of the same type as
     *         the component type of this array.
     */
    public void addConstant(Object pConstant) throws ProcessAPIException {
        if (pConstant == null)
            throw new ProcessAPIException(APIUtils.getResource(NULL_CONSTANT));
        // This overload checks the raw object's runtime class before wrapping it. The wrapping
        // Constant can still throw for an array or for a class with no PropertyEditor, and in
        // either case nothing is added.
        if (!isValidType(pConstant.getClass()))
            throw new ProcessAPIException(APIUtils.getResource(INVALID_CONSTANT_TYPE,
                                           pConstant.getClass().getName(),
                                           mComponentType.getName()));
        mConstants.add(new Constant(pConstant));
    }
    /**
     * This method adds a constant value to the specified index location in this array.
     * @throws ProcessAPIException if the object to be added is not of the same type as
     *         the component type of this array.
     */
    public void addConstant(int pIndex, Constant pConstant) throws ProcessAPIException {
        if (pConstant == null)
            throw new ProcessAPIException(APIUtils.getResource(NULL_CONSTANT));
        if (!isValidType(pConstant.getValueClass()))
            throw new ProcessAPIException(APIUtils.getResource(INVALID_CONSTANT_TYPE,
                                           pConstant.getValueClass().getName(),
                                           mComponentType.getName()));
        // pIndex may range from 0 to getConstantCount() inclusive. Outside that range the list
        // throws IndexOutOfBoundsException, after the type check has already passed.
        mConstants.add(pIndex, pConstant);
    }
    /**
     * This method adds a constant value to the specified index location in this array.
     * @throws ProcessAPIException if the object to be added is not of the same type as
     *         the component type of this array.
     */
    public void addConstant(int pIndex, Object pConstant) throws ProcessAPIException {
        if (pConstant == null)
            throw new ProcessAPIException(APIUtils.getResource(NULL_CONSTANT));
        if (!isValidType(pConstant.getClass()))
            throw new ProcessAPIException(APIUtils.getResource(INVALID_CONSTANT_TYPE,
                                           pConstant.getClass().getName(),
                                           mComponentType.getName()));
        mConstants.add(pIndex, new Constant(pConstant));
    }
    /**
     * This method returns the total number of constants in this array.
     */
    public int getConstantCount() {
        return mConstants.size();
    }
    /**
     * This method returns the Constant object at the specified index location.
     */
    public Constant getConstant(int pIndex) {
        // An index outside 0 to getConstantCount() - 1 throws IndexOutOfBoundsException rather
        // than returning null.
        return (Constant)mConstants.get(pIndex);
    }
    /**
     * This method returns the value of the constant at the specified index location in this array.
     */
    public Object getConstantValue(int pIndex) {
        Constant con = getConstant(pIndex);
        return (con == null) ? null : con.getValue();
    }
    public Object[] getArrayValue() {
      // The result is created with the component type, so a String component type yields a real
      // String[]. A primitive component type yields an Object[] of the wrapped values. An empty
      // list yields a zero-length array.
      Object[] ret = getComponentType().isPrimitive()
                     ? new Object[this.getConstantCount()]
                     : (Object[])java.lang.reflect.Array.newInstance(getComponentType(),
                                                         this.getConstantCount());
      for (int i = 0; i < ret.length; i++)
          ret[i] = getConstantValue(i);

      return ret;
    }
    /**
     * This method removes and returns the constant at the specified index location in this array.
     */
    public Constant removeConstant(int pIndex) {
        // Constants after pIndex shift down by one index.
        return (Constant)mConstants.remove(pIndex);
    }
    /**
     * This method removes all constants contained in this array.
     */
    public void clearConstants() {
        mConstants.clear();
    }

    private Class mArrayType;

    /**
     * This method retrieves the class that this array represents.
     */
    public Class getArrayType() {
        return mArrayType;
    }

    private Class mComponentType;

    /**
     * This method retrieves the class type that all objects contained in this array must represent.
     */
    public Class getComponentType() {
        return mComponentType;
    }
    /**
     * This method tests to verify whether or not the component type of this array will support the specified
     * object instance.
     */
    boolean isValidType(Class pClass) {
        // Subtypes are accepted. With a component type of Number, Integer and Double values both
        // pass, while String does not.
        return mComponentType.isAssignableFrom(pClass);
    }

    public Array(Class pComponentType) throws ProcessAPIException {
        // A null component type is rejected because every later type check and the array type
        // depend on it.
        if (pComponentType == null)
            throw new ProcessAPIException(APIUtils.getResource(NULL_COMPONENT_TYPE));

        mComponentType = pComponentType;
        // Derived once here. Neither field has a setter, so the two always stay consistent.
        mArrayType = ClassUtils.getArrayClassForClass(mComponentType);
    }

    public Array(Constant[] pValues, Class pComponentType) throws ProcessAPIException {
        if (pComponentType == null)
            throw new ProcessAPIException(APIUtils.getResource(NULL_COMPONENT_TYPE));

        // The component type must be set before any constant is added, since addConstant validates
        // against it.
        mComponentType = pComponentType;
        mArrayType = ClassUtils.getArrayClassForClass(mComponentType);

        // A null source gives an empty array. An element that fails validation aborts construction
        // with a ProcessAPIException.
        if (pValues != null) {
            for (int i = 0; i < pValues.length; i++)
                addConstant(pValues[i]);
        }
    }

    public Array(Object[] pValues, Class pComponentType) throws ProcessAPIException {
        if (pComponentType == null)
            throw new ProcessAPIException(APIUtils.getResource(NULL_COMPONENT_TYPE));

        mComponentType = pComponentType;
        mArrayType = ClassUtils.getArrayClassForClass(mComponentType);

        if (pValues != null) {
            for (int i = 0; i < pValues.length; i++) {
                // Each raw value is wrapped first, so it must be convertible by Constant. The type
                // check then runs on the wrapper's value class.
                Constant constant = new Constant(pValues[i]);
                addConstant(constant);
            }
        }
    }

    public Array(Collection pValues, Class pComponentType) throws ProcessAPIException {
        if (pComponentType == null)
            throw new ProcessAPIException(APIUtils.getResource(NULL_COMPONENT_TYPE));

        mComponentType = pComponentType;
        mArrayType = ClassUtils.getArrayClassForClass(mComponentType);

        if (pValues != null) {
            // Elements are added in the collection's iteration order.
            Iterator iter = pValues.iterator();
            while (iter.hasNext()) {
                Constant constant = new Constant(iter.next());
                addConstant(constant);
            }
        }
    }

    public boolean equals(Object pOther) {
        if (pOther == this) return true;
        // Equality compares only the constants, in order. Component type and construct are
        // ignored, so two arrays with different component types but equal elements are equal.
        if (!(pOther instanceof Array)) return false;
        Array other = (Array)pOther;

        List otherConstants = other.mConstants;
        return otherConstants.equals(mConstants);
    }

    public int hashCode() {
        int hash = 61;
        // Consistent with equals, since it depends only on the constant list.
        hash += mConstants.hashCode();
        return hash;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Array");
        sb.append(" [");

        Iterator iter = mConstants.iterator();
        // Output looks like "Array [elements= {c1, c2}]", where each element is that Constant's
        // toString. An empty array gives "Array [elements= {}]".
        sb.append("elements= {");
        while (iter.hasNext()) {
            sb.append(iter.next().toString());
            if (iter.hasNext()) sb.append(", ");
        }
        sb.append("}");

        sb.append("]");
        return sb.toString();
    }
}
