package atg.process.expression;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ClassAlias;
import atg.core.util.ClassUtils;
import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

//-------------------------------------
/**
 * This utility class provides support for manipulating expression values.
 */

public class ExpressionUtils {

  //---------------------------------------------------------------------------
  // class constants
  //---------------------------------------------------------------------------

  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/ExpressionUtils.java#2 $$Change: 651448 $";

  //-----------------------------------
  /**
   * <p>
   * Resource bundle name.
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  
  /**
   * <p>
   * Resource bundle.
   */
  private static ResourceBundle sResourceBundle = 
      ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());  

  /** Special constant for variables that have not been modified */

  public static final String NOT_MODIFIED = "__not_modified";

  /** An Integer instance with a value of zero */

  static final Integer ZERO = new Integer(0);

  /** Standard converter for transforming from Strings */

  static DynamicPropertyConverter CONVERTER = DynamicPropertyConverterImpl.CONVERTER;

  //---------------------------------------------------------------------------
  // public class methods
  //---------------------------------------------------------------------------
  
  //---------------------------------------------------------------------------
  /**
   * Given current, modifed, and variable value information, this method calculates
   * the newly modified value.
   *
   * @param pCurrentValue The variable's current value.
   * @param pModifierValue The variable modification value.
   * @param pOperator The modification operation.
   * @param pValueDescriptor A descriptor for the variable's property type.
   * @param pVariableName The name of the variable being modified.
   *
   * @return The newly modified value.
   *
   * @throws ProcessException Thrown if the set operation cannot be calculated.
   */

  public static Object calculateModifiedValue (Object pCurrentValue,
                                               Object pModifierValue,
                                               int pOperator,
                                               DynamicPropertyDescriptor pValueDescriptor,
                                               String pVariableName)
      throws ProcessException
  {
    // pValueDescriptor must not be null, and its types are passed on as they are.
    Class valueType = pValueDescriptor.getPropertyType ();
    Class valueComponentType = pValueDescriptor.getComponentPropertyType ();
    return calculateModifiedValue(pCurrentValue, pModifierValue, pOperator,
                                  valueType, valueComponentType, pVariableName);
  }

  //---------------------------------------------------------------------------
  /**
   * An alternative for calculateModifiedValue that expects to be passed the
   * type and component type directly.
   */

  public static Object calculateModifiedValue (Object pCurrentValue,
                                               Object pModifierValue,
                                               int pOperator,
                                               Class pValueType,
                                               Class pValueComponentType,
                                               String pVariableName)
      throws ProcessException
  {
    // If the modifier value is null, then the variable is not modifed

    if (pModifierValue == null) return (NOT_MODIFIED);

    // Make sure that the current value is an instance of the variable type

    if (pCurrentValue != null &&
        !pValueType.isInstance (pCurrentValue)) {

      // Check to see if the current value is an instance of wrapper class

      Class wrapperType = ClassUtils.getWrapperType(pValueType);
      // The current value is also accepted when it is the boxed form of a primitive value type or,
      // for multi-valued types, an instance of the wrapper array type for the component type.
      if ((wrapperType != null && wrapperType.isInstance(pCurrentValue)) ||
          (pValueComponentType != null &&
           (wrapperType = ClassUtils.getArrayWrapperType(pValueComponentType)) != null &&
           wrapperType.isInstance(pCurrentValue))) {

        // Everything's fine, we just got the wrapper version of a primtive type
      }

      else {
        // This is reached only with a non-null current value, so getClass cannot fail here.
        Object[] args = { pVariableName,
                          pCurrentValue,
                          ClassAlias.encodeClassName (pCurrentValue.getClass ()),
                          ClassAlias.encodeClassName (pValueType) };

        throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidValueForType",
                             MY_RESOURCE_NAME, sResourceBundle, args));
      }
    }

    // Operator codes are 1 assign, 2 append, 3 append once, 4 append all, 5 add and 6 subtract.
    // Any other code throws.
    switch (pOperator) {
      //-------------------------------------
      // These are the additive cases...
      //

    case MutableExpression.OPERATOR_ASSIGN: // assign
      {
        // The check uses the unconverted modifier, so a value that only becomes equal after
        // conversion, such as a String "5" against an Integer 5, is still returned as a
        // modification. For arrays equals is identity, so an array with equal contents never
        // counts as unchanged.
        if (pModifierValue.equals (pCurrentValue))
          return (NOT_MODIFIED);

        // If the value is an array we want to be able to convert
        // any set to an array of that type (or just the set if the
        // set value matches!)

        Object modifier;

        // A component type marks a multi-valued variable, which must be declared as an array, List
        // or Set. The whole modifier is then converted to that collection type.
        if (pValueComponentType != null) {

          // Make sure that we're going to add a set (List, Set, or array)

          if (!(pValueType.isArray ()) &&
              !(List.class.isAssignableFrom (pValueType)) &&
              !(Set.class.isAssignableFrom (pValueType))) {

            Object[] args = { pVariableName, ClassAlias.encodeClassName (pValueType) };

            throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAssignValueType",
                                 MY_RESOURCE_NAME, sResourceBundle, args));
          }

          // Try to convert the modifier value to the value type

          modifier = convertValue (pModifierValue, pValueType, pValueComponentType);

          // Null here means the converter threw IllegalArgumentException, which convertValue maps
          // to null.
          if (modifier == null) {

            Object[] args = { pModifierValue, 
                              ClassAlias.encodeClassName(pModifierValue.getClass()),
                              pVariableName,
                              ClassAlias.encodeClassName(pValueType),
                              ClassAlias.encodeClassName(pValueComponentType)};

            throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAssignModifierMulti",
                                 MY_RESOURCE_NAME, sResourceBundle, args));
          }
        }

        else {

          // Non-multi valued properties are easy.

          modifier = convertValue (pModifierValue, pValueType);

          if (modifier == null) {

            Object[] args = { pModifierValue,
                              ClassAlias.encodeClassName (pModifierValue.getClass ()),
                              pVariableName,
                              ClassAlias.encodeClassName (pValueType) };

            throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAssignModifier",
                                 MY_RESOURCE_NAME, sResourceBundle, args));
          }

        }

        return (modifier);
      }

    case MutableExpression.OPERATOR_APPEND: // append
      {

        // Cases here are based on the value's datatype
        // We only support arrays, lists, and sets and will convert
        // any of those to the appropriate type of array (or list or set)

        if (pValueType.isArray ()) {

          // Get the modifier value converted to the array's type

          Object modifier = convertValue (pModifierValue, pValueComponentType);

          if (modifier == null) {
            Object[] args = { pModifierValue,
                              ClassAlias.encodeClassName (pModifierValue.getClass ()),
                              pVariableName,
                              ClassAlias.encodeClassName (pValueType),
                              ClassAlias.encodeClassName (pValueComponentType) };

            throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendModifierForArray",
                                 MY_RESOURCE_NAME, sResourceBundle, args));
          }

          // The array can be null or empty or non-empty

          Object array;
          if (pCurrentValue == null) {

            // A null array becomes a one-element array holding just the modifier.
            array = Array.newInstance (pValueComponentType, 1);

            Array.set (array, 0, modifier);
          }

          else {

            int last = Array.getLength (pCurrentValue);

            // A current length of 3 gives a new array of length 4, with the modifier at index 3.
            array = Array.newInstance (pValueComponentType, (last + 1));

            for (int i = 0; i < last; i++)
              Array.set (array, i, Array.get (pCurrentValue, i));

            Array.set (array, last, modifier);
          }

          return (array);
        }

        else
          if (List.class.isAssignableFrom (pValueType)) {

            // Get the modifier value converted to the appropriate object trype

            Object modifier = convertValue (pModifierValue, pValueComponentType);

            if (modifier == null) {
              Object[] args = { pModifierValue,
                                ClassAlias.encodeClassName (pModifierValue.getClass ()),
                                pVariableName,
                                ClassAlias.encodeClassName (pValueType),
                                ClassAlias.encodeClassName (pValueComponentType) };

              throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendModifierForList",
                                   MY_RESOURCE_NAME, sResourceBundle, args));
            }

            // Lists and sets are changed in place and the same instance is returned, so the
            // caller's current value is already modified before the result is stored. In append,
            // arrays are instead always copied into a new array one slot longer.
            List list = (pCurrentValue == null ?
                         new ArrayList () : (List)pCurrentValue);

            list.add (modifier);

            return (list);
          }

          // Else if it's a Set

          else
            if (Set.class.isAssignableFrom (pValueType)) {

              // Get the modifier value converted to the appropriate object type

              Object modifier = convertValue (pModifierValue, pValueComponentType);

              if (modifier == null) {
                Object[] args = { pModifierValue,
                                  ClassAlias.encodeClassName (pModifierValue.getClass ()),
                                  pVariableName,
                                  ClassAlias.encodeClassName (pValueType),
                                  ClassAlias.encodeClassName (pValueComponentType) };

                throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendModifierForSet",
                                     MY_RESOURCE_NAME, sResourceBundle, args));
              }

              Set set = (pCurrentValue == null ?
                         new HashSet () : (Set)pCurrentValue);

              set.add (modifier);

              return (set);
            }
            else {
              Object[] args = { pVariableName, ClassAlias.encodeClassName (pValueType) };

              throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendValueType",
                                   MY_RESOURCE_NAME, sResourceBundle, args));
            }
      }

      //-------------------------------------

    case MutableExpression.OPERATOR_APPEND_ONCE: // append once
      {

        // Like APPEND but the value is not re-added if it is already present

        if (pValueType.isArray ()) {

          // Get the modifier value converted to the array's type

          Object modifier = convertValue (pModifierValue, pValueComponentType);

          if (modifier == null) {
            Object[] args = { pModifierValue,
                              ClassAlias.encodeClassName (pModifierValue.getClass ()),
                              pVariableName,
                              ClassAlias.encodeClassName (pValueType),
                              ClassAlias.encodeClassName (pValueComponentType) };

            throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendOnceModifierForArray",
                                 MY_RESOURCE_NAME, sResourceBundle, args));
          }

          Object array;
          // The new array is filled while scanning. If the modifier is found, the scan stops and
          // the partly filled copy is dropped, so the caller gets back the very same array it
          // passed in. For example, current {a, b} with modifier b returns current itself, while
          // modifier c gives a new {a, b, c}.
          if (pCurrentValue != null) {

            int last = Array.getLength (pCurrentValue);

            array = Array.newInstance (pValueComponentType, (last + 1));

            boolean shouldModify = true;
            Object elt;

            for (int i = 0; i < last; i++) {

              // Check for a matching value in the current array

              elt = Array.get (pCurrentValue, i);

              // The test is modifier.equals(element), so null elements never match, and a match
              // depends on the converted modifier's own equals.
              if (modifier.equals (elt)) {
                shouldModify = false;
                break;
              }
              else
                Array.set (array, i, elt);
            }

            if (shouldModify)
              Array.set (array, last, modifier);

            // Else we just return the current array

            else
              array = pCurrentValue;
          }

          else {

            // Create a new array container

            array = Array.newInstance (pValueComponentType, 1);
            Array.set (array, 0, modifier);
          }

          return (array);
        }

        else
          if (List.class.isAssignableFrom (pValueType)) {

            // Get the modifier value converted to the appropriate object trype

            Object modifier = convertValue (pModifierValue, pValueComponentType);

            if (modifier == null) {
              Object[] args = { pModifierValue,
                                ClassAlias.encodeClassName (pModifierValue.getClass ()),
                                pVariableName,
                                ClassAlias.encodeClassName (pValueType),
                                ClassAlias.encodeClassName (pValueComponentType) };

              throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendOnceModifierForList",
                                   MY_RESOURCE_NAME, sResourceBundle, args));
            }

            List list = (pCurrentValue == null ?
                         new ArrayList () : (List)pCurrentValue);

            // Only the new value is checked, and duplicates already in the list are left as they
            // are.
            if (!list.contains (modifier))
              list.add (modifier);

            return (list);
          }

          // Else if it's a Set

          else
            if (Set.class.isAssignableFrom (pValueType)) {

              // Get the modifier value converted to the appropriate object type

              Object modifier = convertValue (pModifierValue, pValueComponentType);

              if (modifier == null) {
                Object[] args = { pModifierValue,
                                  ClassAlias.encodeClassName (pModifierValue.getClass ()),
                                  pVariableName,
                                  ClassAlias.encodeClassName (pValueType),
                                  ClassAlias.encodeClassName (pValueComponentType) };

                throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendOnceModifierForSet",
                                     MY_RESOURCE_NAME, sResourceBundle, args));
              }

              Set set = (pCurrentValue == null ?
                         new HashSet () : (Set)pCurrentValue);

              // Set.add already ignores an element that is present, so append once behaves like
              // append here.
              set.add (modifier);

              return (set);
            }
            else {
              Object[] args = { pVariableName, ClassAlias.encodeClassName (pValueType) };

              throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendOnceValueType",
                                   MY_RESOURCE_NAME, sResourceBundle, args));
            }
      }

      //-------------------------------------

    case MutableExpression.OPERATOR_APPEND_ALL: // append all
      {

        // Like APPEND but all values from the modifier array or list or set
        // are added to the current value instead of just the modifier itself.
        // The modifier value that we're Going to retrieve here is always
        // the same type as the current value, there is no support for converting
        // from one to the other.

        if (pValueType.isArray ()) {

          // Get the modifier value converted to the array type

          Object modifier = convertValue (pModifierValue, pValueType, pValueComponentType);

          // Unlike the other append modes, the modifier is converted to the whole collection type,
          // not to the component type, so it must be something the converter can turn into a
          // collection of that type.
          if (modifier == null) {
            Object[] args = { pModifierValue,
                              ClassAlias.encodeClassName (pModifierValue.getClass ()),
                              pVariableName,
                              ClassAlias.encodeClassName (pValueType),
                              ClassAlias.encodeClassName (pValueComponentType) };

            throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendAllModifier",
                                 MY_RESOURCE_NAME, sResourceBundle, args));
          }

          // A null current array counts as empty.
          int len1 = (pCurrentValue == null ? 0 : Array.getLength (pCurrentValue));
          int len2 = Array.getLength (modifier);

          // Current elements come first, then modifier elements. A current length of 2 and a
          // modifier length of 3 give a new array of 5, with the modifier's elements at indexes 2
          // to 4. An empty modifier still yields a fresh copy, never NOT_MODIFIED.
          Object array = Array.newInstance (pValueComponentType, (len1 + len2));

          for (int i = 0; i < len1; i++)
            Array.set (array, i, Array.get (pCurrentValue, i));

          for (int i = 0; i < len2; i++)
            Array.set (array, (i + len1), Array.get (modifier, i));

          return (array);
        }

        else
          if (List.class.isAssignableFrom (pValueType)) {

            // Get the modifier value converted to the appropriate object trype

            Object modifier = convertValue (pModifierValue, pValueType, pValueComponentType);

            if (modifier == null) {
              Object[] args = { pModifierValue,
                                ClassAlias.encodeClassName (pModifierValue.getClass ()),
                                pVariableName,
                                ClassAlias.encodeClassName (pValueType),
                                ClassAlias.encodeClassName (pValueComponentType) };

              throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendAllModifier",
                                   MY_RESOURCE_NAME, sResourceBundle, args));
            }

            List list = (pCurrentValue == null ?
                         new ArrayList () : (List)pCurrentValue);

            // The cast relies on the converted value being a List, since it was converted to
            // pValueType.
            list.addAll ((List)modifier);

            return (list);
          }

          // Else if it's a Set

          else
            if (Set.class.isAssignableFrom (pValueType)) {

              // Get the modifier value converted to the appropriate object type

              Object modifier = convertValue (pModifierValue, pValueType, pValueComponentType);

              if (modifier == null) {
                Object[] args = { pModifierValue,
                                  ClassAlias.encodeClassName (pModifierValue.getClass ()),
                                  pVariableName,
                                  ClassAlias.encodeClassName (pValueType),
                                  ClassAlias.encodeClassName (pValueComponentType) };

                throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendAllModifier",
                                     MY_RESOURCE_NAME, sResourceBundle, args));
              }

              Set set = (pCurrentValue == null ?
                         new HashSet () : (Set)pCurrentValue);

              // The cast relies on the converted value being a Set, since it was converted to
              // pValueType.
              set.addAll ((Set)modifier);

              return (set);
            }
            else {
              Object[] args = { pVariableName, ClassAlias.encodeClassName (pValueType) };

              throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAppendAllValueType",
                                   MY_RESOURCE_NAME, sResourceBundle, args));
            }
      }

      //-------------------------------------

    case MutableExpression.OPERATOR_ADD: // add
      {

        // Variable must be numeric

        if (!(Number.class.isAssignableFrom (pValueType))) {

          // Primitive value types such as int.class also land here, since Number is not assignable
          // from them.
          Object[] args = { pVariableName, ClassAlias.encodeClassName (pValueType) };

          throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAddValueType",
                               MY_RESOURCE_NAME, sResourceBundle, args));
        }

        // Convert modifier value to appropriate type

        Object modifierObj = convertValue (pModifierValue, pValueType);

        if (modifierObj == null) {
          Object[] args = { pModifierValue,
                            ClassAlias.encodeClassName (pModifierValue.getClass ()),
                            pVariableName,
                            ClassAlias.encodeClassName (pValueType) };

          throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidAddModifier",
                               MY_RESOURCE_NAME, sResourceBundle, args));
        }

        // Current might be null...

        Number current = (pCurrentValue == null ?
                          ZERO : (Number)pCurrentValue);
        Number modifier = (Number)modifierObj;

        // A zero modifier, compared as a double after conversion, returns NOT_MODIFIED before a
        // null current value is replaced by ZERO, so a null variable stays null rather than
        // becoming zero.
        if (modifier.doubleValue () == 0.0d)
          return (NOT_MODIFIED);

        // Narrowing casts wrap on overflow: a Byte of 120 plus 10 gives (byte)130, which is -126.
        // Integer and Long sums wrap the same way without any error. Any Number type other than
        // the six boxed types here is computed in double and returned as a Double.
        if (pValueType == Byte.class)
          return (new Byte ((byte)(current.byteValue () + modifier.byteValue ())));

        else
          if (pValueType == Short.class)
            return (new Short ((short)(current.shortValue () + modifier.shortValue ())));

          else
            if (pValueType == Integer.class)
              return (new Integer (current.intValue () + modifier.intValue ()));

            else
              if (pValueType == Long.class)
                return (new Long (current.longValue () + modifier.longValue ()));

              else
                if (pValueType == Float.class)
                  return (new Float (current.floatValue () + modifier.floatValue ()));

                else
                  return (new Double (current.doubleValue () + modifier.doubleValue ()));
      }

      //-------------------------------------
      // These are the subtractive cases...
      //

    case MutableExpression.OPERATOR_SUBTRACT: // subtract
      {

        // Variable must be numeric

        if (!(Number.class.isAssignableFrom (pValueType))) {

          Object[] args = { pVariableName, ClassAlias.encodeClassName (pValueType) };

          throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidSubtractValueType",
                               MY_RESOURCE_NAME, sResourceBundle, args));
        }

        // Convert modifier value to the appropriate type

        Object modifierObj = convertValue (pModifierValue, pValueType);

        if (modifierObj == null) {
          Object[] args = { pModifierValue,
                            ClassAlias.encodeClassName (pModifierValue.getClass ()),
                            pVariableName,
                            ClassAlias.encodeClassName (pValueType) };

          throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidSubtractModifier",
                               MY_RESOURCE_NAME, sResourceBundle, args));
        }

        // Current might be null...

        Number current = (pCurrentValue == null ?
                          ZERO : (Number)pCurrentValue);
        Number modifier = (Number)modifierObj;

        if (modifier.doubleValue () == 0.0d)
          return (NOT_MODIFIED);

        // This wraps the same way as add, so a Short of -32768 minus 1 gives 32767. Other Number
        // types are again computed in double and returned as a Double.
        if (pValueType == Byte.class)
          return (new Byte ((byte)(current.byteValue () - modifier.byteValue ())));

        else
          if (pValueType == Short.class)
            return (new Short ((short)(current.shortValue () - modifier.shortValue ())));

          else
            if (pValueType == Integer.class)
              return (new Integer (current.intValue () - modifier.intValue ()));

            else
              if (pValueType == Long.class)
                return (new Long (current.longValue () - modifier.longValue ()));

              else
                if (pValueType == Float.class)
                  return (new Float (current.floatValue () - modifier.floatValue ()));

                else
                  return (new Double (current.doubleValue () - modifier.doubleValue ()));
      }

    default:
      {
        // The unknown operator code is passed into the message.
        Object[] args = { new Integer(pOperator) };

        throw new ProcessException(ResourceUtils.getMsgResource("expressionUtilsInvalidOperator",
                             MY_RESOURCE_NAME, sResourceBundle, args));
      }
    }
  }

  //-------------------------------------
  /**
   * Wrapper for the value converter that catches the exception and return null instead.
   */

  static Object convertValue(Object pValue, Class pType) {
    try {
      // Only IllegalArgumentException is turned into null, and any other exception from the
      // converter reaches the caller.
      return CONVERTER.convertValue (pType, pValue);
    }
    catch (IllegalArgumentException ex) {
      return null;
    }
  }

  //-------------------------------------
  /**
   * Wrapper for the values converter that catches the exception and returns null
   * instead.  Used for multivalued properties.
   */

  static Object convertValue(Object pValue, Class pType, Class pComponentType) {
    try {
      // A throwaway descriptor carries both the collection type and the component type, so the
      // converter sees both.
      DynamicPropertyDescriptor property = new DynamicPropertyDescriptor();
      property.setPropertyType(pType);
      property.setComponentPropertyType(pComponentType);

      return CONVERTER.convertValue (property, pValue);
    }
    catch (IllegalArgumentException ex) {
      return null;
    }
  }
  //-------------------------------------
  /**
   * A helper method that, given a top-level bean and the bean path to a
   * map property and a property name (key), will return a descriptor
   * for the map values.
   *
   * @param pTopBean The top-level bean.
   * @param pBeanPath The bean path of the map property.
   * @param pPropertyName The property name (key) to be assigned a value in the map.
   *
   * @return A dynamic property descriptor containing the map value type.
   */

  static DynamicPropertyDescriptor getPropertyDescriptorForMapProperty(Object pTopBean,
                                                                       String pBeanPath,
                                                                       String pPropertyName)
      throws ProcessException {

    // Missing input returns null instead of throwing, as do a property that is not a Map and a Map
    // without a value type.
    if (pTopBean == null || pBeanPath == null || pPropertyName == null)
      return (null);

    // Start by finding the bean that contains the map property

    int period = pBeanPath.lastIndexOf ('.');

    String realBeanPath;
    String mapProperty;

    // The path is split at its last period, so "a.b.prefs" resolves bean "a.b" from the top bean
    // and reads its "prefs" property. With no period, the map property belongs to the top bean
    // itself.
    if (period == -1) {
      realBeanPath = null;
      mapProperty = pBeanPath;
    }

    else {
      realBeanPath = pBeanPath.substring (0, period);
      mapProperty = pBeanPath.substring (period + 1);
    }

    DynamicPropertyDescriptor mapDescriptor;

    try {
      // Lookup failures are rethrown as ProcessException, with the original exception as cause.
      Object realBean = (realBeanPath == null ?
                         pTopBean : DynamicBeans.getSubPropertyValue (pTopBean, realBeanPath));

      mapDescriptor = DynamicBeans.getPropertyDescriptor (realBean, mapProperty);
    }
    catch (PropertyNotFoundException e) {
      throw new ProcessException(e.toString(), e);
    }
    catch (IntrospectionException e) {
      throw new ProcessException(e.toString(), e);
    }

    if (mapDescriptor == null) return (null);

    // The property must be a Map

    Class propertyType = mapDescriptor.getPropertyType ();

    if (!(Map.class.isAssignableFrom (propertyType)))
      return (null);

    // The component type of a map should be the type of the map's values, which is
    // all that we want.

    propertyType = mapDescriptor.getComponentPropertyType ();
    // For a Map the component type is the value type, and without one no descriptor can be built.
    if (propertyType == null) return (null);

    // The descriptor is named by the map key and carries only the value type, and its component
    // type stays unset.
    DynamicPropertyDescriptor desc = new DynamicPropertyDescriptor (pPropertyName);
    desc.setPropertyType (propertyType);
    
    return (desc);
  }
}
