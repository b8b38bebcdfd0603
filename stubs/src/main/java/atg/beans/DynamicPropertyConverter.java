// Stand-in for the host's converter of values (usually strings) to a property's type.
package atg.beans;

public interface DynamicPropertyConverter {
  Object convertValue(Class pType, Object pValue) throws IllegalArgumentException;
  Object convertValue(DynamicPropertyDescriptor pProperty, Object pValue) throws IllegalArgumentException;
}
