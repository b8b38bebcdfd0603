// Stand-in for the host's integration helpers: match items to message data, copy data onto an item, convert
// text to a method argument type, log errors.
package atg.eai.framework;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import java.util.List;

public class EAIUtils {
  /**
   * The items of pItemType whose properties named in pProperties all equal the same-named properties of pData;
   * null if none match or no properties are named.
   */
  public static RepositoryItem[] match(Repository pRepository, String pItemType, List pProperties, Object pData)
    throws Exception
  {
    if (pProperties == null || pProperties.isEmpty()) return null;
    RepositoryView view = pRepository.getView(pItemType);
    if (view == null) throw new IllegalArgumentException("No item type " + pItemType + " in " + pRepository.getRepositoryName());
    QueryBuilder qb = view.getQueryBuilder();
    Query[] queries = new Query[pProperties.size()];
    for (int i = 0; i < queries.length; i++) {
      String name = pProperties.get(i).toString();
      Object value = DynamicBeans.getPropertyValue(pData, name);
      queries[i] = value == null ? qb.createIsNullQuery(qb.createPropertyQueryExpression(name))
        : qb.createComparisonQuery(qb.createPropertyQueryExpression(name), qb.createConstantQueryExpression(value), QueryBuilder.EQUALS);
    }
    return view.executeQuery(qb.createAndQuery(queries));
  }

  /** Copies every readable property of pData that the item's type also has (but its id) onto the item. */
  public static void populate(Object pData, MutableRepositoryItem pItem) throws Exception {
    DynamicBeanInfo target = DynamicBeans.getBeanInfo(pItem);
    for (DynamicPropertyDescriptor pd : DynamicBeans.getBeanInfo(pData).getPropertyDescriptors()) {
      String name = pd.getName();
      if (!pd.isReadable() || "id".equals(name) || !target.hasProperty(name)) continue;
      pItem.setPropertyValue(name, DynamicBeans.getPropertyValue(pData, name));
    }
  }

  /** The text as a value of pType: a wrapper/primitive number, boolean or character, else the type's (String) constructor. */
  public static Object upgrade(String pValue, Class pType) throws Exception {
    String v = pValue.trim();
    if (pType == Integer.class || pType == int.class) return Integer.valueOf(v);
    if (pType == Long.class || pType == long.class) return Long.valueOf(v);
    if (pType == Short.class || pType == short.class) return Short.valueOf(v);
    if (pType == Byte.class || pType == byte.class) return Byte.valueOf(v);
    if (pType == Double.class || pType == double.class) return Double.valueOf(v);
    if (pType == Float.class || pType == float.class) return Float.valueOf(v);
    if (pType == Boolean.class || pType == boolean.class) return Boolean.valueOf(v);
    if (pType == Character.class || pType == char.class) return v.isEmpty() ? null : v.charAt(0);
    if (pType.isAssignableFrom(String.class)) return pValue;
    return pType.getConstructor(String.class).newInstance(pValue);
  }

  public static void logError(Exception pException) {
    System.err.println("**** Error " + new java.util.Date() + " EAI " + pException);
    pException.printStackTrace();
  }
}
