// Stand-in for the host's sort directive: a property and a direction.
package atg.repository;

public class SortDirective {
  public static final int DIR_ASCENDING = 1;
  public static final int DIR_DESCENDING = 2;
  String mPropertyName;
  int mDirection = DIR_ASCENDING;
  boolean mIgnoreCase;
  public SortDirective(String pPropertyName) { mPropertyName = pPropertyName; }
  public SortDirective(String pPropertyName, int pDirection) { mPropertyName = pPropertyName; mDirection = pDirection; }
  public SortDirective(String pPropertyName, int pDirection, boolean pIgnoreCase) { this(pPropertyName, pDirection); mIgnoreCase = pIgnoreCase; }
  public String getPropertyName() { return mPropertyName; }
  public int getDirection() { return mDirection; }
  public boolean isIgnoreCase() { return mIgnoreCase; }
}
