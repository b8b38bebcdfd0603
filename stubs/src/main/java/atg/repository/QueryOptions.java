// Stand-in for the host's query options: result range [start, end) (end -1 = all), sorting, properties to precache.
package atg.repository;

public class QueryOptions {
  int mStartIndex, mEndIndex = -1;
  SortDirectives mSortDirectives;
  String[] mPrecachedPropertyNames;
  boolean mDoNotCacheQuery;
  public QueryOptions(int pStart, int pEnd, SortDirectives pSort, String[] pPrecached) {
    mStartIndex = pStart; mEndIndex = pEnd; mSortDirectives = pSort; mPrecachedPropertyNames = pPrecached;
  }
  public int getStartIndex() { return mStartIndex; }
  public int getEndIndex() { return mEndIndex; }
  public SortDirectives getSortDirectives() { return mSortDirectives; }
  public String[] getPrecachedPropertyNames() { return mPrecachedPropertyNames; }
  public boolean isDoNotCacheQuery() { return mDoNotCacheQuery; }
  public void setDoNotCacheQuery(boolean p) { mDoNotCacheQuery = p; }
}
