// Stand-in for the host's query builder implementation: queries over the in-memory repository are trees of
// predicates evaluated on each item. Property paths may be dotted ("subject.id"); a path through a multi-valued
// property yields Values, and a comparison on Values holds when it holds for any of them. A comparison with a
// null operand is false (use createIsNullQuery).
package atg.repository;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.*;

public class QueryBuilderImpl implements QueryBuilder {
  /** The values reached through a multi-valued property on a property path. */
  public static class Values extends ArrayList<Object> {}

  final RepositoryView mView;
  public QueryBuilderImpl(RepositoryView pView) { mView = pView; }
  public RepositoryView getRepositoryView() { return mView; }

  interface Q extends Query {}

  public QueryExpression createPropertyQueryExpression(String pName) { return path(null, pName); }
  public QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pName) { return path(pParent, pName); }

  QueryExpression path(QueryExpression pParent, String pName) {
    String[] steps = pName.split("\\.");
    return new QueryExpression() {
      public Object evaluate(RepositoryItem pItem) {
        Object v = pParent == null ? pItem : pParent.evaluate(pItem);
        for (String s : steps) v = step(v, s);
        return v;
      }
      public String toString() { return (pParent == null ? "" : pParent + ".") + pName; }
    };
  }

  static Object step(Object pValue, String pName) {
    if (pValue == null) return null;
    if (pValue instanceof RepositoryItem) return ((RepositoryItem) pValue).getPropertyValue(pName);
    if (pValue instanceof Map && !(pValue instanceof Values)) return ((Map) pValue).get(pName);
    Values out = new Values();
    for (Object e : elements(pValue)) {
      Object v = step(e, pName);
      if (v == null) continue;
      if (v instanceof Collection || v.getClass().isArray()) out.addAll(elements(v));
      else out.add(v);
    }
    return out;
  }

  public QueryExpression createConstantQueryExpression(Object pValue) {
    return new QueryExpression() {
      public Object evaluate(RepositoryItem pItem) { return pValue; }
      public String toString() { return String.valueOf(pValue); }
    };
  }

  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOp) {
    if (pOp < EQUALS || pOp > GREATER_THAN_OR_EQUALS) throw new IllegalArgumentException("Bad comparison operator " + pOp);
    return item -> any(pLeft.evaluate(item), pRight.evaluate(item), (a, b) -> compare(a, b, pOp));
  }

  public Query createPatternMatchQuery(QueryExpression pString, QueryExpression pPattern, int pOp) {
    return createPatternMatchQuery(pString, pPattern, pOp, false);
  }
  public Query createPatternMatchQuery(QueryExpression pString, QueryExpression pPattern, int pOp, boolean pIgnoreCase) {
    if (pOp < CONTAINS || pOp > ENDS_WITH) throw new IllegalArgumentException("Bad pattern operator " + pOp);
    return item -> any(pString.evaluate(item), pPattern.evaluate(item), (a, b) -> {
      String s = a.toString(), p = b.toString();
      if (pIgnoreCase) { s = s.toLowerCase(); p = p.toLowerCase(); }
      return pOp == CONTAINS ? s.contains(p) : pOp == STARTS_WITH ? s.startsWith(p) : s.endsWith(p);
    });
  }

  public Query createAndQuery(Query[] pQueries) {
    Query[] qs = pQueries.clone();
    return item -> { for (Query q : qs) if (!q.matches(item)) return false; return true; };
  }
  public Query createOrQuery(Query[] pQueries) {
    Query[] qs = pQueries.clone();
    return item -> { for (Query q : qs) if (q.matches(item)) return true; return false; };
  }
  public Query createNotQuery(Query pQuery) { return item -> !pQuery.matches(item); }

  public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue) {
    return item -> includes(pCollection.evaluate(item), pValue.evaluate(item));
  }
  public Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) {
    return item -> {
      Object c = pCollection.evaluate(item), vs = pValues.evaluate(item);
      if (vs == null) return false;
      for (Object v : elements(vs)) if (includes(c, v)) return true;
      return false;
    };
  }
  public Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues) {
    return item -> {
      Object c = pCollection.evaluate(item), vs = pValues.evaluate(item);
      if (vs == null) return false;
      for (Object v : elements(vs)) if (!includes(c, v)) return false;
      return true;
    };
  }
  public Query createIncludesItemQuery(QueryExpression pCollection, Query pItemQuery) {
    return item -> {
      Object c = pCollection.evaluate(item);
      if (c == null) return false;
      for (Object e : elements(c)) if (e instanceof RepositoryItem && pItemQuery.matches((RepositoryItem) e)) return true;
      return false;
    };
  }
  public Query createIsNullQuery(QueryExpression pExpression) {
    return item -> {
      Object v = pExpression.evaluate(item);
      return v == null || (v instanceof Values && ((Values) v).isEmpty());
    };
  }
  public Query createUnconstrainedQuery() { return item -> true; }
  public Query createIdMatchingQuery(String[] pIds) {
    Set<String> ids = new HashSet<>(Arrays.asList(pIds));
    return item -> ids.contains(item.getRepositoryId());
  }

  //-------- evaluation helpers

  interface Test { boolean test(Object a, Object b); }

  /** a op b, where either side may be Values (any element matches); null never matches. */
  static boolean any(Object a, Object b, Test t) {
    if (a == null || b == null) return false;
    if (a instanceof Values) { for (Object e : (Values) a) if (any(e, b, t)) return true; return false; }
    if (b instanceof Values) { for (Object e : (Values) b) if (any(a, e, t)) return true; return false; }
    return t.test(a, b);
  }

  static boolean includes(Object pCollection, Object pValue) {
    if (pCollection == null || pValue == null) return false;
    for (Object e : elements(pCollection)) if (e != null && compare(e, pValue, EQUALS)) return true;
    return false;
  }

  static Collection elements(Object v) {
    if (v instanceof Collection) return (Collection) v;
    if (v instanceof Map) return ((Map) v).values();
    if (v.getClass().isArray() && !(v instanceof byte[])) {
      List<Object> l = new ArrayList<>();
      for (int i = 0; i < Array.getLength(v); i++) l.add(Array.get(v, i));
      return l;
    }
    return Collections.singletonList(v);
  }

  static boolean compare(Object a, Object b, int pOp) {
    if (a instanceof Values || b instanceof Values) return any(a, b, (x, y) -> compare(x, y, pOp));
    Integer c = order(a, b);
    switch (pOp) {
      case EQUALS: return c != null ? c == 0 : a.equals(b);
      case NOT_EQUALS: return c != null ? c != 0 : !a.equals(b);
      case LESS_THAN: return c != null && c < 0;
      case GREATER_THAN: return c != null && c > 0;
      case LESS_THAN_OR_EQUALS: return c != null && c <= 0;
      default: return c != null && c >= 0;
    }
  }

  /** The order of two values (numbers, dates, strings, items by id, other Comparables), or null if none. */
  static Integer order(Object a, Object b) {
    if (a instanceof RepositoryItem && b instanceof RepositoryItem)
      return a == b || (((RepositoryItem) a).getRepository() == ((RepositoryItem) b).getRepository()
                        && ((RepositoryItem) a).getRepositoryId().equals(((RepositoryItem) b).getRepositoryId())) ? 0
        : ((RepositoryItem) a).getRepositoryId().compareTo(((RepositoryItem) b).getRepositoryId()) < 0 ? -1 : 1;
    if (a instanceof RepositoryItem) a = ((RepositoryItem) a).getRepositoryId();
    if (b instanceof RepositoryItem) b = ((RepositoryItem) b).getRepositoryId();
    if (a instanceof Date) a = ((Date) a).getTime();
    if (b instanceof Date) b = ((Date) b).getTime();
    if (a instanceof Calendar) a = ((Calendar) a).getTimeInMillis();
    if (b instanceof Calendar) b = ((Calendar) b).getTimeInMillis();
    if (a instanceof Number || b instanceof Number) {
      BigDecimal x = decimal(a), y = decimal(b);
      return x == null || y == null ? null : x.compareTo(y);
    }
    if (a instanceof Boolean || b instanceof Boolean) return a.toString().equals(b.toString()) ? 0 : null;
    if (a instanceof String || b instanceof String || a instanceof Enum || b instanceof Enum)
      return a.toString().compareTo(b.toString());
    if (a instanceof Comparable && a.getClass().isInstance(b)) return ((Comparable) a).compareTo(b);
    return null;
  }

  static BigDecimal decimal(Object v) {
    if (v instanceof BigDecimal) return (BigDecimal) v;
    if (v instanceof Number) return new BigDecimal(v.toString());
    try { return v instanceof String ? new BigDecimal(((String) v).trim()) : null; }
    catch (NumberFormatException e) { return null; }
  }

  /** Sorts items by the directives' property paths; nulls first when ascending. */
  static Comparator<RepositoryItem> comparator(SortDirectives pSort) {
    return (x, y) -> {
      for (SortDirective d : pSort.getDirectives()) {
        String[] steps = d.getPropertyName().split("\\.");
        Object a = x, b = y;
        for (String s : steps) { a = step(a, s); b = step(b, s); }
        if (d.isIgnoreCase()) { a = a == null ? null : a.toString().toLowerCase(); b = b == null ? null : b.toString().toLowerCase(); }
        Integer c = a == null ? (b == null ? 0 : -1) : b == null ? 1 : order(a, b);
        if (c == null) c = a.toString().compareTo(b.toString());
        if (c != 0) return d.getDirection() == SortDirective.DIR_DESCENDING ? -c : c;
      }
      return 0;
    };
  }
}
