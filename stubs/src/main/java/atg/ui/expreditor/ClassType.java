// Stand-in for the client framework's ClassType: an expression type given by a Java class.
package atg.ui.expreditor;

public class ClassType extends ExpressionType {
  private Class mClass;
  public ClassType(Class pClass) { mClass = pClass; }
  public Class getTypeClass() { return mClass; }
  public boolean isMultiValued() {
    return mClass.isArray() || java.util.Collection.class.isAssignableFrom(mClass);
  }
  public ExpressionType getComponentType() {
    return mClass.isArray() ? new ClassType(mClass.getComponentType()) : isMultiValued() ? ANY : this;
  }
  public ClassType getArrayType() { return new ClassType(java.lang.reflect.Array.newInstance(mClass, 0).getClass()); }
  public boolean isA(ExpressionType pType) {
    if (pType instanceof ClassType) return box(((ClassType) pType).mClass).isAssignableFrom(box(mClass));
    return super.isA(pType);
  }
  static Class box(Class c) {
    if (!c.isPrimitive()) return c;
    return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(c, 1), 0).getClass();
  }
  public boolean equals(Object o) { return o instanceof ClassType && ((ClassType) o).mClass == mClass; }
  public int hashCode() { return mClass.hashCode(); }
  public String toString() { return mClass.getName(); }
}
